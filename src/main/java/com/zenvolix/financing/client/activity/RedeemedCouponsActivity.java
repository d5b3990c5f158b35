/*
 * Shows the user's redeemed-coupon history as a paged list with pull-to-refresh and load-more.
 * onCreate creates a GetPagedFetcher and wires the list, and then each request is made through the
 * fetcher with a new HistoryResponseListener. Refresh resets both the fetcher's page and the local
 * page, while load-more first increments the local page and hands it to the fetcher. The listener
 * reads the fetcher's fetch type when the answer arrives to decide whether to replace or append
 * the adapter's items. For that reason the fetch type and page must be set before requestPage is
 * called. A failed load-more undoes its page step through rollBackLoadMorePage.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.LoadMoreRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.business.product.DividerItemDecoration;
import com.zenvolix.financing.client.fetcher.GetPagedFetcher;
import com.zenvolix.financing.client.fetcher.IDataFetcher;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemedCouponsActivity extends BaseFragmentActivity {
    /**
     * Set to this activity in onCreate and used for inflating rows and building the fetcher.
     */
    private Context context;
    private CommonTitleBar titleBar;
    private LoadMoreRecyclerView recyclerView;
    private CouponAdapter adapter;
    private GetPagedFetcher dataFetcher;
    private LinearLayout noDataLayout;

    /**
     * Scratch list that each successful response clears and refills before its items are copied
     * into the adapter. Because the adapter keeps its own list, clearing this one doesn't empty
     * the screen.
     */
    private List<CouponHistory> coupons = new ArrayList<>();

    /**
     * Page of the most recent load-more request, and 0 after a refresh. onLoadMore increments it
     * before the request, and a failure decrements it again.
     */
    private int page = 0;

    /**
     * Undoes the pre-increment of a load-more whose request failed, so the same page is asked
     * for again next time.
     */
    private void rollBackLoadMorePage() {
        // Only a load-more moves the page, so a failed refresh leaves it alone. The page > 0 check
        // keeps the page from dropping below 0.
        if (dataFetcher.getFetchType() == IDataFetcher.FetchType.TYEP_LOAD_MORE && page > 0) {
            page--;
        }
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_redeemed_coupons);

        context = this;
        // Created before any listener is registered, because the refresh and load-more callbacks
        // and the response listener all read it.
        dataFetcher = new GetPagedFetcher(context);

        titleBar = (CommonTitleBar)findViewById(R.id.common_title_bar);
        titleBar.setTitleText("已兑换");
        titleBar.hideRightButton();

        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataLayout = (LinearLayout)findViewById(R.id.no_data_layout);
        recyclerView = (LoadMoreRecyclerView)findViewById(R.id.coupon_list_rv);

        recyclerView.getRefreshableView().addItemDecoration(new DividerItemDecoration(context,
                1));
        recyclerView.getRefreshableView().setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        adapter = new CouponAdapter();
        // Starting as a refresh makes the first response replace the adapter's contents and update
        // the no-data layout.
        dataFetcher.setFetchType(IDataFetcher.FetchType.TYPE_REFRESH);

        recyclerView.getRefreshableView().setAdapter(adapter);
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String label = sdf.format(new Date());
                refreshView.getLoadingLayoutProxy().setPullLabel(label);

                // Resets the fetcher's page and the local page together, then marks this request
                // as a refresh before sending it, because the response listener reads the type
                // when the answer arrives.
                dataFetcher.resetPage();
                page = 0;
                dataFetcher.setFetchType(IDataFetcher.FetchType.TYPE_REFRESH);
                dataFetcher.requestPage(null, null, new HistoryResponseListener());
            }
        });

        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                dataFetcher.setFetchType(IDataFetcher.FetchType.TYEP_LOAD_MORE);
                // Pre-increment: from page 0 the first load-more asks for page 1, then page 2, and
                // so on. A failure undoes the step.
                dataFetcher.setPage(++page);
                dataFetcher.requestPage(null, null, new HistoryResponseListener());
            }
        });

        // First load. The local page already starts at 0, so only the fetcher is reset here.
        dataFetcher.resetPage();
        dataFetcher.requestPage(null, null, new HistoryResponseListener());
    }

    /**
     * Keeps its own list, filled by replaceCoupons and appendCoupons. Neither of these notifies
     * the RecyclerView, so the caller calls notifyDataSetChanged afterwards.
     */
    private class CouponAdapter extends RecyclerView.Adapter{
        private List<CouponHistory> coupons = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCouponHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createCouponHolder only ever creates CouponViewHolder
            // instances.
            bindCouponHolder((CouponViewHolder)holder, position);
        }

        public void replaceCoupons(List<CouponHistory> coupons){
            this.coupons.clear();
            this.coupons.addAll(coupons);
        }

        public void appendCoupons(List<CouponHistory> coupons){
            this.coupons.addAll(coupons);
        }

        public CouponViewHolder createCouponHolder(ViewGroup parent, int viewType) {
            View couponViewItem = LayoutInflater.from(context)
                    .inflate(R.layout.item_redeemed_coupon, parent, false);

            return new CouponViewHolder(couponViewItem);
        }

        /**
         * Parses the server time with Joda's yyyy-MM-dd HH:mm:ss pattern and splits it into a date
         * text and an hour:minute text. A time in any other format makes parseDateTime throw an
         * IllegalArgumentException.
         */
        public void bindCouponHolder(CouponViewHolder viewHolder, int position) {
            DateTime dateTime = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                    .parseDateTime(coupons.get(position).getTime());
            viewHolder.dateText.setText(dateTime.toString("yyyy-MM-dd"));
            viewHolder.timeText.setText(dateTime.toString("HH:mm"));
            // Grouped with two decimals, for example 1234.5 becomes "1,234.50" and 0.5 becomes
            // "0.50".
            DecimalFormat df = new DecimalFormat(",##0.00");
            viewHolder.amountText.setText(df.format(coupons.get(position).getMoney()));
            viewHolder.sourceText.setText("用于: " + coupons.get(position).getSourceDescrip());
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }

        /**
         * Looks up the four text views once per inflated row, so binding doesn't search the view
         * tree again.
         */
        class CouponViewHolder extends RecyclerView.ViewHolder{
            TextView dateText;
            TextView timeText;
            TextView amountText;
            TextView sourceText;

            public CouponViewHolder(View view){
                super(view);

                dateText = (TextView)view.findViewById(R.id.date_tv);
                timeText = (TextView)view.findViewById(R.id.time_tv);
                amountText = (TextView)view.findViewById(R.id.amount_tv);
                sourceText = (TextView) view.findViewById(R.id.tv_resource);
            }
        }
    }

    /**
     * Handles refresh, load-more and the first load alike, telling them apart only by the
     * fetcher's fetch type at the time the response arrives.
     */
    private class HistoryResponseListener implements ApiClient.ApiCallback{

        @Override
        public void onSuccess(String tag, JSONObject response) {
            // A success response without data or without a history array shows the no-data layout
            // and leaves the adapter unchanged. Only a non-success answer also rolls back a
            // load-more page step.
            if(JsonResponses.isSuccess(response)){
                JSONObject historyObject = JsonResponses.getData(response);
                if(historyObject != null){
                    JSONArray historyArray = historyObject.optJSONArray("history");
                    if(historyArray != null){
                        // Cleared before refilling, so items from an earlier response don't get
                        // copied into the adapter a second time.
                        coupons.clear();
                        for(int i = 0 ;i<historyArray.length();i++){
                            try {
                                // getJSONObject throws for an element that is not an object. That
                                // element is then skipped, and the rest of the array still parses.
                                JSONObject couponHistoryObject = historyArray.getJSONObject(i);
                                if(couponHistoryObject != null){
                                    CouponHistory coupon = new CouponHistory();
                                    // Missing keys get org.json's defaults: 0 for the ints, an
                                    // empty string for the strings, and NaN for money.
                                    coupon.setId(couponHistoryObject.optInt("id"));
                                    coupon.setTime(couponHistoryObject.optString("time"));
                                    coupon.setMoney(couponHistoryObject.optDouble("money"));
                                    coupon.setSourceType(couponHistoryObject.optInt("sourceType"));
                                    coupon.setSourceDescrip(couponHistoryObject.optString("sourceDescrip"));

                                    coupons.add(coupon);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A refresh replaces the items and updates the no-data layout. A load-more
                        // appends and leaves the no-data layout as it is, so an empty next page
                        // changes nothing visible.
                        if(dataFetcher.getFetchType() == IDataFetcher.FetchType.TYPE_REFRESH){
                            adapter.replaceCoupons(coupons);
                            if(adapter.getItemCount() == 0){
                                noDataLayout.setVisibility(View.VISIBLE);
                            }else{
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }else if(dataFetcher.getFetchType() == IDataFetcher.FetchType.TYEP_LOAD_MORE){
                            adapter.appendCoupons(coupons);
                        }

                        adapter.notifyDataSetChanged();
                    }else{
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }else{
                noDataLayout.setVisibility(View.VISIBLE);
                rollBackLoadMorePage();
            }

            // Ends the refresh or load-more indicator on every path through onSuccess.
            recyclerView.onRefreshComplete();
        }

        @Override
        public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
            return null;
        }

        @Override
        public void onError(String tag, VolleyError error) {
            // Network failure: undoes the load-more page step and stops the indicator, and the
            // list stays as it was.
            rollBackLoadMorePage();
            recyclerView.onRefreshComplete();
        }
    }

    /**
     * One row of the history, filled field by field from JSON in HistoryResponseListener. The
     * adapter reads time, money and sourceDescrip from it.
     */
    public class CouponHistory {
        int id;
        String time;
        double money;
        int sourceType;
        String sourceDescrip;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public String getSourceDescrip() {
            return sourceDescrip;
        }

        public void setSourceDescrip(String sourceDescrip) {
            this.sourceDescrip = sourceDescrip;
        }

    }
}
