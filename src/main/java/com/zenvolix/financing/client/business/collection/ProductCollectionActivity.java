/*
 * Shows the user's collected products in a pull-to-refresh list that pages in more items as it
 * scrolls. onResume shows a progress dialog and loads page 1, and a pull to refresh also reloads
 * page 1. Scrolling near the end requests the next page. Each request goes through the shared HTTP
 * client with this activity as the callback. onSuccess closes the dialog, advances page when data
 * arrives and hands that data to ProductCollectionTask. The page field is the shared paging state:
 * loadFirstPage resets it to 1, and each successful response with data raises it by one.
 */
package com.zenvolix.financing.client.business.collection;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.business.product.ProductAdapter;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCollectionActivity extends BaseFragmentActivity implements ApiCallback {

    private CommonTitleBar titleBar;
    ProductAdapter adapter;
    PullToRefreshRecyclerView refreshView;
    RelativeLayout emptyLayout;
    String sortType = "0";
    /**
     * Item-count marker of the last scroll-triggered load; onScrolled compares against it so one
     * list length triggers only one next-page request.
     */
    int lastLoadedCount = 0;
    /**
     * Next page to request; loadFirstPage sets it to 1 and each successful response carrying data
     * adds one.
     */
    int page = 1;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collect_product);
        titleBar = (CommonTitleBar) findViewById(R.id.top_bar);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        if (adapter == null) {
            adapter = new ProductAdapter(this, new LinkedList<ProductInterface>(), false);
        }

        emptyLayout = (RelativeLayout)findViewById(R.id.empty);
        refreshView = (PullToRefreshRecyclerView)findViewById(R.id.product_list);
        ((RecyclerView)refreshView.getRefreshableView()).setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull label shows the time of this refresh, formatted as year-month-day
                // hour:minute.
                Date d = new Date();
                String label = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
                refreshView.getLoadingLayoutProxy().setPullLabel(label);
                loadFirstPage();
            }
        });

        ((RecyclerView)refreshView.getRefreshableView()).setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Request the next page once, when the list is two items from its end
                if ((visibleItemCount + lastVisibleItemPosition) >= totalItemCount - 2
                        && totalItemCount > 0 && lastLoadedCount != totalItemCount - 2) {
                    // With 20 items loaded the marker becomes 18, so further scroll events at 20
                    // items do nothing; once a page grows the total to 40, the trigger moves to
                    // 38.
                    lastLoadedCount = totalItemCount - 2;
                    loadNextPage();
                    Log.d("TimeStamp", "product nextPage" + lastLoadedCount);
                }
            }
        });

        ((RecyclerView)refreshView.getRefreshableView()).setAdapter(adapter);
        registerForContextMenu(refreshView.getRefreshableView());
    }

    @Override
    public void onSuccess(String url, JSONObject response) {
        // The dialog closes on every reply, success or not; onError does the same.
        closeProgressDialog();
        if (JsonResponses.isSuccess(response)) {
            JSONObject jsonData = JsonResponses.getData(response);
            try {
                if (jsonData != null) {
                    // Advanced before the parse task starts, so the next scroll request asks for
                    // the page after this one.
                    page++;
                    new ProductCollectionTask(ProductCollectionActivity.this).execute(jsonData);
                } else {
                    new ProductCollectionTask(ProductCollectionActivity.this).execute(new JSONObject(""));
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public String[] getErrorArgs(String url, ApiErrorInfo params) {
        return null;
    }

    @Override
    public void onError(String url, VolleyError error) {
        // Only the dialog is closed and page is left unchanged. Scrolling will not retry, because
        // lastLoadedCount already matches the item count; a pull to refresh starts again from page
        // 1.
        closeProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so the list reloads from page
        // 1 each time.
        showProgressDialog();
        loadFirstPage();
    }

    public void loadFirstPage() {
        Map<String, String> params = new HashMap<String, String>();
        // Reset here so that both this request and the paging after it start again from 1.
        page = 1;
        params.put("page", String.valueOf(page));
        params.put("pageSize", "20");
        FinancingHttpClient.getInstance().requestProductCollection(params, ProductCollectionActivity.this);
    }

    public void loadNextPage() {
        Map<String, String> params = new HashMap<String, String>();
        // Uses page as the last successful response left it; this method neither resets nor
        // increments it.
        params.put("page", String.valueOf(page));
        params.put("pageSize", "20");
        FinancingHttpClient.getInstance().requestProductCollection(params, ProductCollectionActivity.this);
    }
}
