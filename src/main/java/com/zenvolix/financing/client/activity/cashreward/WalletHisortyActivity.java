/*
 * Shows the cash-reward history as a pull-to-refresh list that loads pages of pageSize records.
 * Pulling down, or opening the screen, calls refresh, which resets the paging state. Scrolling to
 * within two items of the end calls loadMore, which advances currentPage. Both go through
 * requestHistory, whose callback uses fetchType to replace or append rows. When a page returns a
 * count other than pageSize, further loads stop, and a failed load-more undoes its page advance.
 */
package com.zenvolix.financing.client.activity.cashreward;

import android.annotation.SuppressLint;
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
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.adapter.WalletHisortyAdapter;
import com.zenvolix.financing.client.bean.FinancingRecord;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 现金奖励-历史记录
 */
public class WalletHisortyActivity extends BaseFragmentActivity {

    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;

    @Bind(R.id.recycler_view)
    PullToRefreshRecyclerView mRecyclerView;

    /**
     * Set by refresh and loadMore and read in the response callback. It chooses replace or append,
     * and decides whether a failure rolls back currentPage.
     */
    private static enum FetchType {
        TYPE_REFRESH, TYEP_LOAD_MORE
    }

    private FetchType fetchType;
    private WalletHisortyAdapter adapter;

    /**
     * This is the highest visible-end position that has already triggered a load, so each position
     * fires loadMore at most once. It is reset on refresh.
     */
    private int lastLoadedPosition = 0;
    /**
     * Also serves as the last-page test: any page whose size differs from this sets noMoreData.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    private boolean noMoreData = false;
    private List<FinancingRecord> historyItems = new ArrayList<FinancingRecord>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallet_history);
        // bind comes after setContentView so the generated binder can find both views.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mTitleBar.showLeftButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.getRefreshableView().setLayoutManager(layoutManager);
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<RecyclerView> refreshView) {
                // The pull label shows when the pull happened, formatted like "2024-01-31 09:05".
                final Date date = new Date();
                @SuppressLint("SimpleDateFormat") final SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                final String dateStr = formatter.format(date);
                // 设置下拉刷新label
                refreshView.getLoadingLayoutProxy().setPullLabel(dateStr);
                refresh();
            }
        });
        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int visibleItemCount = recyclerView.getChildCount();
                final int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                final int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // 接近列表底部时加载下一页
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 2 && totalItemCount > 0 && lastLoadedPosition < totalItemCount - 2) {
                    lastLoadedPosition = totalItemCount - 2;
                    loadMore();
                }
            }
        });
        refresh();
        adapter = new WalletHisortyAdapter(mContext);
        mRecyclerView.getRefreshableView().setAdapter(adapter);
    }

    private void refresh() {
        fetchType = FetchType.TYPE_REFRESH;
        // Resetting noMoreData and lastLoadedPosition lets scrolling trigger page loads again
        // after a previous last page.
        currentPage = 1;
        noMoreData = false;
        lastLoadedPosition = 0;
        requestHistory();
    }

    private void loadMore() {
        // fetchType is set even when noMoreData blocks the request, so no network call is made
        // after the last page.
        fetchType = FetchType.TYEP_LOAD_MORE;
        if (!noMoreData) {
            // The page is advanced before the request and is rolled back if a network error occurs.
            currentPage++;
            requestHistory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHttpService.cancelAll("get_wallet_history_list");
    }

    /**
     * 网络调用-获取历史记录
     */
    private void requestHistory() {
        Map<String, String> params = new HashMap<>();
        // Pages are 1-based, because refresh starts at 1.
        params.put("page", String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(pageSize));
        mHttpService.getWalletHistory(params, "get_wallet_history_list", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(final String requestTag, final JSONObject resultObject) {
                closeProgressDialog();
                // This stops the pull indicator whether or not the response succeeded.
                mRecyclerView.onRefreshComplete();
                // 判断是否成功
                if (JsonResponses.isSuccess(resultObject) && JsonResponses.isSuccess(resultObject)) {
                    // 成功
                    JSONObject dataJson = JsonResponses.getData(resultObject);
                    if (dataJson != null) {
                        // 添加数据
                        historyItems.clear();
                        historyItems.addAll(FinancingRecord.parseList(dataJson.optJSONArray("history")));
                        if (historyItems.size() != pageSize) noMoreData = true;
                        if (fetchType == FetchType.TYPE_REFRESH) {
                            adapter.replaceRecords(historyItems);
                        } else {
                            adapter.addRecords(historyItems);
                        }
                    }
                } else {
                    // 非正确回执代码
                    if (fetchType == FetchType.TYEP_LOAD_MORE) {
                        currentPage--;
                        // Resetting to 0 lets the next scroll near the end retry the same page.
                        lastLoadedPosition = 0;
                    }
                    String errorMsg = JsonResponses.getMessage(resultObject);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(final String requestTag, final ApiErrorInfo errorInfo) {
                // getErrorArgs also stops the progress and pull indicators before returning no
                // arguments.
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
                return new String[0];
            }

            @Override
            public void onError(final String requestTag, final VolleyError error) {
                // For example, if page 3 fails with a network error, currentPage returns to 2, so
                // the next scroll near the end requests page 3 again.
                if (fetchType == FetchType.TYEP_LOAD_MORE) {
                    currentPage--;
                    lastLoadedPosition = 0;
                }
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
                mController.showNetworkError(mContext, error);
            }
        });
    }
}
