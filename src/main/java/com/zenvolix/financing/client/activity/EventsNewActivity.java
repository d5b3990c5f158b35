/*
 * Shows a paged list of events in a pull-to-refresh RecyclerView and opens a tapped event's url in
 * CampaignActivity. The inner EventsFetcher holds the paging state (page, pageSize, fetch type and
 * an end-of-data flag) and sends each request. Its callback replaces the adapter's list on a
 * refresh or appends to it on a load-more, then advances page. Requests start from three places:
 * the first fetch in setupViews, a pull that resets the fetcher, and the scroll listener when the
 * list nears its end. loadedCount, shared by the scroll listener and the fetcher, lets each list
 * length trigger at most one load-more.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.EventAdapter;
import com.zenvolix.financing.client.bean.Banner2;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsNewActivity extends BaseFragmentActivity {

    /**
     * TYPE_REFRESH makes a successful response replace the list and switch between list and empty
     * views; TYEP_LOAD_MORE appends to the list.
     */
    private enum FetchType {
        TYPE_REFRESH, TYEP_LOAD_MORE
    }

    private CommonTitleBar titleBar;
    private PullToRefreshRecyclerView refreshView;
    private LinearLayout noDataLayout;

    private EventsFetcher fetcher;
    private EventAdapter adapter;
    /**
     * The item count minus 2 at the moment the last load-more fired; it is set back to 0 by a
     * refresh or reset.
     */
    private int loadedCount = 0;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_events_new);
        findViews();
        setupViews();
    }

    private void findViews() {
        titleBar = (CommonTitleBar) this.findViewById(R.id.myprofile_commonbar);
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.event_recycler_view);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
    }

    private void setupViews() {
        titleBar.hideRightButton();
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventsNewActivity.this.finish();
            }
        });

        // Both objects exist before the first request, so its callback can reach the adapter.
        fetcher = new EventsFetcher();
        adapter = new EventAdapter(mContext);
        adapter.setListener(new EventAdapter.EventClickListener() {
            @Override
            public void onEventClick(int pos) {
                // pos is checked against the adapter's current list size before indexing. Events
                // with a null or empty url are not opened.
                if (adapter != null && adapter.getEvents().size() > pos) {
                    String url = adapter.getEvents().get(pos).getUrl();
                    if (url != null && !url.isEmpty()) {
                        Intent intent = new Intent(mContext, CampaignActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("is_show_top", true);
                        startActivity(intent);
                    }
                }
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // It must be a LinearLayoutManager, because the scroll listener casts the layout manager
        // to that type.
        refreshView.getRefreshableView().setLayoutManager(mLayoutManager);
        refreshView.getRefreshableView().setAdapter(adapter);

        // The first request goes out for page 1 as a refresh, so its result replaces the list.
        fetcher.setFetchType(FetchType.TYPE_REFRESH);
        fetcher.requestEvents();

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time = dateFormat.format(date);
                refreshView.getLoadingLayoutProxy().setPullLabel(time);
                // reset must come first: it rewinds page to 1 and clears the end flag and
                // loadedCount. The request then asks for the first page and is applied as a
                // refresh.
                fetcher.reset();
                fetcher.requestEvents();
            }
        });

        refreshView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The child count serves as the number of visible rows, and the item count comes
                // from the layout manager.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Now the index just past the last visible row. The trigger fires when this
                // reaches the total minus 2 or any value beyond it, so a fast fling still loads.
                firstVisibleItem = visibleItemCount + firstVisibleItem;
                // load the next page once the list is scrolled near its end
                if (firstVisibleItem >= totalItemCount - 2 && totalItemCount > 0 && loadedCount < totalItemCount - 2) {
                    // Example: with 20 items, first visible 14 and 5 visible, the end index is 19,
                    // which is at least 18, and loadedCount 0 is below 18. loadedCount becomes 18,
                    // and later scrolls at 20 items no longer qualify until a new page adds rows.
                    loadedCount = totalItemCount - 2;
                    // Once a short page has set the flag, no more load-more requests are sent
                    // until a refresh clears it.
                    if (!fetcher.isLoading()) {
                        fetcher.setFetchType(FetchType.TYEP_LOAD_MORE);
                        fetcher.requestEvents();
                    }
                }
            }
        });
    }

    /**
     * 无数据时的状态
     */
    private void showEmptyState() {
        refreshView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    private void showListState() {
        if (refreshView != null && noDataLayout != null) {
            refreshView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    class EventsFetcher {
        /**
         * The shown code sets this true only when a page returns fewer than pageSize items,
         * marking that no more pages remain. reset and setFetchType(TYPE_REFRESH) clear it.
         */
        private boolean loading = false;
        /**
         * The next page to request, starting at 1.
         */
        private int page = 1;
        private FetchType fetchType = FetchType.TYPE_REFRESH;
        private int pageSize = 20;

        public void setFetchType(FetchType fetchType) {
            this.fetchType = fetchType;
            // A refresh clears the end flag and loadedCount but leaves page unchanged; only reset
            // rewinds page.
            if (this.fetchType == FetchType.TYPE_REFRESH) {
                loading = false;
                loadedCount = 0;
            }
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void reset() {
            page = 1;
            loadedCount = 0;
            fetchType = FetchType.TYPE_REFRESH;
            loading = false;
            pageSize = 20;
        }

        private void requestEvents() {
            Map<String, String> params = new HashMap();
            params.put("catagory", "0");
            params.put("page", String.valueOf(page));
            params.put("pageSize", "" + pageSize);
            // The callback reads fetchType when the response arrives, not when the request is
            // sent. A setFetchType call made in between changes how this response is applied.
            mHttpService.getEventList(params, "get_events",
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String tag, JSONObject response) {
                            if (JsonResponses.isSuccess(response)
                                    && JsonResponses.getData(response) != null) {
                                JSONArray jsonArray = JsonResponses.getData(response).optJSONArray("events");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    List<Banner2> events = new ArrayList<>();
                                    // A page shorter than pageSize is taken as the last one, e.g.
                                    // 7 events with pageSize 20 set the flag that stops further
                                    // load-more requests.
                                    if (jsonArray.length() < pageSize)
                                        fetcher.setLoading(true);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Banner2 event = new Banner2();
                                        event.initFromJson(jsonArray.optJSONObject(i));
                                        events.add(event);
                                    }
                                    if (fetchType == FetchType.TYPE_REFRESH) {
                                        if (events.size() > 0)
                                            showListState();
                                        else
                                            showEmptyState();
                                        if (adapter != null)
                                            adapter.setEvents(events);
                                    } else {
                                        if (adapter != null)
                                            adapter.addEvents(events);
                                    }
                                }
                                // page advances after any successful response that has data,
                                // including one whose events array is empty or missing. In that
                                // case the list and empty view stay as they were.
                                page++;
                            } else {
                                // On a non-success response or missing data, a refresh shows the
                                // empty state. A load-more leaves the list and page as they were.
                                if (fetchType == FetchType.TYPE_REFRESH) {
                                    showEmptyState();
                                }
                            }
                            // Each callback path ends the pull indicator and closes the progress
                            // dialog, so a pull never keeps spinning after a reply or an error.
                            refreshView.onRefreshComplete();
                            closeProgressDialog();
                        }

                        @Override
                        public String[] getErrorArgs(String tag, ApiErrorInfo e) {
                            refreshView.onRefreshComplete();
                            closeProgressDialog();
                            ToastUtil.showToast(mContext, e.getMessage(), Toast.LENGTH_SHORT);
                            // The toast shows the error info's message, and the empty array passes
                            // back no extra arguments.
                            return new String[0];
                        }

                        @Override
                        public void onError(String tag, VolleyError e) {
                            refreshView.onRefreshComplete();
                            closeProgressDialog();
                            // Network failures go to the shared error display instead of a toast.
                            Controller.showNetworkError(mContext, e);
                        }
                    });
        }
    }

}
