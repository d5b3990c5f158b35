/*
 * Shows a paged, pull-to-refresh list of recorded videos for a logged-in user and plays any tapped
 * item as video on demand. The views, adapter, refresh and scroll listeners and the VideoLoader
 * are set up in onActivityCreated, but initList here starts no load, so a fetch begins only when
 * getLoadingDate runs, including after a login broadcast. VideoLoader keeps page, page size and
 * fetch mode, and shares loadedCount, allLoaded and videos with the scroll listener to decide when
 * the next page is requested. Responses either replace or extend the adapter list, and an
 * empty-state panel is shown when nothing is loaded.
 */
package com.zenvolix.financing.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alivc.player.MediaPlayer;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.PlayerActivity;
import com.zenvolix.financing.client.adapter.LiveAdapter;
import com.zenvolix.financing.client.bean.Video;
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

public class LiveVideoPlaybackFragment extends BaseFragment {
    private View rootView;
    private PullToRefreshRecyclerView listView;
    private RelativeLayout emptyView;

    private LiveAdapter adapter;
    private VideoLoader loader;
    private BroadcastReceiver loginReceiver;

    /**
     * Item-count threshold (total minus 2) at which the last load-more fired; scroll events fetch
     * again only after the list has grown past it. Reset to 0 by every refresh.
     */
    private int loadedCount = 0;
    /**
     * Holds only the latest page returned by the server; the adapter keeps the combined list.
     */
    private List<Video> videos = new ArrayList<Video>();
    /**
     * True once a page comes back shorter than pageSize; load-more stays blocked until reset().
     */
    private boolean allLoaded = false;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_live_video_playback, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        initList();
        // On a login broadcast getLoadingDate runs, which fetches only while the list is empty.
        // The receiver is removed from the same activity in onDestroy.
        IntentFilter filter = new IntentFilter("com.zenvolix.financing.action.LOGIN_SUCCESS");
        loginReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.zenvolix.financing.action.LOGIN_SUCCESS".equals(intent.getAction())) {

