/*
 * Base for screens that show finance products in a pull-to-refresh RecyclerView; subclasses supply
 * the data fetcher and the request parameters for each fetch type. RefreshTask resets the fetcher
 * to the start and requests "tag_request_product". ProductResponseHandler parses the products
 * array, stores the last product's id on the fetcher through setPageSize, and replaces or appends
 * the adapter's items according to fetchType. The first load comes when a subclass calls loadData
 * or after an hour, and the task then reposts itself hourly until the activity is destroyed.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.LoadMoreRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.adapter.ProductListAdapter;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.fetcher.IDataFetcher;
import com.zenvolix.financing.client.fetcher.PagedDataFetcher;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseShowProductActivity extends BaseFragmentActivity {
    private LoadMoreRecyclerView productListView;
    private ProductListAdapter productAdapter;
    private Handler handler;
    private RefreshTask refreshTask;
    /**
     * Decides how the next successful response is applied: TYPE_REFRESH replaces the adapter's
     * items and TYEP_LOAD_MORE appends; RefreshTask sets it to TYPE_REFRESH.
     */
    private IDataFetcher.FetchType fetchType;
    /**
     * Page index handed to a PagedDataFetcher; in this class it is only ever reset to 0.
     */
    private int currentPage = 0;

    /**
     * Reused buffer for the latest response, cleared and refilled on each success before it goes
     * to the adapter.
     */
    private List<FinancesProduct> products = new ArrayList<>();

    IDataFetcher dataFetcher;

    private LinearLayout noDataLayout;

    protected LinearLayout instructionLayout;
    protected CommonTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        titleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);


        instructionLayout = (LinearLayout)findViewById(R.id.instruction_layout);
        productListView = (LoadMoreRecyclerView) findViewById(R.id.product_list_rv);
        productListView.getRefreshableView().setLayoutManager(new LinearLayoutManager(mContext));

        productAdapter = new ProductListAdapter(this);
        productListView.getRefreshableView().setAdapter(productAdapter);

        // Created once here and reused for every request, cancel included.
        dataFetcher = createDataFetcher();
        handler = new Handler();
        refreshTask = new RefreshTask();
        // The first automatic refresh comes after 3600000 ms, one hour; nothing is requested at
        // creation unless loadData is called.
        handler.postDelayed(refreshTask, 3600000);
    }

    /**
     * Resets the fetcher to the start (setPageSize(0), and page 0 for a PagedDataFetcher),
     * requests it, and reposts itself for another hour. It keeps firing while the activity is
     * stopped, until onDestroy removes it.
     */
    class RefreshTask implements Runnable {
        @Override
        public void run() {
            productListView.setRefreshing();
            fetchType = IDataFetcher.FetchType.TYPE_REFRESH;
            dataFetcher.setPageSize(0);
            if (dataFetcher instanceof PagedDataFetcher) {
                currentPage = 0;
                ((PagedDataFetcher) dataFetcher).setPage(currentPage);
            }
            dataFetcher.requestPage(getRequestParams(fetchType), "tag_request_product", new ProductResponseHandler());
            handler.postDelayed(refreshTask, 3600000);
        }
    }

    private class ProductResponseHandler implements ApiClient.ApiCallback {

        /**
         * On a network error the list is emptied, the empty view shown, and the mode limited to
         * pull-from-start, which turns load-more off.
         */
        @Override
        public void onError(String tag, VolleyError error) {
            closeProgressDialog();
            productListView.onRefreshComplete();
            productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            noDataLayout.setVisibility(View.VISIBLE);
            productAdapter.clear();
            Controller.showNetworkError(BaseShowProductActivity.this, error);
        }

        @Override
        public void onSuccess(String tag, JSONObject response) {
            closeProgressDialog();
            if (JsonResponses.isSuccess(response)) {
                JSONObject data = JsonResponses.getData(response);
                if (null != data) {
                    try {
                        // A JSONException part-way leaves products partly filled and skips the
                        // adapter update; onRefreshComplete below still runs.
                        products.clear();
                        JSONArray productArray = data.getJSONArray("products");
                        for (int i = 0; i < productArray.length(); i++) {
                            JSONObject productJson = productArray.getJSONObject(i);
                            FinancesProduct product = new FinancesProduct();
                            product.InitValueByJson(productJson);
                            products.add(product);
                        }
                        if (products.size() > 0) {
                            // The last product's id is stored through setPageSize; if the final
                            // item has id 305, the fetcher gets 305. RefreshTask puts it back to 0
                            // for a fresh start.
                            dataFetcher.setPageSize(products.get(products.size() - 1).getProductId());
                        }

                        if (fetchType == IDataFetcher.FetchType.TYPE_REFRESH) {
                            productAdapter.setProducts(products);
                            productAdapter.notifyDataSetChanged();
                        } else if (fetchType == IDataFetcher.FetchType.TYEP_LOAD_MORE) {
                            productAdapter.addProducts(products);
                            productAdapter.notifyDataSetChanged();
                        }

                        // An empty list after either update shows the empty view and limits the
                        // list to pull-from-start.
                        if (productAdapter.getItemCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // handle the case with wrong productlist show.
                    if (productAdapter.getItemCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        Toast.makeText(mContext,
                                "没有查询到相关理财产品", Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                // handle the case with wrong productlist show.
                if (JsonResponses.getErrorCode(response) == 3 && this != null) {
                    Toast.makeText(BaseShowProductActivity.this, mContext.getString(R.string.error_msg_invalid_session), Toast.LENGTH_SHORT).show();
                }
                if (productAdapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    Toast.makeText(mContext,
                            "没有查询到相关理财产品", Toast.LENGTH_SHORT).show();
                }
            }
            // Reached on each branch above, including a caught JSONException, so the refresh
            // indicator stops.
            productListView.onRefreshComplete();
        }

        @Override
        public String[] getErrorArgs(String tag, ApiErrorInfo error) {
            return null;
        }
    }

    protected abstract Map<String, String> getRequestParams(IDataFetcher.FetchType type);

    @Override
    protected void onStop() {
        super.onStop();
        // Only the in-flight request is cancelled here; the hourly task stays posted until
        // onDestroy.
        dataFetcher.cancelRequest("tag_request_product");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshTask);
    }

    protected abstract IDataFetcher createDataFetcher();

    /**
     * Loads the first page now instead of waiting an hour; the hourly refresh then counts from
     * here.
     */
    protected void loadData() {
        // run() reposts itself, so the pending post is removed first to keep a single hourly task.
        handler.removeCallbacks(refreshTask);
        refreshTask.run();
    }

    protected boolean isExclusive() {
        return false;
    }

    /**
     * activity must be set before the first click, since onClick uses it directly. A click cancels
     * the product request and finishes the activity.
     */
    static class CancelAndFinishListener implements View.OnClickListener {
        BaseShowProductActivity activity;

        @Override
        public void onClick(View view) {
            activity.dataFetcher.cancelRequest("tag_request_product");
            activity.finish();
        }
    }
}
