/*
 * Shows a list of cash coupons in a RecyclerView and lets the user pick one that the current
 * balance qualifies for. The caller supplies state through setCoupons, setBalance and
 * setSelectedId, and each of these redraws every row. bindCoupon compares the balance with each
 * coupon's redeem base to choose the available or the unavailable look. Only rows that qualify
 * pass clicks on to the OnCouponClickListener. The adapter never changes selectedId when a row is
 * clicked, so the highlight moves only when setSelectedId is called.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.util.ArrayList;
import java.util.List;

public class CashCouponAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * This list belongs to the adapter and is refilled by setCoupons, so later changes to the
     * caller's list do not reach the rows.
     */
    private List<CashCoupon> coupons = new ArrayList<>();
    private OnCouponClickListener listener;
    /**
     * Id of the coupon drawn with the pressed icon; null or empty means that no coupon is
     * highlighted.
     */
    private String selectedId;
    /**
     * Starts at 0, so until setBalance is called only coupons whose redeem base is 0 or less count
     * as available.
     */
    private double balance;

    public void setOnCouponClickListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public void setBalance(double balance) {
        this.balance = balance;
        notifyDataSetChanged();
    }

    /**
     * Clears the list and copies every element in. A null argument makes addAll throw after the
     * old coupons have already been cleared.
     */
    public void setCoupons(List<CashCoupon> coupons) {
        this.coupons.clear();
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    public CashCouponAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CashCouponViewHolder holder = createCouponViewHolder(parent, viewType);
        return holder;
    }

    /**
     * Inflates the row with attachToRoot set to false, so RecyclerView can attach the row itself.
     */
    public CashCouponViewHolder createCouponViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_cash_coupon, parent, false);
        CashCouponViewHolder holder = new CashCouponViewHolder(itemView);
        return holder;
    }

    public class CashCouponViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.lin1)
        View mLin1;
        @Bind(R.id.select_icon)
        ImageView mSelectIcon;
        @Bind(R.id.price_icon)
        TextView mPrice_icon;
        @Bind(R.id.price)
        TextView mPrice;
        @Bind(R.id.cash_reed_base)
        TextView mCashReedBase;
        @Bind(R.id.cash_vold)
        TextView mCashVold;
        @Bind(R.id.source)
        TextView mSource;
        @Bind(R.id.status)
        TextView mStatus;
        @Bind(R.id.item_content)
        RelativeLayout mItemContent;

        public CashCouponViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CashCouponViewHolder couponHolder = (CashCouponViewHolder) holder;
        bindCoupon(couponHolder, position);
    }

    public void bindCoupon(CashCouponViewHolder holder, int position) {
        final CashCoupon coupon = coupons.get(position);
        holder.mPrice.setText(String.valueOf(coupon.getPrice()));
        // The redeem base is divided by 10000.0 and turned into a string before it is formatted;
        // for example, 50000 becomes "5.0".
        holder.mCashReedBase.setText(context.getString(R.string.cash_coupon_reedbase, ProductAmountUtils.getAmountNoUnitStrings(coupon.getmRedeemBase() / 10000.0 + "")));
        // The coupon's valid value is printed with the yyyy-MM-dd pattern.
        holder.mCashVold.setText(context.getString(R.string.cash_coupon_vold, coupon.getValid().toString("yyyy-MM-dd")));

        // A new listener replaces the old one on every bind of a recycled row. balance is read
        // when the click happens, so a later setBalance changes what a click does even before the
        // row is rebound.
        holder.mItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (balance >= coupon.getmRedeemBase()) {
                        listener.onCouponSelected(coupon);
                    }

                }
            }
        });


        // Equality counts as available; for example, a balance of 100 with a redeem base of 100
        // takes this branch.
        if (balance >= coupon.getmRedeemBase()) {
            if (selectedId != null && !selectedId.isEmpty() && selectedId.equals(coupon.getId())) {
                holder.mSelectIcon.setImageResource(R.drawable.icon_cash_coupon_pressed);
            } else {
                holder.mSelectIcon.setImageResource(R.drawable.icon_cash_coupon_normal);
            }

            holder.mPrice_icon.setTextColor(context.getResources().getColor(R.color.uni_rose));
            holder.mPrice.setTextColor(context.getResources().getColor(R.color.uni_rose));
            holder.mStatus.setText("可用");
            // The source text is cleared when there is no comment, so a recycled row does not keep
            // the previous coupon's source.
            if (coupon.getComment() != null && !coupon.getComment().isEmpty()) {
                holder.mSource.setText("来源：" + coupon.getComment());
            } else {
                holder.mSource.setText("");
            }
            holder.mLin1.setBackgroundResource(R.drawable.bg_rate_view_red);
        } else {
            // Unavailable rows always show the normal icon, even when selectedId matches, and the
            // source line shows the amount the balance must reach.
            holder.mSelectIcon.setImageResource(R.drawable.icon_cash_coupon_normal);
            holder.mPrice_icon.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            holder.mPrice.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            holder.mStatus.setText("不可用");
            holder.mSource.setText("满足" + coupon.getmRedeemBase() + "元可用");
            holder.mLin1.setBackgroundResource(R.drawable.bg_rate_view);
        }
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Called only for coupons whose redeem base the balance meets at click time, and only when a
     * listener has been set.
     */
    public interface OnCouponClickListener {
        void onCouponSelected(CashCoupon coupon);
    }
}
