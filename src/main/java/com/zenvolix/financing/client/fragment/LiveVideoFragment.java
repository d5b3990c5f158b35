/*
 * Shows a paged, pull-to-refresh list of live and upcoming videos to a logged-in user, and swaps
 * in an empty-state panel when there is nothing to show. onActivityCreated finds the views, then
 * initList builds the adapter, the refresh and scroll listeners and the VideoLoader, and finally
 * triggers the first load through getLoadingDate. VideoLoader holds the page number, page size and
 * fetch mode, and it shares loadedCount, allLoaded and videos with the scroll listener, which uses
 * them to decide when to request the next page. Tapping an item opens the player for live items or
 * a reservation detail screen for others. A remind tap schedules an alarm and then offers to copy
 * the event into the system calendar.
 */
package com.zenvolix.financing.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zenvolix.financing.client.activity.ReserveDatilActivity;
import com.zenvolix.financing.client.adapter.LiveAdapter;
import com.zenvolix.financing.client.bean.RoomEvent;
import com.zenvolix.financing.client.bean.Video;
import com.zenvolix.financing.client.controller.CalendarHelper;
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

public class LiveVideoFragment extends BaseFragment {
    private View rootView;
    private PullToRefreshRecyclerView listView;
    private RelativeLayout emptyView;

    private LiveAdapter adapter;
    private VideoLoader loader;
    private CalendarHelper calendarController;
    private BroadcastReceiver loginReceiver;

    /**
     * Item-count threshold (total minus 2) at which the last load-more fired; a new fetch starts
     * only once the list has grown past it, so repeated scroll events at the same bottom do not
     * send duplicate requests. reset() and setFetchType(TYPE_REFRESH) set it back to 0.
     */
    private int loadedCount = 0;
    /**
     * Holds only the most recently fetched page and is replaced on each successful response; the
     * adapter keeps the accumulated list.
     */
    private List<Video> videos = new ArrayList<Video>();
    /**
     * Set once a page comes back shorter than pageSize; it blocks further load-more requests until
     * reset() clears it on the next refresh.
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
                R.layout.fragment_live_video, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must run first because initList dereferences listView.
        findViews();
        initList();

        //初始化日历管理器
        calendarController = CalendarHelper.getInstance();
        // After a login broadcast the list is reloaded, but getLoadingDate fetches only when the
        // adapter is empty, so a login while rows are already shown changes nothing. The receiver
        // is registered on the activity and removed in onDestroy.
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
        // A pull stamps the current time (yyyy-MM-dd HH:mm) as the pull label, then reset()
        // restarts at page 1 in refresh mode, so the response replaces the adapter contents rather
        // than appending.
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
                // Despite its name, this holds the first visible position plus the number of
                // visible children, i.e. one past the last visible row: first visible 15 with 5
                // children gives 20.
                int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()+visibleItemCount;
                // This is >=, not an exact match, so a fast fling that skips the value 38 still
                // loads more.
                if (firstVisibleItem >= totalItemCount-2
                        && totalItemCount > 0
                        && loadedCount < totalItemCount-2) {
                    // Example with 40 items: the trigger is 38, so once the value reaches 38 while
                    // loadedCount is below 38, loadedCount becomes 38 and one fetch is sent.
                    // Further scrolls do nothing until the list grows to 60 and the trigger moves
                    // to 58. loadedCount is updated even when allLoaded is set.
                    loadedCount = totalItemCount-2;
                    if (!allLoaded) {
                        // Load-more mode makes onSuccess append instead of replace; page keeps its
                        // current value because setFetchType rewinds it only for refresh.
                        loader.setFetchType(FetchType.TYEP_LOAD_MORE);
                        loader.fetchPage();
                    }
                }
            }
        });
        adapter.setListener(new LiveAdapter.OnLiveActionListener() {
            @Override
            public void onLiveClick(int position) {
                // The bounds check ignores positions that no longer exist in the adapter's list.
                if (position>=0 && position<adapter.getVideos().size()) {
                    Video video = adapter.getVideos().get(position);
                    // Type 1 opens the player, passing MediaType.Live as an int ordinal extra;
                    // every other type opens the reservation detail screen.
                    if (video.getType() == 1) {
                        Intent intent = new Intent(mContext,
                                PlayerActivity.class);
                        intent.putExtra("video", adapter.getVideos().get(
                                position));
                        intent.putExtra("type", MediaPlayer.MediaType.Live
                                .ordinal());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                ReserveDatilActivity.class);
                        intent.putExtra("video", video);
                        mContext.startActivity(intent);
                    }
                }
            }

            @Override
            public void onRemindClick(int position) {
                if (position>=0 && position<adapter.getVideos().size()) {
                    final Video video = adapter.getVideos().get(position);
                    // The alarm is scheduled before the dialog appears, so it is set whichever
                    // button the user then picks.
                    calendarController.scheduleAlarm(video);
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
                    builder.setConfirmButton("同步", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A return of -1 is treated as failure; otherwise the calendar event
                            // id is stored together with the room id.
                            long eventId = calendarController.insertCalendarEvent(video);
                            if(eventId != -1) {
                                RoomEvent rv = new RoomEvent(eventId,video.getRoomId());
                                mController.saveVideoAndWarn(rv);
                                ToastUtil.showToast(mContext, "同步成功", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showToast(mContext, "同步失敗", Toast.LENGTH_SHORT);
                            }
                            // Rows are rebound after the reminder is saved, whether the calendar
                            // insert succeeded or not.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelButton("暂不同步", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining still saves a RoomEvent, using -1 as the event id, the
                            // same value that marks a failed calendar insert.
                            RoomEvent rv = new RoomEvent(-1l,video.getRoomId());
                            mController.saveVideoAndWarn(rv);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    //弹出确认对话框
                    builder.setMessage("是否同步到系统日历中?");
                    builder.setTitle("提醒设置成功");
                    builder.create().show();
                }
            }
        });
        // The loader must exist before getLoadingDate runs, since a logged-in user with an empty
        // list triggers loader.fetchPage() immediately.
        loader = new VideoLoader();

        getLoadingDate();
    }

    @Override
    protected void getLoadingDate() {
        if (mApplication == null || !mApplication.isLoggedIn()) {
            if (adapter != null) {
                adapter.getVideos().clear();
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        } else {
            if (adapter != null && adapter.getVideos().size() == 0) {
                loader.reset();
                loader.fetchPage();
                showProgressDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebound when the fragment comes back to the foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        if(getActivity() != null) {
            // Pairs with the registerReceiver call in onActivityCreated, which used the same
            // activity.
            getActivity().unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    /**
     * Both views are null-checked because network callbacks can call this before or after the
     * views are bound.
     */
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
         * 1-based number of the next page to request; it is incremented after each non-null
         * response, even an empty one.
         */
        private int page = 1;
        private int pageSize = 20;
        private FetchType fetchType = FetchType.TYPE_REFRESH;

