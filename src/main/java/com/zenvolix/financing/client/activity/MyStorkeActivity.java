/*
 * Lists the user's taxi orders in a pull-to-refresh RecyclerView, fetching them page by page under
 * the request tag get_myStorke_list. refresh resets paging to page 1, and its response replaces
 * the adapter's orders. loadMore, fired by scrolling near the end, asks for the next page, and its
 * response is appended. fetchType carries that choice from the call to the callback. Tapping an
 * order opens the detail screen for a result, and a RESULT_OK there reloads from page 1.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.zenvolix.financing.client.adapter.MyStorkeAdapter;
import com.zenvolix.financing.client.bean.Taxi.TaxiOrder;
import com.zenvolix.financing.client.controller.Controller;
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

public class MyStorkeActivity extends BaseFragmentActivity {

    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.recycler_view)
    PullToRefreshRecyclerView mRecyclerView;

    private MyStorkeAdapter adapter;
    /**
     * Holds only the latest page's orders; each successful response replaces it with a new list.
     */
    private List<TaxiOrder> orders;
    /**
     * The total - 2 threshold that last fired loadMore, so a given list size triggers at most one
     * request; refresh resets it to 0.
     */
    private int loadedCount = 0;
    private int page = 1;
    private int pageSize = 20;
    /**
     * Set once a page's size differs from pageSize; only refresh clears it.
     */
    private boolean noMoreData = false;

    private FetchType fetchType = FetchType.TYPE_REFRESH;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_storke_list);
        // Fills mTitleBar and mRecyclerView through the generated binder, which setupViews relies
        // on.
        ButterKnife.bind(this);

        setupViews();
    }

    private void setupViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = mRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(manager);
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                // Sets the pull label to the current time, formatted as yyyy-MM-dd HH:mm, before
                // reloading.
                Date now = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String label = formatter.format(now);
                pullToRefreshBase.getLoadingLayoutProxy().setPullLabel(label);
                refresh();
            }
        });

        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visible = recyclerView.getChildCount();
                int total = recyclerView.getLayoutManager().getItemCount();
                int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Fires when the visible range reaches within two items of the end: with 20 items,
                // first visible 10 and 8 visible, 18 >= 18 triggers.
                if (visible + firstItemPosition >= total - 2 && total > 0) {
                    // Moving loadedCount to total - 2 stops later scroll events at the same total
                    // from requesting again.
                    if (loadedCount < total - 2) {
                        loadedCount = total - 2;
                        loadMore();
                    }
                }
            }
        });

        adapter = new MyStorkeAdapter(mContext);
        adapter.setItemClickListener(new MyStorkeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside the adapter's current order list.
                if (position >= 0 && position < adapter.getOrders().size()) {
                    openOrderDetail(adapter.getOrders().get(position));
                }
            }
        });
        mRecyclerView.getRefreshableView().setAdapter(adapter);

        showProgressDialog();
        refresh();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code openOrderDetail uses, so a RESULT_OK from the detail screen
        // reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            showProgressDialog();
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHttpService.cancelAll("get_myStorke_list");
    }

    private void openOrderDetail(TaxiOrder order) {
        Intent intent = new Intent(mContext, MyStorkeDetailActivity.class);
        // Passed as an extra, so TaxiOrder must be Serializable or Parcelable.
        intent.putExtra("TaxiOrder", order);
        startActivityForResult(intent, 1001);
    }


    private void refresh() {
        fetchType = FetchType.TYPE_REFRESH;
        page = 1;
        loadedCount = 0;
        noMoreData = false;
        fetchOrders();
    }

    /**
     * Does nothing after a short page; otherwise it advances page before fetching so the response
     * gets appended.
     */
    public void loadMore() {
        if (!noMoreData) {
            fetchType = FetchType.TYEP_LOAD_MORE;
            page += 1;
            fetchOrders();
        }
    }

    private void fetchOrders() {
        Map<String, String> args = new HashMap<>();
        args.put("page", String.valueOf(page));
        args.put("pageSize", String.valueOf(pageSize));
        mHttpService.getTaxiMyOrders(args, "get_myStorke_list", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject j) {
                closeProgressDialog();
                // The data is used only when the success check passes and the status is also 0.
                if (JsonResponses.isSuccess(j) && (JsonResponses.getStatus(j) == 0)) {
                    JSONObject data = JsonResponses.getData(j);
                    if (data != null) {
                        orders = new ArrayList<>();
                        orders.addAll(TaxiOrder.getTaxiOrderList((data.optJSONArray("orders"))));
                        // A full page of 20 keeps paging on; any other count, such as 13, stops it
                        // until the next refresh.
                        if (orders.size() != pageSize) {
                            noMoreData = true;
                        }
                        if (fetchType == FetchType.TYPE_REFRESH) {
                            adapter.setOrders(orders);
                        } else {
                            adapter.addOrders(orders);
                        }
                    }
                } else {
                    String msg = JsonResponses.getMessage(j);
                    if (msg != null && !msg.isEmpty()) {
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }
                mRecyclerView.onRefreshComplete();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                mRecyclerView.onRefreshComplete();
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errInfo) {
                // Also stops the refresh indicator and the dialog, and returns an empty argument
                // array.
                mRecyclerView.onRefreshComplete();
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    private enum FetchType {
        TYPE_REFRESH,
        TYEP_LOAD_MORE,
    }
}
