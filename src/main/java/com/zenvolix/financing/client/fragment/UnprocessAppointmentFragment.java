/*
 * Shows the user's unprocessed appointments in a pull-to-refresh list, paged by the inner
 * AppointmentLoader. Each request sends type 0, the id of the adapter's last appointment as
 * sinceLastId (0 when the adapter is empty) and pageSize; the reply either replaces the adapter's
 * list on a refresh or is appended on a load-more. The first load, pull-to-refresh and a
 * "manager_order" local broadcast all start from an empty adapter, so paging restarts; scrolling
 * near the end loads more until a short page sets noMoreData. Each row can send a reminder, gated
 * by AppointmentReminder, or cancel the appointment, which removes the row on success.
 */
package com.zenvolix.financing.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.AppointmentAdapter2;
import com.zenvolix.financing.client.bean.Appointment;
import com.zenvolix.financing.client.controller.AppointmentReminder;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnprocessAppointmentFragment extends BaseFragment {

    private LinearLayout emptyLayout;
    private PullToRefreshRecyclerView appointmentList;
    private AppointmentAdapter2 adapter;

    private BroadcastReceiver refreshReceiver;
    private List<Appointment> appointments = new ArrayList<>();
    /**
     * Item count at which the last load-more fired; the scroll listener and the loader share it,
     * and a refresh resets it to 0 so load-more can fire again.
     */
    private int lastLoadedCount = 0;

    private AppointmentLoader loader;
    protected FinancingHttpClient apiService;
    private AppointmentReminder controller;

    private View rootView;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unprocess_appointment, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, since initViews needs getView(); initList also starts the first
        // request.
        initViews();
        initList();
        // Any earlier receiver is unregistered first, so running this again does not leave two
        // receivers reloading the list.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A "manager_order" local broadcast reloads the list. The adapter is cleared first
                // so sinceLastId goes out as 0 and the first page is fetched again.
                if (adapter != null) {
                    adapter.getAppointments().clear();
                }
                loader.setFetchType(FetchType.TYPE_REFRESH);
                loader.requestAppointments();
            }
        };
        // Registered with LocalBroadcastManager, so only in-process broadcasts with this action
        // reach it; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("manager_order");
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(refreshReceiver, filter);
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        appointmentList = (PullToRefreshRecyclerView) getView().findViewById(R.id.ointent_record_list);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.no_data_layout);
    }

    private void initList() {
        // The controller, apiService and loader are created before the listeners and the first
        // request, which all use them.
        controller = new AppointmentReminder();
        apiService = FinancingHttpClient.getInstance();
        loader = new AppointmentLoader();
        adapter = new AppointmentAdapter2(getActivity());
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        appointmentList.getRefreshableView().setLayoutManager(layoutManager);
        appointmentList.getRefreshableView().setAdapter(adapter);
        appointmentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull label is replaced with the current time in yyyy-MM-dd HH:mm form.
                Date now = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateStr = simpleDateFormat.format(now);
                refreshView.getLoadingLayoutProxy().setPullLabel(dateStr);

                // Clearing the adapter makes the next sinceLastId 0, and reset sets the refresh
                // type and clears noMoreData and lastLoadedCount, so the reply replaces the list.
                if (adapter != null) {
                    adapter.getAppointments().clear();
                }

                loader.reset();
                showProgressDialog();
                loader.requestAppointments();
            }
        });

        appointmentList.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // First visible position plus attached children gives the position just past the
                // last visible row; for example first 15, 6 children, total 22 gives 21 >= 20 with
                // lastLoadedCount 0 < 20, so load-more fires and the threshold becomes 20.
                int lastVisibleItem = visibleItemCount + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // 加载更多
                if (lastVisibleItem >= totalItemCount - 2 && totalItemCount > 0 && lastLoadedCount < totalItemCount - 2) {
                    // The threshold moves before noMoreData is checked, so further scrolling at
                    // the same list size never re-triggers, even when no data is left.
                    lastLoadedCount = totalItemCount - 2;
                    if (!loader.getNoMoreData()) {
                        loader.setFetchType(FetchType.TYEP_LOAD_MORE);
                        loader.requestAppointments();
                    }
                }
            }
        });

        // The adapter is new and empty here, so this first request sends sinceLastId 0.
        loader.setFetchType(FetchType.TYPE_REFRESH);
        showProgressDialog();
        loader.requestAppointments();

        adapter.setListener(new AppointmentAdapter2.AppointmentActionListener() {

            @Override
            public void onRemindClick(int position) {
                // The id is read from the adapter at click time, so it matches the row that is
                // shown.
                final int appointmentId = adapter.getAppointments().get(position).getId();
                // State 0 sends the reminder request, states 1 and 2 only show a message, and any
                // other value does nothing.
                switch (controller.checkReminderState(appointmentId)) {
                    case 0:
                        Map<String, String> params = new HashMap<>();
                        params.put("appointmentId", String.valueOf(appointmentId));
                        apiService.getNotifyAppointments(params, new ApiCallback() {
                            @Override
                            public void onSuccess(String tag, JSONObject response) {
                                if (JsonResponses.isSuccess(response)) {
                                    // Only a successful reply records the reminder through
                                    // recordReminder.
                                    controller.recordReminder(appointmentId);
                                    Toast.makeText(mContext, "提醒发送成功，理财经理会尽快联系您，请耐心等待", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, "提醒发送失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(String tag, VolleyError error) {
                                Toast.makeText(mContext, "提醒发送失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public String[] getErrorArgs(String tag, ApiErrorInfo info) {
                                return new String[0];
                            }
                        });
                        break;
                    case 2:
                        Toast.makeText(mContext, "您提醒次数过多啦，请耐心等待理财经理受理", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(mContext, "操作过于频繁，请耐心等待", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onDeleteClick(final int position) {
                // The dialog stays up until the cancel request ends; onSuccess and onError both
                // close it.
                showProgressDialog();
                Map<String, String> map = new HashMap<>();
                map.put("appointmentId", String.valueOf(adapter.getAppointments().get(position).getId()));
                apiService.cancelAppointment(map, new ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response)) {
                            Toast.makeText(mContext, "订单已取消", Toast.LENGTH_SHORT).show();
                            // The position was captured at click time; after the row is removed,
                            // the range change makes later rows rebind with their new positions.
                            adapter.getAppointments().remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, adapter.getItemCount());

                            // Removing the last row shows the empty view.
                            if (adapter.getAppointments().size() < 1) {
                                showEmptyView();
                            }
                        } else {
                            Toast.makeText(mContext, "取消订单失败", Toast.LENGTH_SHORT).show();
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        Toast.makeText(mContext, "取消订单失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo info) {
                        // This shows the failure message and returns no error arguments.
                        Toast.makeText(mContext, "取消订单失败", Toast.LENGTH_SHORT).show();
                        return new String[0];
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is swallowed, so super.onDestroy still runs and
        // dismisses the dialog.
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Decides whether a reply replaces the adapter's list or is appended to it.
     */
    private enum FetchType {
        TYPE_REFRESH,
        TYEP_LOAD_MORE
    }

    class AppointmentLoader {

        private FetchType fetchType = FetchType.TYPE_REFRESH;

        private boolean noMoreData = false;
        /**
         * pageSize is both the requested page size and the short-page threshold that ends paging.
         */
        private int pageSize = 20;
        private int page = 1;

        /**
         * Choosing a refresh clears noMoreData and lastLoadedCount but not the adapter; callers
         * clear it themselves before requesting.
         */
        public void setFetchType(FetchType fetchType) {
            this.fetchType = fetchType;
            if (this.fetchType == FetchType.TYPE_REFRESH) {
                noMoreData = false;
                lastLoadedCount = 0;
            }
        }

        public boolean getNoMoreData() {
            return noMoreData;
        }

        public void setNoMoreData(boolean noMoreData) {
            this.noMoreData = noMoreData;
        }

        public FetchType getFetchType() {
            return fetchType;
        }

        /**
         * Restores the start-of-list state that pull-to-refresh needs: page 1, page size 20,
         * refresh type, paging enabled.
         */
        public void reset() {
            this.page = 1;
            lastLoadedCount = 0;
            this.fetchType = FetchType.TYPE_REFRESH;
            this.noMoreData = false;
            this.pageSize = 20;
        }

        private void requestAppointments() {
            Map<String, String> map = new HashMap<>();
            map.put("type", String.valueOf(0));
            // sinceLastId is a cursor: with 20 rows whose last id is 105, the request asks for
            // rows after 105.
            if (adapter != null && adapter.getAppointments().size() == 0) {
                map.put("sinceLastId", String.valueOf(0));
            } else {
                map.put("sinceLastId", String.valueOf(adapter.getAppointments().get(adapter.getAppointments().size() - 1).getId()));
            }
            map.put("pageSize", String.valueOf(pageSize));
            apiService.getAllAppointments(map, new ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    if (JsonResponses.getData(response) != null) {
                        JSONArray jsonArray = JsonResponses.getData(response).optJSONArray("appointments");
                        if (jsonArray != null) {
                            int count = jsonArray.length();
                            Log.i("Test", "onRequestSuccess: size--->" + count);
                            // A page shorter than pageSize ends paging; for example 7 items set
                            // noMoreData, while exactly 20 leave it false, so one more request may
                            // return nothing.
                            if (count < pageSize) {
                                loader.setNoMoreData(true);
                            }
                            // The shared field is cleared and refilled for each reply before it is
                            // passed to the adapter.
                            appointments.clear();
                            for (int i = 0; i < count; i++) {
                                Appointment appointment = new Appointment();
                                appointment.InitByJson(jsonArray.optJSONObject(i));
                                appointments.add(appointment);
                            }
                            // The type is read when the reply arrives, so a setFetchType call made
                            // in between decides whether rows are replaced or appended.
                            if (loader.getFetchType() == FetchType.TYPE_REFRESH) {
                                adapter.setAppointments(appointments);
                                if (appointments.size() == 0) {
                                    showEmptyView();
                                } else {
                                    hideEmptyView();
                                }
                            } else {
                                adapter.addAppointments(appointments);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // The pull indicator is reset only when the reply has data; the dialog
                        // closes either way.
                        appointmentList.onRefreshComplete();
                    }
                    closeProgressDialog();
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    appointmentList.onRefreshComplete();
                    // The message text comes from ResponseParser for the Volley error.
                    Toast.makeText(mContext, ResponseParser.getVolleyErrorMessage(mContext, error), Toast.LENGTH_LONG).show();
                    closeProgressDialog();
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo info) {
                    // Ends the pull indicator and closes the dialog, and returns no error
                    // arguments.
                    appointmentList.onRefreshComplete();
                    closeProgressDialog();
                    return new String[0];
                }
            });
        }
    }
}
