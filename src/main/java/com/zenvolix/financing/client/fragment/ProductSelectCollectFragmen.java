package com.zenvolix.financing.client.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.R;
import com.zenvolix.financing.client.adapter.ProductListAdapter;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the products returned by the product-collection request in a pull-to-refresh RecyclerView,
 * twenty per page, with the sort bar hidden. A pull-down resets the page counter to 1 and reloads,
 * while a pull-up requests the current counter value. Unlike a counter advanced at send time, this
 * one is advanced only after a successful response that carries products, so a failed request is
 * simply retried with the same page. Each successful load also shows the empty view when the
 * shared product list is empty and hides it otherwise.
 */
public class ProductSelectCollectFragmen extends BaseFragment {
    private View rootView;
    PullToRefreshRecyclerView listView;
    ProductListAdapter adapter;
    public RelativeLayout emptyView;
    public List<FinancesProduct> products = new ArrayList<FinancesProduct>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * Holds the next page to request; it only moves forward in onSuccess, after a page has been
     * appended.
     */
    int page = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_list, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        // The empty-view layout is toggled after each successful load according to whether any
        // products are held.
        emptyView = (RelativeLayout) rootView.findViewById(R.id.layout_no_data);
        View sortView = rootView.findViewById(R.id.sort_view); // 我的收藏隐藏排序按钮

        sortView.setVisibility(View.GONE);
        listView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.listview);
        ((RecyclerView) listView.getRefreshableView()).setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager
                .VERTICAL, false));
        adapter = new ProductListAdapter(mContext);
        ((RecyclerView) listView.getRefreshableView()).setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String label = sdf.format(date);
                refreshView.getLoadingLayoutProxy().setPullLabel(label);
                page = 1;
                loadCollects();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadCollects();
            }
        });

        // The first load runs with page 1, which clears the list before filling it.
        loadCollects();
    }

    final void loadCollects() {
        showProgressDialog();

        final Map<String, String> params = new HashMap<String, String>();
        // The page is sent without advancing, so concurrent or failed requests all ask for the
        // same page until one succeeds.
        params.put("page", String.valueOf(page));
        params.put("pageSize", "20");


        FinancingHttpClient.getInstance().requestProductCollection(params, new ApiCallback() {
            @Override
            public void onSuccess(String key, JSONObject response) {
                // Only a response that JsonResponses.isSuccess accepts, and whose data holds
                // "products", changes the list or the page counter.
                if (JsonResponses.isSuccess(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    if (data.has("products")) {
                        // Page 1 marks a fresh load, so earlier results are dropped before the new
                        // ones are appended.
                        if (page == 1) {
                            products.clear(); // 重置列表
                        }
                        JSONArray productArray = data.optJSONArray("products");
                        for (int i =0; i < productArray.length(); i++) {
                            FinancesProduct product = new FinancesProduct();
                            product.InitValueByJson(productArray.optJSONObject(i));
                            products.add(product);
                        }

                        // Advanced after appending; for example loading page 1 leaves page at 2
                        // for the next pull-up.
                        page++;
                        adapter.setProducts(products);
                        adapter.notifyDataSetChanged();

                        // Pull-up is offered only after a full page of 20; a shorter page is taken
                        // as the last one.
                        if (productArray.length() < 20) {
                            listView.setMode(Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(Mode.BOTH);
                        }

                        // For example, a first page with zero products leaves the list empty and
                        // shows the empty view.
                        if (products.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                listView.onRefreshComplete();
                closeProgressDialog();
            }

            @Override
            public void onError(String key, VolleyError error) {
                // The counter is left unchanged here, so the next pull-up requests the same page
                // again.
                listView.onRefreshComplete();
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo requestParams) {
                return new String[0];
            }
        });
    }
}