                    getLoadingDate();
                }

            }
        };
        if (getActivity() != null) {
            getActivity().registerReceiver(loginReceiver, filter);
        }
    }

    private void findViews() {
        listView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.live_list);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.no_date_live);
    }

    private void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.getRefreshableView().setLayoutManager(manager);
        adapter = new LiveAdapter(mContext);
        listView.getRefreshableView().setAdapter(adapter);
        // A pull sets the label to the current time and restarts paging at page 1 in refresh mode,
        // so the new page replaces the list.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                String label = format.format(now);
                refreshView.getLoadingLayoutProxy().setPullLabel(label);
                loader.reset();
                loader.fetchPage();
            }
        });
        listView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // This is the first visible position plus the visible child count, i.e. one past
                // the last visible row: first visible 30 with 8 children gives 38.
                int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()+visibleItemCount;
                // This is >=, not an exact hit, so a scroll that jumps past the trigger value
                // still loads.
                if (firstVisibleItem >= totalItemCount-2
                        && totalItemCount > 0
                        && loadedCount < totalItemCount-2) {
                    // Example with 40 items: the trigger is 38, so loadedCount jumps to 38 and one
                    // fetch goes out. The next fetch needs the list to pass 40 items, e.g. 60 with
                    // trigger 58.
                    loadedCount = totalItemCount-2;
                    if (!allLoaded) {
                        // Load-more mode keeps the current page number and makes the response
                        // append.
                        loader.setFetchType(FetchType.TYEP_LOAD_MORE);
                        loader.fetchPage();
                    }
                }
            }
        });
        adapter.setListener(new LiveAdapter.OnLiveActionListener() {
            @Override
            public void onLiveClick(int position) {
                // Every item opens the player, passing MediaType.Vod as an int ordinal extra,
                // after a bounds check against the adapter's list.
                if (position>=0 && position<adapter.getVideos().size()) {
                    Intent intent = new Intent(mContext,
                            PlayerActivity.class);
                    intent.putExtra("video", adapter.getVideos().get(
                            position));
                    intent.putExtra("type", MediaPlayer.MediaType.Vod.ordinal());
                    mContext.startActivity(intent);

                }
            }

            @Override
            public void onRemindClick(int position) {
            }
        });
        // The loader is only created here; the first request is left to getLoadingDate.
        loader = new VideoLoader();
    }

    @Override
    protected void getLoadingDate() {
        if (mApplication.isLoggedIn() ) {
            if (adapter != null && adapter.getVideos().size() == 0) {
                loader.reset();
                loader.fetchPage();
                showProgressDialog();
            }
        } else {
            if (adapter != null) {
                adapter.getVideos().clear();
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        }
    }


    @Override
    public void onDestroy() {
        if(getActivity() != null) {
            // Matches the registerReceiver call made on the activity in onActivityCreated.
            getActivity().unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    private void showEmpty() {
        if (listView != null && emptyView != null) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showList() {
        if (listView != null && emptyView != null) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 数据加载器，用于分页加载视频数据
     */
    public class VideoLoader {
        /**
         * 1-based page to request next; it advances after each non-null response.
         */
        private int page = 1;
        private int pageSize = 20;
        private FetchType fetchType = FetchType.TYPE_REFRESH;

        /**
         * Only a switch to refresh rewinds page and loadedCount.
         */
        public void setFetchType(FetchType type) {
            this.fetchType = type;
            if (type == FetchType.TYPE_REFRESH) {
                this.page = 1;
                loadedCount = 0;
            }
        }

        public FetchType getFetchType() {
            return fetchType;
        }

        /**
         * Returns page, mode, page size and the shared allLoaded and loadedCount to their starting
         * values.
         */
        public void reset() {
            page = 1;
            fetchType = FetchType.TYPE_REFRESH;
            allLoaded = false;
            pageSize = 20;
            loadedCount = 0;
        }

        public void fetchPage() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            // Sends only page and pageSize to the playback endpoint, tagged "get_video".
            mHttpService.getVideoPlayback(map, "get_video",
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String url, JSONObject response) {
                            if (response != null) {
                                videos.clear();
                                videos = Video.fromJsonArray(response
                                        .optJSONArray("videos"));
                                // A page shorter than pageSize, e.g. 7 of 20, marks the list
                                // complete.
                                if (videos.size() < pageSize) {
                                    allLoaded = true;
                                }
                                // In refresh mode the adapter list is replaced and the empty or
                                // list view is chosen from the count; in load-more mode the page
                                // is appended.
                                if (fetchType == FetchType.TYPE_REFRESH) {
                                    adapter.setVideos(videos);
                                    if (videos.size() == 0) {
                                        showEmpty();
                                    } else {
                                        showList();
                                    }
                                } else {
                                    adapter.addVideos(videos);
                                }
                                page++;
                            } else {
                                // A null body clears the screen only during a refresh, so rows
                                // already loaded stay visible after a failed load-more.
                                if (loader.getFetchType() == FetchType.TYPE_REFRESH) {
                                    showEmpty();
                                }
                            }
                            // Both the dialog and the pull indicator are cleared on every success
                            // path.
                            closeProgressDialog();
                            listView.onRefreshComplete();
                        }

                        @Override
                        public String[] getErrorArgs(String url,
                                                     ApiErrorInfo error) {
                            ToastUtil.showToast(mContext, error.getMessage(),
                                    Toast.LENGTH_LONG);
                            closeProgressDialog();
                            if (adapter != null
                                    && adapter.getVideos().size() == 0) {
                                showEmpty();
                            }
                            listView.onRefreshComplete();
                            return new String[0];
                        }

                        @Override
                        public void onError(String url, VolleyError error) {
                            mController.showNetworkError(mContext, error);
                            listView.onRefreshComplete();
                            closeProgressDialog();
                            if (adapter != null
                                    && adapter.getVideos().size() == 0) {
                                showEmpty();
                            }
                        }
                    });
        }
    }

    /**
     * Selects replace (TYPE_REFRESH) or append (TYEP_LOAD_MORE) handling of each response.
     */
    private enum FetchType {
        /**
         * 刷新
         */
        TYPE_REFRESH,

        /**
         * 加载更多
         */
        TYEP_LOAD_MORE
    }
}
