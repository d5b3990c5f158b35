/*
 * Lists a manager's recorded videos in a pull-to-refresh list and opens the tapped one in
 * PlayerActivity for on-demand playback. The manager id comes from the launching intent. The inner
 * VideoFetcher builds each paged request, and its callback either replaces the adapter's rows
 * (refresh) or appends them (load more). Pulling down resets the fetcher to page 1, while
 * scrolling near the end asks for the next page unless the last page came back short. The fetcher
 * and the scroll listener share mLoadMorePosition and mNoMoreData with the activity, and the empty
 * view replaces the list when a refresh brings no rows or a failure leaves the adapter empty.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alivc.player.MediaPlayer;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.VideoListAdapter;
import com.zenvolix.financing.client.bean.Video;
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
 * 视频回放
 */
public class PlayBackActivity extends BaseFragmentActivity {


    private RelativeLayout mEmptyLayout;
    private PullToRefreshRecyclerView mRefreshList;
    private VideoFetcher mVideoFetcher;
    private VideoListAdapter mAdapter;
    private CommonTitleBar mTitleBar;
    private String mManagerId;
    /**
     * Item count at which the last load-more fired; reset to 0 on refresh or a failed request so
     * the same threshold can trigger again.
     */
    private int mLoadMorePosition = 0;
    /**
     * Holds only the page just parsed, because each response's list replaces it.
     */
    private List<Video> mVideos = new ArrayList<>();
    /**
     * Set when a page returns fewer rows than the page size; only reset clears it again.
     */
    private boolean mNoMoreData = false;


    /**
     * A refresh replaces the adapter's rows and switches the empty view, while a load more appends
     * rows.
     */
    private enum FetchType {
        TYPE_REFRESH, TYEP_LOAD_MORE
    }