        /**
         * Switching to refresh also rewinds page to 1 and loadedCount to 0; switching to load-more
         * leaves both unchanged.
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
         * Restores every paging field to its starting value, including the fragment-level
         * allLoaded and loadedCount, so the next fetchPage is a page-1 refresh.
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
            map.put("followOnly", String.valueOf(0));
            // The request sends page, pageSize and followOnly=0, and it is tagged "get_video".
            mHttpService.getAllVideos(map, "get_video",
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String url, JSONObject response) {
                            if (response != null) {
                                videos.clear();
                                videos = Video.fromJsonArray(response
                                        .optJSONArray("videos"));
                                // With pageSize 20, a page of 12 sets allLoaded. If the last page
                                // holds exactly 20, allLoaded stays false until one more request
                                // returns 0.
                                if (videos.size() < pageSize) {
                                    allLoaded = true;
                                }
                                // Refresh replaces the adapter list and picks the empty or list
                                // view from the count. Load-more only appends, leaving visibility
                                // as it is.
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
                                // A null response empties the screen only in refresh mode; in
                                // load-more mode the rows already shown are kept.
                                if (loader.getFetchType() == FetchType.TYPE_REFRESH) {
                                    showEmpty();
                                }
                            }
                            // Runs on every success path, so the progress dialog and the pull
                            // indicator are always cleared.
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
     * Chooses whether a response replaces (TYPE_REFRESH) or extends (TYEP_LOAD_MORE) the adapter
     * list.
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
