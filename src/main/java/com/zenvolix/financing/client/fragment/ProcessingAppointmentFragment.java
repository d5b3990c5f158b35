/*
 * Shows a paged, pull-to-refresh list of the user's investment appointments, with an empty-state
 * view, and opens a detail screen when an item is tapped. The inner InvestmentLoader keeps the
 * paging state and sends each page request. Its callback either replaces the adapter's contents
 * (refresh) or appends to them (load more), then rebuilds date headers. Loads start from four
 * places: the first load in initList, a pull-to-refresh, scrolling near the end, and a local
 * "manager_order" broadcast. The loader and the scroll listener both read and write
 * lastLoadedCount and the loader's noMoreData flag.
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
import com.zenvolix.financing.client.activity.AppIntmentDatilActivity;
import com.zenvolix.financing.client.adapter.InvestmentRecordAdapter;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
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

public class ProcessingAppointmentFragment extends BaseFragment {

    /**
     * TYPE_REFRESH makes the next response replace the adapter's list; TYEP_LOAD_MORE makes it
     * append.
     */
    private enum FetchType {
        TYPE_REFRESH, TYEP_LOAD_MORE
    }

    private View rootView;
    private FinancingHttpClient apiClient;

    private PullToRefreshRecyclerView refreshView;
    private LinearLayout emptyView;

    private InvestmentRecordAdapter adapter;
    private List<Investment> investments = new ArrayList<Investment>();
    /**
     * Holds the item count at which the last scroll-triggered load began, so the same count cannot
     * trigger a second request; refresh paths set it back to 0.
     */
    private int lastLoadedCount = 0;

    private InvestmentLoader loader;
    private BroadcastReceiver refreshReceiver;
    private int category = 0;


    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_processing_fragment, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initList();
        // Removes a receiver left from an earlier run of this method, so only one receiver stays
        // registered.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast reloads from page 1 and clears noMoreData, so scroll loading works
                // again after the refresh.
                loader.setFetchType(FetchType.TYPE_REFRESH);
                loader.setNoMoreData(false);
                loader.loadPage();
            }
        };

        IntentFilter filter = new IntentFilter("manager_order");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception thrown while unregistering is swallowed, so super.onDestroy still
            // runs.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void refresh() {
        // The loader exists only after onActivityCreated has run initList; earlier calls do
        // nothing.
        if (loader != null) {
            showProgressDialog();
            loader.reset();
            loader.loadPage();
        }
    }

    class InvestmentLoader {
        private boolean noMoreData = false;
        private int page = 1;
        private int pageSize = 20;
        private FetchType fetchType = FetchType.TYPE_REFRESH;

        /**
         * Only TYPE_REFRESH rewinds paging; switching to load more keeps the current page counter.
         */
        public void setFetchType(FetchType fetchType) {
            this.fetchType = fetchType;
            if (fetchType == FetchType.TYPE_REFRESH) {
                page = 1;
                lastLoadedCount = 0;
            }
        }

        public FetchType getFetchType() {
            return fetchType;
        }

        public void setNoMoreData(boolean noMoreData) {
            this.noMoreData = noMoreData;
        }

        public void reset() {
            page = 1;
            pageSize = 20;
            fetchType = FetchType.TYPE_REFRESH;
            noMoreData = false;
            lastLoadedCount = 0;
        }

        public void loadPage() {
            Map<String, String> args = new HashMap<String, String>();
            // Post-increment sends the current page and advances the counter. After a reset, the
            // first call requests page 1 and leaves page at 2, so the next load-more asks for page
            // 2.
            args.put("page", String.valueOf(page++));
            args.put("pageSize", String.valueOf(pageSize));

            // categories 1 and 2 are swapped for the request
            if (category == 2) {
                args.put("category", String.valueOf(1));
            } else if (category == 1) {
                args.put("category", String.valueOf(2));
            } else {
                args.put("category", String.valueOf(category));
            }

            apiClient.getInvestListByType(args, new ApiClient.ApiCallback() {

                @Override
                public void onSuccess(String url, JSONObject response) {
                    if (JsonResponses.isSuccess(response)) {
                        JSONObject data = JsonResponses.getData(response);
                        if (data != null) {
                            JSONArray array = data.optJSONArray("investments");
                            if (array != null) {
                                int len = array.length();
                                // A short page marks the end of the data. For example, 12 items
                                // against a pageSize of 20 sets noMoreData, and the scroll
                                // listener stops requesting pages.
                                if (len < pageSize) {
                                    loader.setNoMoreData(true);
                                }

                                // The shared investments list is reused as a buffer and holds only
                                // the page just received.
                                investments.clear();
                                for (int i = 0; i < len; i++) {
                                    Investment investment = new Investment();
                                    investment.initFromJson(array.optJSONObject(i));
                                    investments.add(investment);
                                }
                                // The fetch type is read when the response arrives, not when the
                                // request was sent.
                                if (loader.getFetchType() == FetchType.TYPE_REFRESH) {
                                    adapter.setInvestments(investments);
                                    if (investments.size() == 0) {
                                        showEmptyView();
                                    } else {
                                        hideEmptyView();
                                    }
                                } else {
                                    adapter.addInvestments(investments);
                                }
                                // Headers are recomputed over the adapter's whole list after every
                                // change.
                                adapter.computeDateHeaders();
                                adapter.notifyDataSetChanged();
                            }
                            refreshView.onRefreshComplete();
                        }
                    }
                    // The progress dialog is closed after every success callback, including ones
                    // with a failed status or no data.
                    closeProgressDialog();
                }

                @Override
                public void onError(String url, VolleyError error) {
                    refreshView.onRefreshComplete();
                    closeProgressDialog();
                    Toast.makeText(
                            mContext,
                            ResponseParser.getVolleyErrorMessage(mContext, error),
                            Toast.LENGTH_LONG)
                            .show();
                }

                @Override
                public String[] getErrorArgs(String url, ApiErrorInfo errorInfo) {
                    // Server-reported errors end the refresh animation and the dialog here. The
                    // empty array means no arguments are supplied for the error message.
                    refreshView.onRefreshComplete();
                    closeProgressDialog();
                    return new String[0];
                }
            });

        }
    }

    private void initViews() {
        refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.ointent_process_list);
        emptyView = (LinearLayout) rootView.findViewById(R.id.no_data_layout);
    }

    private void initList() {
        loader = new InvestmentLoader();
        apiClient = FinancingHttpClient.getInstance();

        adapter = new InvestmentRecordAdapter(getActivity());

        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        refreshView.getRefreshableView().setLayoutManager(lm);
        refreshView.getRefreshableView().setAdapter(adapter);


        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String currentTime = format.format(date);
                refreshView.getLoadingLayoutProxy().setPullLabel(currentTime);
                // A pull always restarts at page 1 in refresh mode.
                loader.reset();
                loader.loadPage();
            }
        });

        refreshView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItemPosition = recyclerView.getChildCount();
                int countItemNum = recyclerView.getLayoutManager().getItemCount();
                // The visible child count plus the first visible position gives roughly one past
                // the last visible item. With 20 items, first visible position 15 and 4 children,
                // this is 19, which is at least 20 - 2, and lastLoadedCount 0 is below 20. So
                // lastLoadedCount becomes 20 and page 2 is requested.
                int curLoadedCount = lastItemPosition + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // load the next page shortly before the end of the list is reached
                if (curLoadedCount >= countItemNum - 2 && countItemNum > 0 && lastLoadedCount < countItemNum) {
                    lastLoadedCount = countItemNum;
                    if (!loader.noMoreData) {
                        loader.setFetchType(FetchType.TYEP_LOAD_MORE);
                        loader.loadPage();
                    }
                }
            }
        });

        adapter.setClickListener(new InvestmentRecordAdapter.InvestmentClickListener() {
            @Override
            public void onInvestmentClick(int position) {
                // The bounds check guards against a click position that is past the adapter's
                // current list.
                if (position < adapter.getInvestments().size()) {
                    final Investment investment = adapter.getInvestments().get(position);
                    Intent intent = new Intent();
                    intent.setClass(mContext, AppIntmentDatilActivity.class);
                    intent.putExtra("investment", investment);
                    // Starting through the host activity sends the result with request code 1001
                    // to the activity, not to this fragment.
                    getActivity().startActivityForResult(intent, 1001);
                }
            }
        });

        // The category must be read before the first loadPage, because loadPage maps it into the
        // request.
        category = getActivity().getIntent().getIntExtra("category", 0);
        loader.setFetchType(FetchType.TYPE_REFRESH);
        loader.loadPage();
        // The dialog is closed by whichever callback handles this first response.
        showProgressDialog();
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }
}
