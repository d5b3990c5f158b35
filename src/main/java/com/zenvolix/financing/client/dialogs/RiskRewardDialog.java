/*
 * Builds a dialog showing one cash coupon: its amount, minimum purchase and expiry date. build
 * inflates the layout, creates the dialog and wires the close icon. It then fills the three texts
 * only when the coupon is non-null.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

public class RiskRewardDialog extends Dialog {
    public RiskRewardDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class RiskRewardBuilder {

        private Context context;
        private TextView numberText, reedBaseText, validText;
        private ImageView closeIcon;
        private CashCoupon coupon;

        public RiskRewardBuilder(Context context) {
            this.context = context;
        }

        public RiskRewardDialog build(CashCoupon coupon) {

            // 获取布局文件的View
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_risk_reward, null);
            final RiskRewardDialog dialog = new RiskRewardDialog(context, R.style.ManagerOederDialog);
            dialog.setContentView(contentView);

            // Stored on the builder, but the texts are filled from the argument within this call
            // only.
            this.coupon = coupon;

            closeIcon = (ImageView) contentView.findViewById(R.id.icon_dimess);
            numberText = (TextView) contentView.findViewById(R.id.cash_coupon_number);
            reedBaseText = (TextView) contentView.findViewById(R.id.cash_coupon_reedbase);
            validText = (TextView) contentView.findViewById(R.id.cash_coupon_valid);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only while the dialog is showing.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            if (coupon != null) {
                numberText.setText(String.valueOf(coupon.getPrice()));
                // Redeem base is divided by 10000.0 before formatting, e.g. 20000 becomes "2.0"
                // for getAmountStrings, and the line is built from inline text rather than a
                // string resource.
                reedBaseText.setText("* 购买金额满" + ProductAmountUtils.getAmountStrings(String.valueOf(coupon.getmRedeemBase() / 10000.0)) + "元可用");
                validText.setText("* 有效期至" + coupon.getValid().toString("yyyy-MM-dd"));
            }

            return dialog;
        }
    }
}
