/*
 * Shows a paged list of financial products, filtered by the category, bank id and title passed in
 * the Intent. Pull-to-refresh calls refresh, which resets paging, and scrolling near the end calls
 * loadMore, which advances the page. Both go through requestProducts, whose callback either
 * replaces or appends the adapter's rows depending on fetchType. The scroll listener, the request
 * and its callbacks share page, noMoreData, lastScrollPosition and fetchType. Every failure path
 * calls rollbackLoadMore before closing the progress dialog and the refresh indicator.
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
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.adapter.ProductListAdapter2;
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

/**
 * 用于显示产品列表
 */
public class ShowProductListActivity extends BaseFragmentActivity {

    @Bind(R.id.common_title_bar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.recycler_view)
    PullToRefreshRecyclerView mRecyclerView;

    private ProductListAdapter2 adapter;
    private View rootView;
    private String productName;

    /**
     * Highest threshold (item count minus two) that has already triggered a load; refresh and a
     * rolled-back load both reset it to 0.
     */
    private int lastScrollPosition = 0;
    private int page = 1;
    private int pageSize = 20;
    private int category = 1;
    private int bankId = -1;
    /**
     * Set once a response holds a different number of items than pageSize; while it is true,
     * reaching the end of the list no longer calls loadMore.
     */
    private boolean noMoreData = false;
    private List<FinancesProduct> products = new ArrayList<>();

    /**
     * 获取数据类型 刷新还是上拉加载
     */
    private FetchType fetchType = FetchType.TYPE_REFRESH;

    private enum FetchType {
        TYPE_REFRESH, TYEP_LOAD_MORE
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_product_new_list, null, false);
        setContentView(rootView);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // When no category extra is given, the Intent default of -1 replaces the field's initial
        // 1; bankId keeps -1 to mean no bank filter.
        category = getIntent().getIntExtra("category", -1);
        bankId = getIntent().getIntExtra("bank_id", -1);
        productName = getIntent().getStringExtra("name");
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowProductListActivity.this.finish();
            }
        });
        if(productName != null && !productName.isEmpty())
            mTitleBar.setTitleText(productName);
        else
            mTitleBar.setTitleText("理财产品");
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.getRefreshableView().setLayoutManager(layoutManager);

        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull label is set to the current time as yyyy-MM-dd HH:mm, so the next pull
                // shows when the list was last refreshed.
                Date date = new Date();
                String text = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                refreshView.getLoadingLayoutProxy().setPullLabel(text);
                refresh();
            }
        });

        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleChildCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // Approximates the position just past the last visible row: with the first visible
                // item at 12 and 8 children attached this gives 20, which with 20 items passes the
                // threshold of 18 below.
                int lastVisibleItem = visibleChildCount + ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // >= lets a fling that jumps past this position still load;
                // totalItemCount > 0 keeps an empty list from matching at -2.
                if (lastVisibleItem >= totalItemCount - 2 && totalItemCount > 0) {
                    // lastScrollPosition only grows between refreshes and failed loads, so the same
                    // threshold cannot start a second request while scrolling back and forth.
                    if (lastScrollPosition < totalItemCount - 2) {
                        lastScrollPosition = totalItemCount - 2;
                        if (!noMoreData) {
                            loadMore();
                        }
                    }
                }
            }
        });

        adapter = new ProductListAdapter2(mContext);
        adapter.setShowEmpty(true);
        mRecyclerView.getRefreshableView().setAdapter(adapter);
        // The first page is requested as a refresh, so its result replaces the adapter contents;
        // each callback closes this dialog.
        showProgressDialog();
        refresh();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests under the same tag that requestProducts uses, so a pending
        // product request is dropped when the screen is destroyed.
        mHttpService.cancelAll("get_product_all");
    }

    // 下拉刷新
    private void refresh() {
        // Going back to page 1 and clearing noMoreData and lastScrollPosition lets scrolling
        // trigger loadMore again after a refresh.
        page = 1;
        noMoreData = false;
        lastScrollPosition = 0;
        fetchType = FetchType.TYPE_REFRESH;
        requestProducts();
    }

    // 上拉加载更多
    private void loadMore() {
        // The page is advanced before the request and is rolled back if the request fails.
        page++;
        fetchType = FetchType.TYEP_LOAD_MORE;
        requestProducts();
    }

    private void rollbackLoadMore() {
        // Only a failed load-more is undone: the page steps back by one and lastScrollPosition
        // resets so the same scroll threshold can retry. A failed refresh leaves page at 1.
        if (fetchType == FetchType.TYEP_LOAD_MORE && page > 1) {
            page--;
            lastScrollPosition = 0;
        }
    }


    private void requestProducts() {
        // Sends page, pageSize and category as strings; bankId is added only when it is not -1.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("category", String.valueOf(category));
        if(-1 != bankId){
            params.put("bankId", String.valueOf(bankId));
        }
        mHttpService.getAllProductsV2(params, "get_product_all", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject jsonObject) {
                if (JsonResponses.isSuccess(jsonObject) && JsonResponses.isSuccess(jsonObject)) {
                    JSONObject res = JsonResponses.getData(jsonObject);
                    if (res != null) {
                        // The shared products list holds only the page just received; on refresh
                        // the adapter takes it as the whole list, and on load-more it appends it.
                        products.clear();
                        products.addAll(FinancesProduct.getProductLists(res.optJSONArray("products")));

                        // A short page ends paging: with pageSize 20, a response of 13 products
                        // sets noMoreData.
                        if (products.size() != pageSize) {
                            noMoreData = true;
                        }
                        if (fetchType == FetchType.TYPE_REFRESH) {
                            adapter.setProducts(products);
                        } else {
                            adapter.addProducts(products);
                        }
                    }
                } else {
                    // A response that is not a success undoes the page advance, and the server
                    // message appears as a toast only when it is non-empty.
                    rollbackLoadMore();
                    String errMsg = JsonResponses.getMessage(jsonObject);
                    if (null != errMsg && !errMsg.isEmpty()){
                        ToastUtil.showToast(mContext, errMsg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // Same cleanup as onError; an empty array is returned as the error arguments.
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
