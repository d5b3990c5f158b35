/*
 * Lists products from getProductInterestAll page by page, 20 at a time, in a vertical
 * pull-to-refresh list. loadProducts(true) resets the paging state and empties the adapter before
 * it fetches page 1. A scroll listener calls loadProducts(false) to append the next page once the
 * visible items come near the end of the list. The scroll listener, the request callbacks and
 * rollbackPage share page, loadedItemCount and noMoreData: page is the last page requested,
 * loadedItemCount keeps one list size from starting more than one load, and noMoreData stops
 * requests after a short page. A failed request rolls page back so that the same page can be
 * requested again.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.adapter.ProductListAdapter2;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:加息产品列表
 */
public class InterestProdustListActivity extends BaseFragmentActivity {

    private ProductListAdapter2 adapter;
    private PullToRefreshRecyclerView refreshView;
    /**
     * The list size minus 2 at which the last append was started. It is reset to 0 by a reload or
     * a rollback.
     */
    private int loadedItemCount = 0;
    /**
     * The number of the last page requested. It starts at 0, so the first request asks for page 1.
     */
    private int page = 0;
    /**
     * Set when a page brings back fewer than 20 products, and cleared only by a reload.
     */
    private boolean noMoreData = false;
    private CommonTitleBar titleBar;
    private LinearLayout noDataLayout;
    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_product_list);
        // initViews has to run first, because initData uses titleBar, refreshView and
        // noDataLayout, which stay null until they are found.
        initViews();
        initData();
    }


    /**
     * 加载控件
     */
    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.product_commonbar);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.products_recycler_view);
    }

    /**
     * 加载数据
     */
    private void initData() {
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshView.getRefreshableView().setLayoutManager(layoutManager);

        adapter = new ProductListAdapter2(mContext);

        refreshView.getRefreshableView().setAdapter(adapter);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull label shows when this refresh started, as year-month-day hour:minute in
                // the device's default locale.
                String label = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                refreshView.getLoadingLayoutProxy().setPullLabel(label);
                loadProducts(true);
            }
        });
        /**
         * 增加RecyclerView上拉加载事件
         */
        refreshView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // count is the number of child views currently attached, so count +
                // firstVisibleItem lands about one past the last visible position.
                int count = recyclerView.getChildCount();
                int total_item_count = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int total = count + firstVisibleItem;

                // A page is added when that position comes within two of the end and this list
                // size has not started a load yet. For example, 20 items, first visible 12 and 7
                // children give 19 ≥ 18 with loadedItemCount 0 < 18, so loadedItemCount becomes 18
                // and page 2 is requested. Further scrolls while the list still holds 20 items
                // fail 18 < 18 and send nothing.
                if (total >= (total_item_count - 2) && total_item_count > 0 &&
                        loadedItemCount < total_item_count - 2) {
                    loadedItemCount = total_item_count - 2;
                    loadProducts(false);
                }
            }
        });
        // The first load runs as a reload, which shows the progress dialog and requests page 1.
        loadProducts(true);
    }

    /**
     * Undoes the page increment of a failed request, but only when no later request has moved page
     * on since then. It also sets loadedItemCount to 0 so that the next scroll near the end can
     * try again. For example, if page 3 fails while page is still 3, page returns to 2 and the
     * next load asks for 3 again.
     */
    private void rollbackPage(int requestedPage) {
        if (page == requestedPage) {
            page--;
            loadedItemCount = 0;
        }
    }

    /**
     * 加载产品列表
     *
     * @param reload 是否重新加载
     */
    private void loadProducts(boolean reload) {
        if (reload) {
            showProgressDialog();
            page = 0;
            loadedItemCount = 0;
            noMoreData = false;
            // A reload empties the adapter before the request is sent, so the list is blank while
            // page 1 loads.
            adapter.setProducts(new ArrayList<>());
        }

        // Once noMoreData is set, appends do nothing. A reload clears the flag just before this
        // check.
        if (!noMoreData) {
            Map<String, String> params = new HashMap<>();
            // page is increased before the request and the new value is kept, so the failure
            // callbacks can tell whether this request is still the latest one.
            final int requestedPage = ++page;
            params.put("page", String.valueOf(requestedPage));
            params.put("pageSize", String.valueOf(20));

            mHttpService.getProductInterestAll(params, "search_by_options", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject data) {
                    closeProgressDialog();
                    List<FinancesProduct> products = new ArrayList<>();
                    try {
                        JSONArray jsonArray = data.getJSONArray("products");
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            FinancesProduct product = new FinancesProduct();
                            product.InitValueByJson(json);
                            products.add(product);
                        }
                        // A page shorter than the page size of 20 marks the end of the data.
                        if (products.size() < 20) {
                            noMoreData = true;
                        }
                        adapter.addProducts(products);
                        // The empty view is decided from the adapter's total after the append, so
                        // it shows only while the list holds no products at all.
                        if (adapter.getItemCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshView.onRefreshComplete();
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                    // Both failure callbacks roll the page back, stop the refresh indicator and
                    // close the dialog, so either path leaves the list ready for another try.
                    rollbackPage(requestedPage);
                    refreshView.onRefreshComplete();
                    closeProgressDialog();
                    return null;
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    rollbackPage(requestedPage);
                    refreshView.onRefreshComplete();
                    closeProgressDialog();
                    Controller.showNetworkError(mContext, error);
                }
            });
        }
    }
}
