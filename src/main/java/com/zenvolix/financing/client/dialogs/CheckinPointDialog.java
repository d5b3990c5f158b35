/*
 * Shows a check-in reward dialog with an icon, a point amount, optional extra points and a
 * description. The builder stores the values passed to setRewardInfo, and build reads them once to
 * pick the icon and text sizes and to compose the amount text. setRewardInfo must therefore be
 * called before build; later calls do not change a dialog already built. Both the close icon and
 * the OK text only dismiss, and nothing is reported back to the caller.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

/**
 * Description:签到dialog
 */
public class CheckinPointDialog extends Dialog {
    public CheckinPointDialog(android.content.Context context, int theme) {
        super(context, theme);
    }


    public static class CheckinPointDialogBuilder {

        // 为0时显示普通签到图标和字号，其他值显示另一种签到图标和字号
        private int type;

        // 显示的积分数
        private int amount;

        // 附加积分，不为0时以"amount+extraAmount"形式显示
        private int extraAmount;

        // 描述文字
        private String description;

        private Context context;

        /**
         * If this is never called, the fields keep their defaults: type 0 gives the normal icon,
         * the amount shows "0", and the description is null.
         */
        public void setRewardInfo(int type, int amount, int extraAmount, String description) {
            this.type = type;
            this.amount = amount;
            this.extraAmount = extraAmount;
            this.description = description;
        }

        public CheckinPointDialogBuilder(Context context) {
            this.context = context;
        }

        public CheckinPointDialog build() {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_checkin_point, null);
            final CheckinPointDialog dialog = new CheckinPointDialog(context,
                    R.style.ManagerOederDialog);
            dialog.setContentView(view);
            ImageView closeIcon = (ImageView) view.findViewById(R.id.icon_finsh);
            ImageView iconViews = (ImageView) view.findViewById(R.id.checkin_point_icon);
            TextView amountViews = (TextView) view.findViewById(R.id.checkin_point_reward);
            TextView pointTextViews = (TextView) view.findViewById(R.id.checkin_point_reward1);
            TextView pointTextView2s = (TextView) view.findViewById(R.id.checkin_point_reward2);
            TextView descriptionViews = (TextView) view.findViewById(R.id.checkin_point_description);
            TextView isOkViews = (TextView) view.findViewById(R.id.is_ok);
            // setTextSize(float) uses sp units. Type 0 shows a 32sp amount with 22sp labels. Any
            // other type shows a 21sp amount with 20sp labels, leaving room for the longer
            // "amount+extra" form.
            if (type == 0) {
                iconViews.setImageResource(R.drawable.icon_mine_checkin);
                pointTextViews.setTextSize(22);
                pointTextView2s.setTextSize(22);
                amountViews.setTextSize(32);
            } else {
                iconViews.setImageResource(R.drawable.icon_mine_en_checkin);
                pointTextViews.setTextSize(20);
                pointTextView2s.setTextSize(20);
                amountViews.setTextSize(21);
            }

            // With amount 5 and extra 0 the text is "5". With amount 5 and extra 3 it is "5+3". A
            // negative extra such as -2 is printed as is, giving "5+-2".
            if (extraAmount == 0) {
                amountViews.setText(String.valueOf(amount));
            } else {
                amountViews.setText(String.valueOf(amount) + "+" + String.valueOf(extraAmount));
            }
            // A null description leaves the view showing no text.
            descriptionViews.setText(description);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog local is final and non-null here. The isShowing check only skips
                    // the dismiss when the dialog is already closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            isOkViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }

    }

}
