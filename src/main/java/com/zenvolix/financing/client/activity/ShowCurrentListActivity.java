/*
 * Shows a paged list of cash funds, optionally limited to one bank, with pull-to-refresh and
 * automatic loading of the next page near the bottom. refresh and loadMore set the shared paging
 * state (page, noMoreData, lastTriggerCount, fetchType) and then call requestCurrentList. Its
 * callback either replaces or appends the adapter's items, depending on fetchType. A failed or
 * error response steps a load-more back through rollbackLoadMore, and every outcome closes the
 * progress dialog and ends the refresh indicator.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.CurrentFundAdapter;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.controller.CurrentDetailNavigator;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShowCurrentListActivity extends BaseFragmentActivity {

    @Bind(R.id.common_title_bar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.recycler_view)
    PullToRefreshRecyclerView mRecyclerView;

    private View contentView;
    private String title;
    private CurrentFundAdapter adapter;
    /**
     * Item count minus two at the moment the last load-more fired, with zero meaning no trigger
     * yet. refresh and rollbackLoadMore reset it so the next scroll can fire again.
     */
    private int lastTriggerCount = 0;

    /**
     * One-based number of the last requested page. It goes up before each load-more request and
     * steps back if that request fails.
     */
    private int page = 1;
    private int pageSize = 20;
    private int bankId = -1;

    /**
     * Set when a response holds any count other than pageSize. While it is true, scrolling to the
     * end requests nothing until a refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Holds only the items of the most recent response. It is cleared before each parse and then
     * handed to the adapter.
     */
    private List<CurrentDatil> currentList = new ArrayList<CurrentDatil>();

    private enum FetchType {
        TYPE_REFRESH, TYEP_LOAD_MORE
    }

    /**
     * Marks what the pending request is for. The response callback reads it to choose between
     * replacing and appending items.
     */
    private FetchType fetchType = FetchType.TYPE_REFRESH;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_product_new_list, null, false);
        setContentView(contentView);
        ButterKnife.bind(this);

        setupViews();
    }

    private void setupViews() {
        mTitleBar.showLeftButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCurrentListActivity.this.finish();
            }
        });

        // Is -1 when no bank id was passed, and then requestCurrentList sends no bankId parameter.
        bankId = getIntent().getIntExtra("bank_id", -1);
        title = getIntent().getStringExtra("name");
        // A missing or empty name extra falls back to a fixed default title.
        if (title != null && !title.isEmpty()) {
            mTitleBar.setTitleText(title);
        } else {
            mTitleBar.setTitleText("货币基金");
        }

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.getRefreshableView().setLayoutManager(manager);

        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String lastUpdateTime = formatter.format(date);
                // The pull label shows the minute this refresh began, in year-month-day
                // hour:minute form.
                refreshView.getLoadingLayoutProxy().setPullLabel(lastUpdateTime);

                refresh();
            }
        });

        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = recyclerView.getChildCount();
                int itemCount = recyclerView.getLayoutManager().getItemCount();
                // load the next page once, when the list is two items from its end
                if (childCount + ((LinearLayoutManager) recyclerView
                        .getLayoutManager()).findFirstVisibleItemPosition() >= itemCount - 2 && itemCount > 0) {
                    // A new load starts only once per list length. Repeated scroll events near
                    // the end therefore do not request again while the page is loading.
                    if (lastTriggerCount < itemCount - 2) {
                        // For example, with 20 items, a first visible position of 12 and 6 visible
                        // children, 18 >= 18 fires a load and stores 18. Later events at 20 items
                        // fail 18 < 18. After a second page brings the list to 40 items, the
                        // threshold becomes 38.
                        lastTriggerCount = itemCount - 2;
                        if (!noMoreData) {
                            loadMore();
                        }
                    }
                }
            }
        });

        adapter = new CurrentFundAdapter();
        adapter.setShowEmpty(true);
        adapter.setListener(new CurrentFundAdapter.CurrentItemClickListener() {
            @Override
            public void onItemClick(CurrentDatil product) {
                CurrentDetailNavigator.startDetailActivity(product, null, mContext);
            }
        });
        mRecyclerView.getRefreshableView().setAdapter(adapter);

        // Only this first load opens the progress dialog; later refreshes and page loads do not
        // open it, though every callback closes it.
        showProgressDialog();
        refresh();
    }

    /**
     * Resets all paging state to the first page, so a pull-to-refresh replaces the list and turns
     * load-more back on.
     */
    private void refresh() {
        page = 1;
        noMoreData = false;
        lastTriggerCount = 0;
        fetchType = FetchType.TYPE_REFRESH;

        requestCurrentList();
    }

    private void loadMore() {
        page++;
        fetchType = FetchType.TYEP_LOAD_MORE;

        requestCurrentList();
    }

    /**
     * Undoes the page increment of a failed load-more and clears lastTriggerCount, so scrolling
     * near the end retries that page. A failed refresh leaves page at 1.
     */
    private void rollbackLoadMore() {
        if (fetchType == FetchType.TYEP_LOAD_MORE && page > 1) {
            page--;
            lastTriggerCount = 0;
        }
    }

    private void requestCurrentList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        if (bankId != -1) {
            params.put("bankId", String.valueOf(bankId));
        }

        mHttpService.getAllCashFunds(params, "get_current_all", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject result) {
                if (JsonResponses.isSuccess(result) && JsonResponses.hasData(result)) {
                    JSONObject body = JsonResponses.getData(result);

                    // Clearing first keeps the buffer to one page, so addItems receives only the
                    // newly fetched page.
                    currentList.clear();
                    currentList.addAll(CurrentDatil.parseList(body.optJSONArray("cashFunds")));

                    // For example, 20 items keep paging on, while 13 or 0 items mark the end and
                    // no further page is requested.
                    if (currentList.size() != pageSize) {
                        noMoreData = true;
                    }

                    if (fetchType == FetchType.TYPE_REFRESH) {
                        adapter.setItems(currentList);
                    } else {
                        adapter.addItems(currentList);
                    }
                } else {
                    rollbackLoadMore();
                    String error = JsonResponses.getMessage(result);
                    if (error != null && !error.isEmpty()) {
                        ToastUtil.showToast(mContext, error, Toast.LENGTH_SHORT);
                    }
                }

                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo tip) {
                // Both error callbacks roll back a pending load-more and clear both loading
                // indicators, the same as the unsuccessful branch of onSuccess.
                rollbackLoadMore();
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                rollbackLoadMore();
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
            }
        });
    }
}
