/*
 * Shows a paged list of live and upcoming videos from followed sources, with pull-to-refresh,
 * load-more on scroll, and reminder setup that can sync to the calendar. onActivityCreated finds
 * the views, then setupList wires the adapter and listeners and creates videoLoader last, then
 * registers a login receiver that calls getLoadingDate. VideoLoader holds the page, page size and
 * fetch type. The scroll listener and VideoLoader share the fragment's loading and maxLoadedIndex
 * fields to keep load-more requests from repeating. Each response either replaces the adapter's
 * videos (refresh) or appends to them (load more).
 */
package com.zenvolix.financing.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.MediaPlayer;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.PlayerActivity;
import com.zenvolix.financing.client.activity.ReserveDatilActivity;
import com.zenvolix.financing.client.adapter.LiveAdapter;
import com.zenvolix.financing.client.bean.RoomEvent;
import com.zenvolix.financing.client.bean.Video;
import com.zenvolix.financing.client.controller.CalendarHelper;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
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
 * 直播界面
 */
public class LiveAttentionFragment extends BaseFragment {

    private View rootView;
    private PullToRefreshRecyclerView recyclerContainer;//LiveAdapter
    private RelativeLayout emptyLayout;
    private TextView reserveHintText;
    private LiveAdapter adapter;
    private VideoLoader videoLoader;
    private CalendarHelper calendarSync;
    private BroadcastReceiver loginReceiver;
    /**
     * The largest "first visible + visible count" value that has already triggered a load-more;
     * resetPaging and a REFRESH fetch type set it back to 0.
     */
    private int maxLoadedIndex = 0;
    private List<Video> videos = new ArrayList<>();
    /**
     * Set while a request is in flight; the scroll listener will not start a load-more while it is
     * true.
     */
    private boolean loading = false;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_live_attention, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupList uses recyclerContainer, so findViews has to run first.
        findViews();
        setupList();
        final IntentFilter filter = new IntentFilter("com.zenvolix.financing.action.LOGIN_SUCCESS");
        loginReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.zenvolix.financing.action.LOGIN_SUCCESS".equals(intent.getAction())) {
                    getLoadingDate();

                }
            }
        };
        if (getActivity() != null) {
            // Registered on the activity as a normal broadcast receiver; onDestroy unregisters it
            // under the same null check.
            getActivity().registerReceiver(loginReceiver, filter);
        }
        calendarSync = CalendarHelper.getInstance();
    }

    private void findViews() {
        recyclerContainer = (PullToRefreshRecyclerView) rootView.findViewById(R.id.live_list);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.no_date_reserve);
        reserveHintText = (TextView) rootView.findViewById(R.id.tv_reserve_attention);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerContainer.getRefreshableView().setLayoutManager(layoutManager);
        adapter = new LiveAdapter(mContext);
        recyclerContainer.getRefreshableView().setAdapter(adapter);

        recyclerContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // 刷新
                Date date = new Date();
                // The pull label shows the refresh time, for example "2000-01-31 09:05" in this
                // pattern.
                SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 获取时间
                String label = dateformat1.format(date);
                refreshView.getLoadingLayoutProxy().setPullLabel(label);

                // 重新加载
                videoLoader.resetPaging();
                videoLoader.requestVideos();
            }
        });
        recyclerContainer.getRefreshableView()
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                        // Loads more once the last visible item reaches two places before the end,
                        // for example 8 visible + 10 first >= 20 - 2. maxLoadedIndex stops the
                        // same scroll position from firing twice, and a refresh resets it to 0.
                        if (visibleItemCount + firstVisibleItem >= totalItemCount - 2 && totalItemCount > 0
                                && maxLoadedIndex < visibleItemCount + firstVisibleItem) {
                            maxLoadedIndex = visibleItemCount + firstVisibleItem;
                            // 不在加载状态
                            if (!loading) {
                                // The page number is left alone, since it was already advanced
                                // after the last successful response.
                                videoLoader.setFetchType(FetchType.TYEP_LOAD_MORE);
                                videoLoader.requestVideos();
                            }
                        }
                    }
                });

        adapter.setListener(new LiveAdapter.OnLiveActionListener() {

            @Override
            public void onLiveClick(int position) {
                // Positions outside the adapter's current list are ignored.
                if (position < 0 || position >= adapter.getVideos().size()) {
                    return;
                }
                Video video = adapter.getVideos().get(position);

                // 根据type区分进直播页面还是预告页面
                if (video.getType() == 1) {
                    Intent intent = new Intent(mContext, PlayerActivity.class);
                    intent.putExtra("video", (Parcelable) adapter.getVideos().get(position));
                    intent.putExtra("type", MediaPlayer.MediaType.Live.ordinal());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ReserveDatilActivity.class);
                    intent.putExtra("video", video);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onRemindClick(int position) {
                if (position < 0 || position >= adapter.getVideos().size()) {
                    return;
                }
                final Video video = adapter.getVideos().get(position);
                // The alarm is scheduled before the dialog appears, so it is set whichever button
                // the user presses.
                calendarSync.scheduleAlarm(video);
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
                builder.setConfirmButton("同步",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // A return of -1 is treated as failure; any other id is saved with
                                // the room id so the event can be found later.
                                long id = calendarSync.insertCalendarEvent(video);
                                if (id != -1) {
                                    RoomEvent event = new RoomEvent(id, video.getRoomId());
                                    mController.saveVideoAndWarn(event);
                                    ToastUtil.showToast(mContext, "同步成功", Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtil.showToast(mContext, "失敗", Toast.LENGTH_SHORT);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setCancelButton("暂不同步",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Declining still saves a RoomEvent, with -1 as the calendar id.
                                RoomEvent event = new RoomEvent(-1, video.getRoomId());
                                mController.saveVideoAndWarn(event);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                builder.setMessage("是否同步到系统日历中?");
                builder.setTitle("提醒设置成功");
                builder.create().show();

            }
        });

        videoLoader = new VideoLoader();

    }

    /**
     * When logged in, loads the first page only if the list is empty, so coming back to the screen
     * keeps what is loaded. When logged out, clears the list and shows the empty view.
     */
    @Override
    protected void getLoadingDate() {
        if (mApplication.isLoggedIn()) {
            // 用户进入界面，在加载队列为0时，重新加载
            if (adapter != null && adapter.getVideos().size() == 0) {
                videoLoader.resetPaging();
                videoLoader.requestVideos();
                showProgressDialog();
            }
        } else {
            if (adapter != null) {
                adapter.getVideos().clear();
                adapter.notifyDataSetChanged();
                showEmptyView();
            }
        }
    }

    private void showEmptyView() {
        // Both views must exist, so calls made before findViews do nothing.
        if (recyclerContainer != null && emptyLayout != null) {
            recyclerContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showListView() {
        if (recyclerContainer != null && emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
            recyclerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    /**
     * 请求类型
     */
    private enum FetchType {
        TYPE_REFRESH, // 刷新类型
        TYEP_LOAD_MORE // 加载更多
    }

    public class VideoLoader {

        private int page = 1;
        private int pageSize = 20;
        private FetchType fetchType = FetchType.TYPE_REFRESH;

        /**
         * Choosing REFRESH resets page and maxLoadedIndex but leaves the loading flag as it is.
         */
        public void setFetchType(FetchType fetchType) {
            this.fetchType = fetchType;
            if (fetchType == FetchType.TYPE_REFRESH) {
                page = 1;
                maxLoadedIndex = 0;
            }
        }

        public FetchType getFetchType() {
            return fetchType;
        }

        public void resetPaging() {
            page = 1;
            fetchType = FetchType.TYPE_REFRESH;
            loading = false;
            pageSize = 20;
            maxLoadedIndex = 0;
        }

        /**
         * The first request sends page "1", pageSize "20" and followOnly "1", under the tag
         * "attention_video".
         */
        public void requestVideos() {
            loading = true;
            showProgressDialog();
            Map<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(page));
            params.put("pageSize", String.valueOf(pageSize));
            params.put("followOnly", String.valueOf(1));

            mHttpService.getAllVideos(params, "attention_video", new ApiClient.ApiCallback() {

                @Override
                public void onError(String tag, VolleyError error) {
                    // On a network error the page is not advanced, so the next load-more asks for
                    // the same page again; the empty view shows only if nothing is loaded yet.
                    Controller.showNetworkError(mContext, error);
                    loading = false;
                    recyclerContainer.onRefreshComplete();
                    closeProgressDialog();
                    // 只有在下拉刷新之后第一页不满足需求时，才显示空页面
                    if (adapter != null && adapter.getVideos().size() == 0) {
                        // 显示空页面
                        showEmptyView();
                    }

                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                    ToastUtil.showToast(mContext,
                            errorInfo.getMessage(),
                            Toast.LENGTH_LONG);
                    closeProgressDialog();
                    // 只有在下拉刷新之后第一页不满足需求时，才显示空页面
                    if (adapter != null && adapter.getVideos().size() == 0) {
                        // 显示空页面
                        showEmptyView();
                    }
                    recyclerContainer.onRefreshComplete();
                    loading = false;
                    // Returns an empty array after showing the server message.
                    return new String[0];
                }

                @Override
                public void onSuccess(String tag, JSONObject obj) {
                    Log.i("Test", "onRequestSuccess: " + obj);
                    if (obj != null) {
                        videos.clear();
                        // The parsed page replaces the list reference; on refresh the adapter gets
                        // it as its whole list, and on load-more it is appended.
                        videos = Video.fromJsonArray(obj.optJSONArray("videos"));
                        if (videos.size() < pageSize) {
                            loading = false;
                        }
                        if (fetchType == FetchType.TYPE_REFRESH) {
                            adapter.setVideos(videos);
                        } else {
                            adapter.addVideos(videos);
                        }
                        // 如果是刷新
                        if (fetchType == FetchType.TYPE_REFRESH) {
                            if (videos.size() == 0) {
                                showEmptyView();
                            } else {
                                showListView();
                            }
                        }
                        // Advances after each non-null response; for example, after page 1 the
                        // next load-more asks for page 2.
                        page++;
                    } else {
                        // 显示空页面
                        if (videoLoader.getFetchType() == FetchType.TYPE_REFRESH) {
                            showEmptyView();
                        }
                    }
                    // Both branches end here by clearing loading, closing the progress dialog and
                    // ending the pull-to-refresh animation.
                    loading = false;
                    closeProgressDialog();
                    recyclerContainer.onRefreshComplete();
                }
            });
        }

    }

}
