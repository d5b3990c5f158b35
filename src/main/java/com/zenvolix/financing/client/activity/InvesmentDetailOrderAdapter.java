/*
 * Lists investment orders in a RecyclerView, one row per Investment. setInvestments replaces the
 * adapter's own list with the given entries and redraws every row. onCreateViewHolder inflates the
 * order row, and onBindViewHolder passes the entry at that position to OrderViewHolder, which
 * turns the amounts, coupon values and purchase time into label texts. Each holder is an inner
 * class, so all of them share the adapter's single DecimalFormat.
 */
package com.zenvolix.financing.client.activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Investment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class InvesmentDetailOrderAdapter extends RecyclerView.Adapter {

    /**
     * Holds its own copy of the entries, so later changes to the caller's list show up only after
     * setInvestments is called again.
     */
    private List<Investment> items = new ArrayList<>();
    /**
     * Groups thousands and keeps two decimals; for example, 12345.6 becomes "12,345.60".
     */
    DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");

    public void setInvestments(List<Investment> data) {
        // Clearing happens first, so a null argument fails at addAll with the old rows already
        // removed.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_investment_order, parent, false);
        return new OrderViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Investment investment = items.get(position);
        // The cast holds because onCreateViewHolder creates only OrderViewHolder instances.
        OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
        orderViewHolder.bindInvestment(investment);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.investment_amount)
        TextView mInvestmentAmount;

        @Bind(R.id.cash_coupon_number)
        TextView mCashCouponNumber;

        @Bind(R.id.investment_buy_time)
        TextView mInvestmentBuyTime;

        @Bind(R.id.coupon_earning_number)
        TextView mCouponEarningNumber;

        public OrderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindInvestment(Investment investment) {
            // A zero or negative amount shows the fixed zero text; for example, 1500 shows as
            // "1,500.00" with the currency sign.
            if (investment.getPurchasedAmount()>0)
                mInvestmentAmount.setText(decimalFormat.format(investment.getPurchasedAmount()) + "元");
            else  mInvestmentAmount.setText("0.00元");
            // The coupon value is concatenated without the shared format, so it prints in Java's
            // default number form.
            if (investment.getCashCoupon()>0)
                mCashCouponNumber.setText("红包："+investment.getCashCoupon()+"元");
            else mCashCouponNumber.setText("红包：0元");
            if (investment.getCouponEarning()>0)
                mCouponEarningNumber.setText("平台增收："+decimalFormat.format(investment.getCouponEarning())+"元");
            else mCouponEarningNumber.setText("平台增收：0.00元");
            // Purchase time must be in "yyyy-MM-dd HH:mm:ss" form; it is wrapped in a Joda
            // DateTime only so it can be reprinted as a year-month-day label without the time of
            // day.
            DateTime dateTime = new DateTime(DateParseUtil.parse(investment.getPurchasedTime(), "yyyy-MM-dd HH:mm:ss"));
            mInvestmentBuyTime.setText("交易时间：" + dateTime.toString("yyyy年MM月dd日"));
        }

    }
}
