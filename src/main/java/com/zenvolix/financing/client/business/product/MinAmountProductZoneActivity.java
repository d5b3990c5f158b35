/*
 * Shows a paged, pull-to-refresh list of financial products whose minimum purchase amount matches
 * the "amount" extra. Every request sends sinceLastId, a page size of 20 and minPurchaseAmount,
 * and the activity itself is the ApiCallback for each one. onSuccess either replaces the list or
 * appends to it depending on the scrolled flag. It then advances lastId to the id of the last
 * product now shown, and sets noMoreData when a page returns fewer than 20 items. Pulling down
 * resets lastId, loadedCount, noMoreData and scrolled and reloads from the start. A scroll
 * listener requests the next page when the user nears the end of the list.
 */
package com.zenvolix.financing.client.business.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductFactory;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class MinAmountProductZoneActivity extends Activity implements ApiClient.ApiCallback {

    private Context context;
    private FinancingHttpClient httpService;
    private Controller controller;

    private PullToRefreshRecyclerView listView;
    private ProductAdapter adapter;
    private CommonTitleBar titleBar;

    /**
     * The raw extra is used both for the title, where "5" becomes "5万专区", and as the
     * minPurchaseAmount filter.
     */
    private String amount;

    /**
     * Paging cursor: the product id of the last item in the adapter, sent as sinceLastId; 0
     * requests the first page.
     */
    private int lastId;
    /**
     * List size at which the last next-page request was made, so each list size triggers at most
     * one request.
     */
    private int loadedCount;

    /**
     * Set once a page comes back short; it blocks further next-page requests until a pull-down
     * clears it.
     */
    private boolean noMoreData = false;
    /**
     * Tells onSuccess whether to append: while false, an incoming page replaces the adapter
     * contents; any scroll event sets it true.
     */
    private boolean scrolled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_min_amount_product_zone);
        context = this;
        httpService = FinancingHttpClient.getInstance();
        controller = Controller.getInstance();

        initViews();
    }

    private void initViews() {
        Intent intent = this.getIntent();
        amount = intent.getStringExtra("amount");


        listView = (PullToRefreshRecyclerView) findViewById(R.id.product_list);

        // 设置三种显示风格之一
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView) listView.getRefreshableView()).setLayoutManager(linearLayoutManager);
        adapter = new ProductAdapter(this, new LinkedList<ProductInterface>(), false);

        // 为ListView设置显示的Adapter
        ((RecyclerView) listView.getRefreshableView()).setAdapter(adapter);

        titleBar = (CommonTitleBar) findViewById(R.id.businessmain_commonbar);
        titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        titleBar.setTitleText(amount + "万专区");
        titleBar.hideRightButton();
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MinAmountProductZoneActivity.this.finish();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // 当下拉刷新时，就需要重新加载最新的数据了，将该标识符设为false。
                Date date = new Date();
                SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String s = dateformat1.format(date);
                // The pull label shows the time of this refresh, formatted as year-month-day
                // hour:minute.
                refreshView.getLoadingLayoutProxy().setPullLabel(s);

                // All paging state is reset before the request, so the reply replaces the list and
                // paging restarts from the first page.
                scrolled = false;
                noMoreData = false;
                lastId = 0;
                loadedCount = 0;

                Map<String, String> params = new HashMap<>();
                params.put("sinceLastId", String.valueOf(lastId));
                params.put("pageSize", String.valueOf(20));
                params.put("minPurchaseAmount", amount);
                httpService.getProductsForPurchaseAmount(params, MinAmountProductZoneActivity.this);
            }

            // Pull-up does nothing; further pages are loaded by the scroll listener instead.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
        ((RecyclerView) listView.getRefreshableView()).addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                scrolled = true;
                int childCount = view.getChildCount();
                int totalCount = view.getLayoutManager().getItemCount();
                // Child count plus the first visible position gives the position just past the
                // last visible row; for example, with first visible 15 and 6 children it is 21.
                int lastCountId = childCount + ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();

                // load the next page two items before the end of the list
                if (lastCountId >= totalCount - 2
                        && totalCount > 0 && loadedCount < totalCount) {
                    loadedCount = totalCount;
                    if (!noMoreData) {
                        Map<String, String> params = new HashMap<>();
                        params.put("sinceLastId", String.valueOf(lastId));
                        params.put("pageSize", String.valueOf(20));
                        params.put("minPurchaseAmount", amount);
                        httpService.getProductsForPurchaseAmount(params, MinAmountProductZoneActivity.this);
                    }
                }
            }
        });

        // The first page is requested as soon as the views are set up, with lastId at 0 and
        // scrolled still false, so the reply fills an empty list.
        lastId = 0;
        Map<String, String> params = new HashMap<>();
        params.put("sinceLastId", String.valueOf(lastId));
        params.put("pageSize", String.valueOf(20));
        params.put("minPurchaseAmount", amount);
        httpService.getProductsForPurchaseAmount(params, this);

    }

    @Override
    public String[] getErrorArgs(String apiTag, ApiErrorInfo errorInfo) {
        // Returns null, so no extra error message arguments are supplied.
        return null;
    }

    /**
     * A failed request only stops the refresh animation; the list and paging state stay as they
     * were.
     */
    @Override
    public void onError(String apiTag, VolleyError error) {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onSuccess(String apiTag, JSONObject response) {
        if (JsonResponses.isSuccess(response)) {
            // A reply after a pull-down or the initial load replaces the list; a reply after
            // scrolling is appended.
            if (!scrolled) {
                adapter.clear();
            }
            JSONObject data = JsonResponses.getData(response);
            if (data != null) {
                LinkedList<ProductInterface> items = ProductFactory.loadProducts(ProductInterface.ProductType.FinancesProductType, data.toString());
                if (items != null) {
                    // A short page, for example 12 items, marks the end so no more pages are
                    // requested; an empty page also leaves the list and lastId untouched.
                    if (items.size() < 20) {
                        noMoreData = true;
                    }
                    if (items.size() > 0) {
                        adapter.addProducts(items);
                        // The cast relies on loadProducts having been asked for
                        // FinancesProductType, and the cursor comes from the adapter's last
                        // product after appending.
                        lastId = ((FinancesProduct) adapter.getProducts().getLast()).getProductId();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
        // The refresh indicator is stopped whether or not the response counted as a success.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }
}
