/*
 * Lists all products in a pull-to-refresh RecyclerView, twenty per page, in the order chosen on a
 * sort bar. A sort change or a pull-down resets the page counter to 1 and reloads, and a pull-up
 * requests the next page. loadProducts turns the current SortType into a numeric "order"
 * parameter, sends the current page and advances the shared counter at once. The response callback
 * clears the shared product list when the first page arrives, appends the parsed products and
 * enables pull-up only after a full page. On error the counter is rolled back.
 */
package com.zenvolix.financing.client.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.R;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.adapter.ProductListAdapter;
import com.zenvolix.financing.client.ui.ProductSortView.OnSortButtonClickListener;
import com.zenvolix.financing.client.ui.ProductSortView;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSelectAllFragmen extends BaseFragment {
    PullToRefreshRecyclerView listView;
    ProductListAdapter adapter;
    private View rootView;
    private ProductSortView sortView;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * loadProducts maps these to order codes: None 0, rate ascending 1, rate descending 2, limit
     * ascending 3, limit descending 4.
     */
    public enum SortType {
        SortTypeNone,
        SortTypeRateAscending, // 年化收益从低至高
        SortTypeRateDescending, //年化收益从高至低
        SortTypeLimitAscending, //金额从少到多
        SortTypeLimitDescending //金额从多到少
    }

    /**
     * Holds the next page number to request; it is advanced when a request is sent, not when the
     * response arrives.
     */
    int page = 1;

    /**
     * Accumulates products across pages and is handed to the adapter after each successful load.
     */
    public List<FinancesProduct> products = new ArrayList<FinancesProduct>();

    /**
     * The default makes the first load send order "2".
     */
    SortType sortType = SortType.SortTypeRateDescending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_list, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        sortView = (ProductSortView) rootView.findViewById(R.id.sort_view);
        listView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.listview);

        sortView.setOnSortButtonClickListener(new OnSortButtonClickListener() {
            @Override
            public void onSortChanged(ProductSortView.SortType type, ProductSortView.SortValue value) {
                // Any type and value pair not matched below falls back to SortTypeNone, which
                // sends order "0".
                sortType = SortType.SortTypeNone;
                if (type == ProductSortView.SortType.SortTypeRate) {
                    if (value == ProductSortView.SortValue.SORT_LOW_TO_HIGH) {
                        sortType = SortType.SortTypeRateAscending;
                    } else if (value == ProductSortView.SortValue.SORT_HIGH_TO_LOW) {
                        sortType = SortType.SortTypeRateDescending;
                    }
                } else if (type == ProductSortView.SortType.SortTypeLimit) {
                    if (value == ProductSortView.SortValue.SORT_LOW_TO_HIGH) {
                        sortType = SortType.SortTypeLimitAscending;
                    } else if (value == ProductSortView.SortValue.SORT_HIGH_TO_LOW) {
                        sortType = SortType.SortTypeLimitDescending;
                    }
                }
                // Resetting to page 1 makes the next response replace the list instead of
                // appending to it.
                page = 1;
                loadProducts();
            }
        });

        ((RecyclerView) listView.getRefreshableView()).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .VERTICAL, false));
        adapter = new ProductListAdapter(getActivity());
        ((RecyclerView) listView.getRefreshableView()).setAdapter(adapter);

        // The list starts with pull-down only; onSuccess turns on pull-up once a full page of 20
        // has arrived.
        listView.setMode(Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date date = new Date();
                // The pull label is set to the time of this refresh, to the minute.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String label = sdf.format(date);
                refreshView.getLoadingLayoutProxy().setPullLabel(label);
                page = 1;
                loadProducts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-up keeps the counter as it is, so it fetches the page after the last one
                // sent.
                loadProducts();
            }
        });

        // The initial load uses the default descending-rate sort and page 1.
        loadProducts();
    }

    final void loadProducts() {
        // The progress dialog is closed in both onSuccess and onError.
        showProgressDialog();

        final Map<String, String> params = new HashMap<String, String>();

        if (sortType == SortType.SortTypeNone) {
            params.put("order", "0");
        } else if (sortType == SortType.SortTypeLimitAscending) {
            params.put("order", "3");
        } else if (sortType == SortType.SortTypeLimitDescending) {
            params.put("order", "4");
        } else if (sortType == SortType.SortTypeRateAscending) {
            params.put("order", "1");
        } else if (sortType == SortType.SortTypeRateDescending) {
            params.put("order", "2");
        }

        // Post-increment sends the current page and advances the counter at the same time. For
        // example, page 1 is sent and page becomes 2. The counter is rolled back on error, so
        // the next pull-up requests the failed page again.
        final int requestedPage = page;
        params.put("page", String.valueOf(page++));
        // This page size has to match the 20 checked in onSuccess, or the end of the list is
        // misjudged.
        params.put("pageSize", "20");


        FinancingHttpClient.getInstance().getAllProducts(params, "get_all_product", new ApiCallback() {
            @Override
            public void onSuccess(String key, JSONObject response) {
                // A missing or product-less response leaves the list and mode untouched but still
                // ends the refresh and closes the dialog.
                if (response != null && response.has("products")) {
                    // page has already been advanced, so 2 means the first page was loaded
                    if (page == 2) {
                        products.clear();
                    }
                    JSONArray productArray = response.optJSONArray("products");
                    for (int i = 0; i < productArray.length(); i++) {
                        FinancesProduct product = new FinancesProduct();
                        product.InitValueByJson(productArray.optJSONObject(i));
                        products.add(product);
                    }

                    adapter.setProducts(products);
                    adapter.notifyDataSetChanged();

                    // A short page means there is nothing more to fetch; for example 13 items
                    // switches back to pull-down only.
                    if (productArray.length() < 20) {
                        listView.setMode(Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(Mode.BOTH);
                    }
                }

                listView.onRefreshComplete();
                closeProgressDialog();
            }

            @Override
            public void onError(String key, VolleyError error) {
                // Example: page 3 is sent (page becomes 4) and fails, so 4 equals 3 + 1 and page
                // returns to 3. If a pull-down meanwhile reset and re-sent page 1 (page now 2),
                // the check fails and that newer state is kept.
                if (page == requestedPage + 1) {
                    page = requestedPage;
                }
                listView.onRefreshComplete();
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo requestParams) {
                return null;
            }
        });
    }
}
