package com.zenvolix.financing.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;

/**
 * Shows how many increase coupons the user holds, takes the amount to invest and hands it on
 * with the number of coupons that amount uses: one per redeem unit (rounded up), at most the
 * coupons held.
 */
public class CouponDialog extends Dialog {

    public CouponDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        public interface OnCouponListener {
            void onConfirm(String amount, String couponNum);
        }

        private Context context;
        private int count;
        private String url;
        private FinancesProduct product;
        private OnCouponListener onCouponListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setProduct(FinancesProduct product) {
            this.product = product;
            return this;
        }

        public Builder setOnCouponListener(OnCouponListener onCouponListener) {
            this.onCouponListener = onCouponListener;
            return this;
        }

        public CouponDialog create() {
            final CouponDialog dialog = new CouponDialog(context, R.style.uidialogstyle);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_coupon, null);
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.tv_coupon_count)).setText("您有" + count + "张增收券");
            final EditText amountEdit = (EditText) layout.findViewById(R.id.et_coupon_amount);
            ((Button) layout.findViewById(R.id.btn_coupon_confirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String amount = amountEdit.getText().toString().trim();
                    if (amount.isEmpty()) {
                        Toast.makeText(context, "请输入投资金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    double value;
                    try {
                        value = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "请输入投资金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int units = (int) new ProductCalculator(context, product).getRedeemUnits(value);
                    dialog.dismiss();
                    if (onCouponListener != null) {
                        onCouponListener.onConfirm(amount, String.valueOf(Math.min(units, count)));
                    }
                }
            });
            return dialog;
        }
    }
}
