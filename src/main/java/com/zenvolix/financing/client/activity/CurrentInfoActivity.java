/*
 * Shows a paged, pull-to-refresh list of detail records for one cash fund, whose id is read from
 * the launching intent. The inner DataFetcher holds the page number, page size, fetch type and a
 * finished flag, and sends each page request. Pulling down resets paging and reloads page 1.
 * Scrolling near the end asks for the next page until a short page marks the list finished. The
 * scroll listener and DataFetcher share lastTriggerCount, and every request uses the tag that
 * onDestroy cancels.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.CurrentInfoAdapter;
import com.zenvolix.financing.client.bean.current.CurrentOrder;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活期产品信息
 */
public class CurrentInfoActivity extends BaseFragmentActivity {

  /**
   * Assigned by the generated binder inside ButterKnife.bind in onCreate, so they are null before
   * that call.
   */
  @Bind(R.id.commonbar) CommonTitleBar mTitleBar;
  @Bind(R.id.recycler_view) PullToRefreshRecyclerView mRecyclerView;

  private int fundId;
  /**
   * Holds only the most recent page, because it is cleared on each successful response before
   * being handed to the adapter.
   */
  private List<CurrentOrder> items = new ArrayList<>();
  private CurrentInfoAdapter adapter;
  private DataFetcher fetcher;
  /**
   * Total-minus-two value at which a load-more last fired, so repeated scroll events at the same
   * item count send one request only; set back to 0 by resetPaging and by
   * setFetchType(TYPE_REFRESH).
   */
  private int lastTriggerCount = 0;

  @Override protected boolean skipStatistic() { return false; }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_current_info);
    // Must run before initViews, which dereferences the bound views straight away.
    ButterKnife.bind(this);
    initViews();
  }

  private void initViews(){
    // Falls back to fund id 1 when the intent carries no "id" extra.
    fundId = getIntent().getIntExtra("id",1);
    mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    mTitleBar.hideRightButton();

    LinearLayoutManager layoutManager =
        new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    mRecyclerView.getRefreshableView().setLayoutManager(layoutManager);

    adapter = new CurrentInfoAdapter();
    mRecyclerView.getRefreshableView().setAdapter(adapter);

    // A pull-down stamps the pull label with the current time to the minute, then restarts from
    // page 1 in refresh mode so the response replaces the list.
    mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        Date currentTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(currentTime);
        refreshView.getLoadingLayoutProxy().setPullLabel(time);
        // fetcher is only assigned further below, but before any user gesture can reach this
        // listener.
        fetcher.resetPaging();
        fetcher.requestPage();
      }
    });

    // Loads the next page when the sum of first-visible position and child count reaches total
    // minus two, e.g. first 16 + 2 children = 18 = 20 - 2.
    mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 当滑动到倒数第二个Item时开始加载数据
        int lastVisibleItem = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int firstVisibleItem =
            ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        int currentTriggerCount = lastVisibleItem + firstVisibleItem;
        // The totalItemCount > 0 check stops an empty list, where 0 >= -2, from firing a load.
        if (currentTriggerCount >= totalItemCount - 2 && totalItemCount > 0) {
          // With 20 items the threshold becomes 18, and later scrolls at 20 items are skipped;
          // once a second page brings the total to 40, 38 > 18 lets the next load fire.
          if (lastTriggerCount < totalItemCount - 2) {
            lastTriggerCount = totalItemCount - 2;
            if (!fetcher.isFinished()) {
              // Switching to load-more keeps the current page number and makes the response append
              // instead of replace.
              fetcher.setFetchType(FetchType.TYEP_LOAD_MORE);
              fetcher.requestPage();
            }
          }
        }
      }
    });

    fetcher = new DataFetcher();
    // Each callback of requestPage closes this dialog again.
    showProgressDialog();
    fetcher.resetPaging();
    fetcher.requestPage();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Cancels pending requests under the tag that requestPage uses.
    mHttpService.cancelAll("get_current_info");
  }

  /**
   * Inner class, so it reads the activity's fundId and writes its lastTriggerCount directly.
   */
  class DataFetcher {
    private boolean finished = false;
    private int page = 1;
    private int pageSize = 20;
    private FetchType fetchType = FetchType.TYPE_REFRESH;

    /**
     * Only a switch to TYPE_REFRESH rewinds paging; TYEP_LOAD_MORE leaves the page and trigger as
     * they are.
     */
    public void setFetchType(FetchType fetchType) {
      this.fetchType = fetchType;
      if (fetchType == FetchType.TYPE_REFRESH) {
        page = 1;
        lastTriggerCount = 0;
      }
    }

    public FetchType getFetchType() {
      return fetchType;
    }

    public void setFinished(boolean finished) {
      this.finished = finished;
    }

    public boolean isFinished() {
      return finished;
    }

    public void resetPaging() {
      this.page = 1;
      this.fetchType = FetchType.TYPE_REFRESH;
      this.finished = false;
      this.pageSize = 20;
      lastTriggerCount = 0;
    }

    /**
     * Sends page, pageSize and cashFundId as strings. page is advanced only once a details array
     * arrives, so after a failure the next call asks for the same page again.
     */
    public void requestPage() {
      Map<String, String> params = new HashMap<>();
      params.put("page", String.valueOf(page));
      params.put("pageSize", String.valueOf(pageSize));
      params.put("cashFundId", String.valueOf(fundId));
      mHttpService.getCashFundAccountDetails(
          params, "get_current_info",new ApiClient.ApiCallback() {
            @Override public void onSuccess(String tag, JSONObject json) {
              if (JsonResponses.isSuccess(json)) {
                if (JsonResponses.isSuccess(json)) {
                  JSONObject data = JsonResponses.getData(json);
                  if (data != null) {
                    JSONArray array = data.optJSONArray("details");
                    if (array != null) {
                      page++;
                      // A short page, such as 7 of 20, marks the end so scrolling stops
                      // requesting. A final page of exactly 20 costs one more request, which comes
                      // back short.
                      if (array.length() < pageSize) {
                        fetcher.setFinished(true);
                      }
                      // Only this page goes to the adapter: addItems appends it for load-more, and
                      // setItems replaces the list for a refresh.
                      items.clear();
                      items.addAll(CurrentOrder.parseList(array));
                      if (adapter == null) {
                        adapter = new CurrentInfoAdapter();
                      }
                      if (fetcher.getFetchType() == FetchType.TYEP_LOAD_MORE) {
                        adapter.addItems(items);
                      } else {
                        adapter.setItems(items);
                      }
                    }
                  }
                }
              }
              // Runs whether or not data was parsed, so the refresh indicator and dialog always
              // end.
              mRecyclerView.onRefreshComplete();
              closeProgressDialog();
            }

            @Override public void onError(String tag, VolleyError error) {
              mRecyclerView.onRefreshComplete();
              closeProgressDialog();
              // Shows the message that ResponseParser builds from the Volley error as a long
              // toast.
              Toast.makeText(mContext,
                  ResponseParser.getVolleyErrorMessage(mContext, error),
                  Toast.LENGTH_LONG).show();
            }

            // Ends the refresh indicator and dialog and returns no error arguments.
            @Override public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
              mRecyclerView.onRefreshComplete();
              closeProgressDialog();
              return new String[0];
            }
          });
    }
  }

  /**
   * TYPE_REFRESH is the initial mode; TYEP_LOAD_MORE is set only by the scroll listener.
   */
  private enum FetchType {
    TYPE_REFRESH, TYEP_LOAD_MORE
  }
}