    @Override
    protected boolean skipStatistic() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_playback);

        initViews();
        initData();
    }


    private void initViews() {
        mTitleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRefreshList = (PullToRefreshRecyclerView) findViewById(R.id.live_list);
        mEmptyLayout = (RelativeLayout) findViewById(R.id.no_date_live);
    }

    private void initData() {
        // getStringExtra returns null when the extra is absent, and that null is then put into the
        // request parameters as is.
        mManagerId = getIntent().getStringExtra("managerId");

        // A LinearLayoutManager is required because the scroll listener below casts the layout
        // manager to that type.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRefreshList.getRefreshableView().setLayoutManager(layoutManager);
        mAdapter = new VideoListAdapter(mContext);
        mRefreshList.getRefreshableView().setAdapter(mAdapter);
        mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateStr = format.format(date);
                pullToRefreshBase.getLoadingLayoutProxy().setPullLabel(dateStr);
                // reset returns to page 1 with the refresh type and clears the end-of-data flag,
                // so the response replaces the rows instead of appending to them.
                mVideoFetcher.reset();
                mVideoFetcher.requestVideos();
            }
        });
        mRefreshList.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // The first position plus the visible count, roughly one past the last visible
                // row; with 5 visible from position 13 it is 18.
                int lastVisibleBound = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition() + visibleItemCount;
                // Fires once when that position reaches two short of the total or beyond, e.g. 18
                // of 20; the count guard stops repeated scroll events from requesting the same page twice.
                if (lastVisibleBound >= totalItemCount - 2 && totalItemCount > 0
                        && mLoadMorePosition < totalItemCount) {
                    mLoadMorePosition = totalItemCount;
                    if (!mNoMoreData) {
                        // Only the type changes here; mPageNum already points past the last loaded
                        // page, because onSuccess advances it.
                        mVideoFetcher.setFetchType(FetchType.TYEP_LOAD_MORE);
                        mVideoFetcher.requestVideos();
                    }
                }
            }
        });

        mAdapter.setListener(new VideoListAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(int position) {
                // Positions outside the adapter's current list are ignored.
                if (position >= 0 && position < mAdapter.getVideos().size()) {
                    // The player receives the Video object itself and the ordinal of the Vod media
                    // type.
                    Intent intent = new Intent(mContext, PlayerActivity.class);
                    intent.putExtra("video", mAdapter.getVideos().get(position));
                    intent.putExtra("type", MediaPlayer.MediaType.Vod.ordinal());
                    mContext.startActivity(intent);
                }
            }
        });

        // The fetcher is created only after the adapter and the listeners are in place, because
        // its callbacks use them.
        mVideoFetcher = new VideoFetcher();
        mVideoFetcher.reset();
        mVideoFetcher.requestVideos();
        // Every callback path of the request closes this dialog.
        showProgressDialog();
    }

    /**
     * Both visibility helpers do nothing until initViews has found both views.
     */
    private void showEmptyView() {
        if (mRefreshList != null && mEmptyLayout != null) {
            mRefreshList.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showListView() {
        if (mRefreshList != null && mEmptyLayout != null) {
            mEmptyLayout.setVisibility(View.GONE);
            mRefreshList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-static inner class, so it reads and writes the activity's mManagerId, mVideos,
     * mNoMoreData and mLoadMorePosition directly.
     */
    public class VideoFetcher {
        private FetchType mFetchType;
        private int mPageNum = 1;
        private int mPageSize = 20;

        public VideoFetcher() {
            mFetchType = FetchType.TYPE_REFRESH;
        }

        /**
         * Choosing refresh also rewinds to page 1 and re-arms load-more; choosing load more keeps
         * the current page.
         */
        public void setFetchType(FetchType type) {
            mFetchType = type;
            if (mFetchType == FetchType.TYPE_REFRESH) {
                mPageNum = 1;
                mLoadMorePosition = 0;
            }
        }

        /**
         * Restores the starting paging state: page 1, refresh type, page size 20, load-more
         * re-armed and the end-of-data flag cleared.
         */
        public void reset() {
            mPageNum = 1;
            mFetchType = FetchType.TYPE_REFRESH;
            mNoMoreData = false;
            mPageSize = 20;
            mLoadMorePosition = 0;
        }

        public void requestVideos() {
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(mPageNum));
            params.put("managerId", mManagerId);
            params.put("pageSize", String.valueOf(mPageSize));
            mHttpService.getVideoPlayback(params, "get_video", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject jsonObj) {
                    // A null response changes no data and no page number, but the dialog and the
                    // pull indicator below are still closed.
                    if (jsonObj != null) {
                        mVideos.clear();
                        mVideos = Video.fromJsonArray(jsonObj.optJSONArray("videos"));
                        // A short page, e.g. 7 rows with mPageSize 20, marks the end, so further
                        // scrolling stops requesting.
                        if (mVideos.size() < mPageSize) {
                            mNoMoreData = true;
                        }
                        // Only refresh responses switch between the empty view and the list;
                        // load-more appends without touching visibility.
                        if (mFetchType == FetchType.TYPE_REFRESH) {
                            //刷新 重新设置数据
                            mAdapter.setVideos(mVideos);
                            if (mVideos.size() == 0) {
                                showEmptyView();
                            } else {
                                showListView();
                            }
                        } else {
                            //加载 追加数据
                            mAdapter.addVideos(mVideos);
                        }
                        // The page advances only after a successful non-null response. After pages
                        // 1 and 2 it is 3, and a failed load-more asks for the same page again.
                        mPageNum++;
                    }
                    closeProgressDialog();
                    mRefreshList.onRefreshComplete();
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                    // Shows the service's message and re-arms load-more. It shows the empty view
                    // only when the adapter holds no videos, so rows already on screen stay
                    // visible. No error arguments are returned.
                    ToastUtil.showToast(mContext, errorInfo.getMessage(), Toast.LENGTH_LONG);
                    mLoadMorePosition = 0;
                    closeProgressDialog();
                    if (mAdapter != null && mAdapter.getVideos().size() == 0) {
                        showEmptyView();
                    }
                    mRefreshList.onRefreshComplete();
                    return new String[0];
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    // Network failures get the same recovery as service errors, but the message is
                    // shown through mController.
                    mController.showNetworkError(mContext, error);
                    mLoadMorePosition = 0;
                    mRefreshList.onRefreshComplete();
                    closeProgressDialog();
                    if (mAdapter != null && mAdapter.getVideos().size() == 0) {
                        showEmptyView();
                    }
                }
            });
        }
    }
}
