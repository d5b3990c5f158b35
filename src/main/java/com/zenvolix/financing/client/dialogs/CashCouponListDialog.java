/*
 * Shows up to three cash coupons as a vertical list in a dialog. The constructor copies at most
 * the first three entries into the dialog's own list. onCreate inflates the layout, attaches a
 * CouponAdapter to the RecyclerView and makes the close icon dismiss the dialog. The adapter reads
 * that copied list for both its item count and its bindings. Each row shows the coupon price, a
 * redeem base divided by 10000 and the valid date, and the divider under the last row is hidden.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.util.ArrayList;
import java.util.List;

public class CashCouponListDialog extends Dialog {

    private RecyclerView recyclerView;
    private ImageView closeIcon;
    /**
     * The dialog's own copy, filled once in the constructor; the adapter reads only this list, so
     * later changes to the caller's list never reach the dialog.
     */
    private List<CashCoupon> coupons = new ArrayList<>();

    private Context context;

    public CashCouponListDialog(Context context, List<CashCoupon> coupons) {
        super(context, R.style.ManagerOederDialog);
        this.context = context;
        // Caps the list at three: for five coupons only indices 0 to 2 are kept, and for two
        // coupons both are kept.
        if (coupons.size() > 3) {
            this.coupons.addAll(coupons.subList(0, 3));
        } else {
            this.coupons.addAll(coupons);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_cash_coupon);
        closeIcon = (ImageView) findViewById(R.id.icon_finsh);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        CouponAdapter couponAdapter = new CouponAdapter();
        recyclerView.setAdapter(couponAdapter);


        // The close icon is the only view wired here to end the dialog.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashCouponListDialog.this.dismiss();
            }
        });

        // Touches outside the window are ignored, so the close icon is the only in-layout way out.
        setCanceledOnTouchOutside(false);
    }


    class CouponViewHolder extends RecyclerView.ViewHolder {

        TextView priceText;
        TextView reedBaseText;
        TextView validText;
        View divider;

        public CouponViewHolder(View itemView) {
            super(itemView);

            priceText = (TextView) itemView.findViewById(R.id.price);
            reedBaseText = (TextView) itemView.findViewById(R.id.cash_reed_base);
            validText = (TextView) itemView.findViewById(R.id.cash_vold);
            divider = itemView.findViewById(R.id.views);
        }
    }

    class CouponAdapter extends RecyclerView.Adapter<CouponViewHolder> {

        @Override
        public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(context).inflate(R.layout.item_cash_coupon_new_user, parent, false);

            CouponViewHolder couponViewHolder = new CouponViewHolder(itemView);
            return couponViewHolder;
        }

        @Override
        public void onBindViewHolder(final CouponViewHolder holder, int position) {

            // Positions outside the copied list and null coupons bind no text, so a recycled row
            // keeps whatever it showed before.
            if (position >= 0 && position < coupons.size()) {   // 如果位置在0和数组个数之间

                CashCoupon coupon = coupons.get(position);
                if (coupon != null) {
                    holder.priceText.setText(String.valueOf(coupon.getPrice()));
                    // Scales the stored base down by 10000 before formatting, e.g. 50000 becomes
                    // 5.0, which is turned into a string and passed to ProductAmountUtils.
                    double redeemBase = coupon.getmRedeemBase() / 10000.0;
                    holder.reedBaseText.setText(context.getString(R.string.cash_coupon_reedbase, ProductAmountUtils.getAmountNoUnitStrings(String.valueOf(redeemBase))));
                    holder.validText.setText(context.getString(R.string.cash_coupon_vold, coupon.getValid().toString("yyyy-MM-dd")));
                }

            }
            // Visibility is set in both branches because holders are recycled; with three coupons
            // only position 2 hides its divider, and a reused holder gets it back elsewhere.
            if (position == coupons.size() - 1) {   // 如果是最后一个，则消除Divider

                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {

            return coupons.size();
        }
    }
}
