/*
 * Builds a customer-service call prompt whose dialog inherits automatic closing on a
 * login-conflict broadcast from LoginConflictDialog. The builder keeps a phone number that starts
 * at a built-in default. build delegates to createDialog, which inflates the layout, swaps the
 * shown number when a different one was set, and wires the cancel and call buttons.
 * setServicePhoneNumber must run before build for the display to change, while the call handler
 * reads the field at tap time.
 */
package com.zenvolix.financing.client.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

/**
 * Description:拨打客服电话提示框
 */
public class CallServiceDialog extends LoginConflictDialog {
    public CallServiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class CallServiceDialogBuilder{
        private Context context;
        private String servicePhoneNumber = "021-00000000";

        public CallServiceDialogBuilder(Context context) {
            this.context = context;
        }

        public CallServiceDialog build() {
            return createDialog();
        }

        public void setServicePhoneNumber(String servicePhoneNumber) {
            this.servicePhoneNumber = servicePhoneNumber;
        }

        private View view;

        private CallServiceDialog createDialog(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            final CallServiceDialog dialog = new CallServiceDialog(context, R.style.CommonAllCornersWhiteDialog);
            view = inflater.inflate(R.layout.dialog_call_service_prompt, null);
            dialog.setContentView(view);
            // 非默认号码时隐藏默认号码视图，改为显示传入的号码
            if (!"021-00000000".equals(servicePhoneNumber)) {
                view.findViewById(R.id.call_number).setVisibility(View.GONE);
                TextView callTv = (TextView) view.findViewById(R.id.call_tv);
                callTv.setText(servicePhoneNumber);
            }
            TextView cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
            TextView placeCallTv = (TextView) view.findViewById(R.id.place_call_tv);
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            placeCallTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then fires a VIEW intent on a tel: URI through the
                    // builder's context. This opens a dialer with the number filled in rather than
                    // placing the call directly.
                    dialog.dismiss();
                    android.content.Intent intent =
                            new android.content.Intent("android.intent.action.VIEW",
                                    android.net.Uri.parse("tel:" + servicePhoneNumber));
                    context.startActivity(intent);
                }
            });
            return dialog;
        }
    }

}
