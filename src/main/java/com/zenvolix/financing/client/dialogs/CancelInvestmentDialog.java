/*
 * Builds a cancel-appointment confirmation dialog with three controls: a close icon, a continue
 * button and a cancel-appointment button. The builder inflates the layout in build, keeps the
 * created dialog in a field, and attaches click handlers that read that field and the optional
 * listener when tapped. Only the cancel-appointment button reports back, through
 * OnCancelAppointmentListener, and it does so after the dialog is dismissed.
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
 * Description:取消预约确认dialog
 */
public class CancelInvestmentDialog extends Dialog {
    public CancelInvestmentDialog(android.content.Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
    }


    public static class CancelInvestmentDialogBuilder {
        /**
         * Click handlers read this builder field when tapped rather than a captured local. A later
         * build call therefore redirects them to the newest dialog.
         */
        private CancelInvestmentDialog dialog;
        private ImageView closeIcon;

        private Context context;
        private OnCancelAppointmentListener listener;

        public void setListener(OnCancelAppointmentListener listener) {
            this.listener = listener;
        }

        public CancelInvestmentDialogBuilder(Context context) {
            this.context = context;
        }

        private View view;

        public CancelInvestmentDialog build() {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_cancle_investment, null);
            dialog = new CancelInvestmentDialog(context,
                    R.style.ManagerOederDialog);
            dialog.setContentView(view);
            closeIcon = (ImageView) view.findViewById(R.id.icon_finsh);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null and isShowing guard makes a tap harmless once the dialog has
                    // already gone.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // 继续购买
            TextView contineBtn = (TextView)view.findViewById(R.id.continue_purches);
            // The continue button behaves exactly like the close icon: it only dismisses and
            // notifies nobody.
            contineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // 取消预约Btn
            TextView cancelBtn = (TextView)view.findViewById(R.id.cancel_appointment);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before notifying, so the listener runs with the dialog already
                    // closed. With no listener set, the button only closes the dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onCancelAppointment();
                    }
                }
            });
            return dialog;
        }

        /**
         * This interface is nested in the builder, so callers refer to it as
         * CancelInvestmentDialogBuilder.OnCancelAppointmentListener.
         */
        public interface OnCancelAppointmentListener {
            void onCancelAppointment();
        }

    }


}
