/*
 * RecyclerView adapter that shows one of two lists, investment records or earning records, chosen
 * by a single adapter-wide mode flag. Callers replace either list through its setter and switch
 * modes with setViewType; each of these triggers a full refresh. The mode drives the item count,
 * every row's view type and so which holder and layout get created. Each holder formats amounts
 * with shared DecimalFormat instances and appends the 元 unit.
 */
package com.zenvolix.financing.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.EarningRecord;
import com.zenvolix.financing.client.bean.Investment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class InvestmentAndRansomNotesAdApter extends RecyclerView.Adapter {

    /**
     * Mode flag: 0 selects investments, any other value selects earning records, so the default of
     * 1 starts on the earning list.
     */
    private int viewType = 1;
    private List<Investment> investments = new ArrayList<>();
    private List<EarningRecord> ransomNotes = new ArrayList<>();
    /**
     * Whole-number pattern with at least two digits, e.g. 5 shows as "05" and 1234.56 as "1235".
     */
    private DecimalFormat amountFormat = new DecimalFormat("00");
    /**
     * Two fixed decimals, e.g. 3.456 shows as "3.46" and 2 as "2.00".
     */
    private DecimalFormat rateFormat = new DecimalFormat("0.00");

    /**
     * The incoming list is copied into the adapter's own list, so later changes to the caller's
     * list do not reach the adapter.
     */
    public void setInvestments(List<Investment> investmentss) {
        investments.clear();
        investments.addAll(investmentss);
        notifyDataSetChanged();
    }

    public void setRansomNotes(List<EarningRecord> ransomNotess) {
        ransomNotes.clear();
        ransomNotes.addAll(ransomNotess);
        notifyDataSetChanged();
    }

    public void setViewType(int type) {
        viewType = type;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // The viewType argument comes from getItemViewType, which is the mode flag itself, so all
        // rows in one pass use the same layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiantian_investment,
                    parent, false);
            viewHolder = new InvestmentViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiantina_ransom,
                    parent, false);
            viewHolder = new RansomNotesViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides which list is read, and getItemCount uses the same mode, so
        // position stays within that list's bounds.
        if (holder instanceof InvestmentViewHolder) {
            Investment investment = investments.get(position);
            ((InvestmentViewHolder) holder).bind(investment);
        } else if (holder instanceof RansomNotesViewHolder) {
            EarningRecord ransomNote = ransomNotes.get(position);
            ((RansomNotesViewHolder) holder).bind(ransomNote);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list for the current mode, e.g. with 3 investments and 5 earning
        // records, mode 0 gives 3 rows and mode 1 gives 5.
        return viewType == 0 ? investments.size() : ransomNotes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same type for every position, so switching modes makes RecyclerView create
        // holders of the other class.
        return viewType;
    }

    class InvestmentViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.amount)
        TextView mAmount;
        @Bind(R.id.cash_coupon)
        TextView mCashCoupon;
        @Bind(R.id.platform_income)
        TextView mPlatformIncome;
        @Bind(R.id.time)
        TextView mTime;

        public InvestmentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        public void bind(Investment investment) {
            // A null investment leaves the row's texts as they were.
            if (investment != null) {
                mAmount.setText(amountFormat.format(investment.getPurchasedAmount()) + "元");
                mCashCoupon.setText(rateFormat.format(investment.getCashCoupon()) + "元");
                mPlatformIncome.setText(rateFormat.format(investment.getCouponEarning()) + "元");
                // Purchase time arrives as "yyyy-MM-dd HH:mm:ss" text and is shown without
                // seconds, e.g. "2020-03-05 14:07:09" becomes "2020年03月05日 14:07".
                DateTime dateTime = new DateTime(DateParseUtil.parse(investment.getPurchasedTime(), "yyyy-MM-dd HH:mm:ss"));
                mTime.setText("交易时间：" + dateTime.toString("yyyy年MM月dd日 HH:mm"));
            }
        }
    }

    class RansomNotesViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.amount)
        TextView mAmount;
        @Bind(R.id.time)
        TextView mTime;
        @Bind(R.id.souces)
        TextView mSouces;

        public RansomNotesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Earning time and source are shown as given, with no parsing; only the amount is
         * reformatted with the whole-number pattern.
         */
        public void bind(EarningRecord earningRecord) {
            mAmount.setText(amountFormat.format(earningRecord.getAmount()) + "元");
            mTime.setText("交易时间：" + earningRecord.getTime());
            mSouces.setText(earningRecord.getSource());
        }
    }
}
