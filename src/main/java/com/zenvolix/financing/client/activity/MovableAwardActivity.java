/*
 * Shows the user's rewards in a paged list that supports pull-to-refresh and loads more pages
 * during scrolling. refreshList and loadMore each set the fetch type and page and then call
 * requestAwards, whose callback uses the fetch type to either replace the adapter's items or
 * append to them. mPage, mFetchType, mNoMoreData and mLastRequestedPosition are shared by the
 * scroll listener, both entry points and the response handler, so each response is read according
 * to whichever request set them last.
 */
package com.zenvolix.financing.client.activity;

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
import com.zenvolix.financing.client.adapter.MovableAwardAdapter;
import com.zenvolix.financing.client.bean.Reward;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MovableAwardActivity extends BaseFragmentActivity {

    @Bind(R.id.commonbar)
    CommonTitleBar                              mTitleBar;

    @Bind(R.id.recycler_view)
    PullToRefreshRecyclerView                   mRecyclerView;

    private MovableAwardAdapter                 mAdapter;

    /**
     * Item count minus two at the time the last next-page load started; it keeps scrolling near
     * the end from requesting the same page repeatedly.
     */
    private int                                 mLastRequestedPosition = 0;
    /**
     * One-based page number of the most recent request.
     */
    private int                                 mPage = 1;
    private int                                 mPageSize = 20;

    /**
     * Set when a page comes back with a count other than mPageSize; once it is set, loadMore sends
     * nothing.
     */
    private boolean                             mNoMoreData = false;
    /**
     * Tells the response handler whether to replace the list or append to it.
     */
    private FetchType                           mFetchType = FetchType.TYPE_REFRESH;

    private enum FetchType {
        TYPE_REFRESH,
        TYEP_LOAD_MORE
    }

    private List<Reward>                        mAwards;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_movable_award);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovableAwardActivity.this.finish();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.getRefreshableView().setLayoutManager(layoutManager);

        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull label shows the time of this refresh, formatted with the default
                // locale.
                Date now = new Date();
                String format = "yyyy-MM-dd HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                String currentTime = sdf.format(now);
                refreshView.getLoadingLayoutProxy().setPullLabel(currentTime);
                refreshList();
            }
        });

        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // This is the position just past the last visible item: a first visible position
                // of 10 with 9 visible children gives 19.
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + visibleItemCount;

                // load the next page once, shortly before the end of the list
                if (lastVisibleItem >= (totalItemCount - 2) && totalItemCount > 0) {
                    // Example: with 20 items the threshold is 18, so reaching 19 sets
                    // mLastRequestedPosition to 18 and asks for page 2. Further scrolling does
                    // nothing until the list grows to 40 and the threshold becomes 38.
                    if (mLastRequestedPosition < totalItemCount - 2) {
                        mLastRequestedPosition = totalItemCount - 2;
                        loadMore();
                        return;
                    }
                }
            }
        });
        mAdapter = new MovableAwardAdapter(mContext);
        mRecyclerView.getRefreshableView().setAdapter(mAdapter);


        // The dialog covers only this first load; later refreshes show the pull indicator instead.
        showProgressDialog();
        refreshList();
    }

    private void refreshList() {
        mFetchType = FetchType.TYPE_REFRESH;
        // Resetting the position guard lets scrolling start a next-page load again against the new
        // list.
        mPage = 1;
        mLastRequestedPosition = 0;
        requestAwards();
    }

    public void loadMore() {
        if (!mNoMoreData) {
            mFetchType = FetchType.TYEP_LOAD_MORE;
            // The page number goes up before sending, so requestAwards asks for the next page.
            mPage++;
            requestAwards();
        }
    }

    private void requestAwards() {
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(mPage));
        params.put("pageSize", String.valueOf(mPageSize));
        mHttpService.getMyRewards(params,"get_movable_award", new ApiClient.ApiCallback() {
            @Override
            public String[] getErrorArgs(String identifier, ApiErrorInfo errorInfo) {
                // On an API error this ends the pull indicator and the dialog without showing a
                // message.
                mRecyclerView.onRefreshComplete();
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onSuccess(String identifier, JSONObject json) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(json) && JsonResponses.hasData(json)) {
                    JSONObject bodyObject = JsonResponses.getData(json);
                    if (bodyObject != null) {
                        // Holds only the page just received; the adapter keeps the full list.
                        mAwards = new ArrayList<>();
                        mAwards.addAll(Reward.fromJsonArray(bodyObject.optJSONArray("rewards")));
                        // A short page, such as 7 of 20, or an empty one marks the end; a full
                        // page of 20 leaves further loading possible.
                        if (mAwards.size() != mPageSize) {
                            mNoMoreData = true;
                        }
                        if (mFetchType == FetchType.TYPE_REFRESH) {
                            mAdapter.replaceItems(mAwards);
                        } else {
                            mAdapter.addItems(mAwards);
                        }
                    }
                } else {
                    String message = JsonResponses.getMessage(json);
                    if (message != null && !message.isEmpty()) {
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }
                }
                // Runs on every success path, so the pull indicator does not stay open after a
                // response.
                mRecyclerView.onRefreshComplete();
            }

            @Override
            public void onError(String identifier, VolleyError error) {
                mRecyclerView.onRefreshComplete();
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }
        });
    }
}
