/*
 * Lists earned coupons in a pull-to-refresh RecyclerView that loads further pages on scroll. Each
 * request sets the fetcher's fetch type first, and CouponListCallback reads that type back to
 * decide whether the parsed page replaces or extends the adapter's items, while pageIndex tracks
 * the fetcher's page number. Parsed entries pass through the shared coupons buffer, which the
 * adapter copies from, and CouponAdapter renders each Coupon's date, time, amount and source.
 * initView must run after the fetcher is created, since it configures the fetcher and issues the
 * first request.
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
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.fetcher.IDataFetcher;
import com.zenvolix.financing.client.fetcher.PostPagedFetcher;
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

/**
 * Description:已赚取理财券列表
 */
public class ObtainedCouponsActivity extends BaseFragmentActivity {

    private Context context;

    private CommonTitleBar titleBar;

    private LoadMoreRecyclerView couponList;
    private CouponAdapter adapter;
    private PostPagedFetcher fetcher;
    private LinearLayout noDataLayout;
    private List<Coupon> coupons = new ArrayList<>();

    /**
     * Page number for load more. It is raised before each request and reset to 0 on refresh; a
     * load more that ends in a network error lowers it again, so that page is requested next time.
     */
    private int pageIndex = 0;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_obtain_coupons);
        // Kept so the fetcher, the list setup and the adapter all use this activity as their
        // context.
        context = this;

        fetcher = new PostPagedFetcher(context);

        initView();
    }

    private void initView() {
        titleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        titleBar.setTitleText("已赚取");

        titleBar.hideRightButton();
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        couponList = (LoadMoreRecyclerView) findViewById(R.id.coupon_list_rv);
        couponList.getRefreshableView().addItemDecoration(new DividerItemDecoration(context, 1));
        couponList.getRefreshableView().setLayoutManager(new LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false));
        adapter = new CouponAdapter();
        // Sets the fetch type before the first request at the end of initView, so that request's
        // result replaces the list and decides the empty-state layout.
        fetcher.setFetchType(IDataFetcher.FetchType.TYPE_REFRESH);
        couponList.getRefreshableView().setAdapter(adapter);

        couponList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date d = new Date();
                // The pull label shows when the last refresh started, as year-month-day
                // hours:minutes.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String upTime = sdf.format(d);
                refreshView.getLoadingLayoutProxy().setPullLabel(upTime);

                // The fetcher's page and pageIndex are reset together, so the two stay in step.
                fetcher.resetPage();
                pageIndex = 0;
                fetcher.setFetchType(IDataFetcher.FetchType.TYPE_REFRESH);
                fetcher.requestPage(null, null, new CouponListCallback());
            }
        });

        couponList.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetcher.setFetchType(IDataFetcher.FetchType.TYEP_LOAD_MORE);
                // Raised before setPage, so the first load more after a refresh requests page 1;
                // if that fails, pageIndex drops back to 0 and the next load more asks for page 1
                // again.
                pageIndex++;
                fetcher.setPage(pageIndex);
                fetcher.requestPage(null, null, new CouponListCallback());
            }
        });

        fetcher.resetPage();
        fetcher.requestPage(null, null, new CouponListCallback());
    }

    /**
     * Parses the "history" array into coupons. A refresh replaces the list and load more appends
     * to it. Every path, including errors, ends with couponList.onRefreshComplete(), so the refresh or loading
     * indicator always stops.
     */
    private class CouponListCallback implements ApiClient.ApiCallback {

        @Override
        public void onSuccess(String tag, JSONObject response) {
            if (JsonResponses.isSuccess(response)) {
                JSONObject data = JsonResponses.getData(response);
                if (data != null) {
                    JSONArray array = data.optJSONArray("history");
                    if (array != null) {
                        // Clears the shared buffer so it holds only this response; the adapter
                        // copies the references into its own list, so items already shown are
                        // unaffected.
                        coupons.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // An entry that isn't a JSON object throws JSONException and is
                            // skipped, and the remaining entries are still parsed.
                            try {
                                JSONObject object = array.getJSONObject(i);
                                if(object!=null){
                                    Coupon coupon = new Coupon();
                                    // Missing keys fall back to the opt defaults: 0 for ints, an
                                    // empty string for strings and NaN for money.
                                    coupon.setId(object.optInt("id"));
                                    coupon.setTime(object.optString("time"));
                                    coupon.setMoney(object.optDouble("money"));
                                    coupon.setSourceType(object.optInt("sourceType"));
                                    coupon.setSourceDescrip(object.optString("sourceDescrip"));
                                    coupons.add(coupon);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The empty-state layout is decided only on refresh; a load more that
                        // returns an empty array appends nothing and leaves the view as it is.
                        if (fetcher.getFetchType() == IDataFetcher.FetchType.TYPE_REFRESH) {
                            adapter.replaceItems(coupons);
                            if (adapter.getItemCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        } else if (fetcher.getFetchType() == IDataFetcher.FetchType.TYEP_LOAD_MORE) {
                            adapter.appendItems(coupons);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A missing history array or data object shows the empty-state layout over
                        // any items already listed, and pageIndex is not stepped back on these
                        // paths.
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                // A non-success response also steps pageIndex back for load more, just as a
                // network error does in onError.
                if (fetcher.getFetchType() == IDataFetcher.FetchType.TYEP_LOAD_MORE) {
                    pageIndex--;
                }
            }
            couponList.onRefreshComplete();
        }

        @Override
        public String[] getErrorArgs(String tag, ApiErrorInfo error) {
            return null;
        }

        @Override
        public void onError(String tag, VolleyError error) {
            // On a network error the list keeps its items, but the empty-state layout is still
            // shown and the error is reported through Controller.
            if (fetcher.getFetchType() == IDataFetcher.FetchType.TYEP_LOAD_MORE) {
                pageIndex--;
            }
            couponList.onRefreshComplete();
            noDataLayout.setVisibility(View.VISIBLE);
            Controller.showNetworkError(ObtainedCouponsActivity.this, error);
        }
    }

    /**
     * Holds its own item list, separate from the activity's buffer; replaceItems swaps the
     * contents and appendItems adds after the last item, and neither notifies the view, so callers
     * must call notifyDataSetChanged afterwards.
     */
    private class CouponAdapter extends RecyclerView.Adapter {

        private List<Coupon> items = new ArrayList<>();

        private void replaceItems(List<Coupon> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        private void appendItems(List<Coupon> items) {
            this.items.addAll(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((CouponViewHolder) viewHolder, i);
        }

        /**
         * Inflates with the parent so the row gets its layout params, but without attaching, since
         * RecyclerView attaches item views itself.
         */
        public CouponViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v;
            v = LayoutInflater.from(context).inflate(R.layout.item_obtained_coupon, parent, false);
            return new CouponViewHolder(v);
        }

        public void bindItem(CouponViewHolder holder, int position) {
            // The time must be in the form year-month-day hours:minutes:seconds; it is split into
            // a date line and an hours:minutes line. A string in any other form makes
            // parseDateTime throw IllegalArgumentException while binding.
            DateTime time =
                    org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(items.get(position).getTime());
            holder.dateText.setText(time.toString("yyyy-MM-dd"));
            holder.timeText.setText(time.toString("HH:mm"));
            // Groups thousands and keeps two fixed decimals: 12345.6 shows as 12,345.60 and 0.5 as
            // 0.50.
            DecimalFormat df = new DecimalFormat(",##0.00");
            holder.amountText.setText(df.format(items.get(position).getMoney()));
            holder.sourceText.setText("来源：" + items.get(position).getSourceDescrip());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the four text views once per inflated row, so bindItem can set them directly
         * each time the row is rebound.
         */
        class CouponViewHolder extends RecyclerView.ViewHolder {
            TextView dateText;
            TextView timeText;
            TextView amountText;
            TextView sourceText;

            public CouponViewHolder(View itemView) {
                super(itemView);
                dateText = (TextView) itemView.findViewById(R.id.date_tv);
                timeText = (TextView) itemView.findViewById(R.id.time_tv);
                amountText = (TextView) itemView.findViewById(R.id.amount_tv);
                sourceText = (TextView) itemView.findViewById(R.id.tv_resource);
            }
        }
    }

    /**
     * Plain holder for one parsed history entry; the adapter reads its time, money and source
     * description.
     */
    public class Coupon{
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
