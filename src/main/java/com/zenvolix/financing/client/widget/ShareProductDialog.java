/*
 * Shows a product summary with its name, rate and income per ten thousand, plus an optional
 * message box. On share, it sends the product card to a user through ChatMessageManager. Unlike
 * the manager dialog, the typed text and the product card are sent independently on the same
 * click. Each send reports through onSendResult, so the callback can receive one or two results.
 * The dialog is sized to 90% of the screen width and dismissed right after the sends are started.
 */
package com.zenvolix.financing.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.service.InstantMessagingService;

import java.text.DecimalFormat;

/**
 * 类说明：分享产品提示框
 */

public class ShareProductDialog extends Dialog {

    public ShareProductDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 发送后的通知
     */
    public interface ShareCallback {
        void onConfirm(); //立即分享被点击

        void onSendStarted(boolean customMessage, boolean hasMessage); //分享组件已启动，启动时是否有自定义文本消息

        void onSendResult(boolean result); //分享消息发送结果
    }

    public static class Builder {

        private Context context;
        private Controller controller;
        private ShareCallback callback;
        private CurrentDatil product;
        private User user;

        public Builder(Context context, CurrentDatil product, User user) {
            this.context = context;
            this.product = product;
            this.user = user;
            // Controller is taken as a singleton instance at construction time.
            controller = Controller.getInstance();
        }

        public void setCallback(ShareCallback callback) {
            this.callback = callback;
        }

        public ShareProductDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_share_product, null);

            final ShareProductDialog dialog = new ShareProductDialog(context,
                    R.style.uidialogwhitestyle);
            // The content must be set before the window attributes are adjusted below.
            dialog.setContentView(layout);

            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            Point size = new Point();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
            // Same sizing as the manager dialog: for example, a 720-pixel display gives a
            // 648-pixel-wide dialog.
            wl.width = (int) (size.x * 0.9);
            dialog.getWindow().setAttributes(wl);

            final EditText text = (EditText) layout.findViewById(R.id.message);
            Button CancelButton = (Button) layout
                    .findViewById(R.id.button_cancel);
            Button ShareButton = (Button) layout.findViewById(R.id.button_share);
            CancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only non-blank text after trimming starts a text send, and it is started
                    // before the product card. The order in which the two results arrive depends
                    // on ChatMessageManager.
                    if (!text.getText().toString().trim().equals("")){
                        if (callback != null) callback.onSendStarted(true, true);
                        ChatMessageManager.getInstance().sendTextToUser(text.getText().toString().trim(), user, new InstantMessagingService.InstantMessageCallback() {
                            @Override
                            public void onAudioSaved() {
                                if (callback != null) callback.onSendResult(true);
                            }

                            @Override
                            public void onAudioFailed() {
                                if (callback != null) callback.onSendResult(false);
                            }
                        });
                    }
                        // The product card is sent on every share click, whether or not text was
                        // typed.
                        ChatMessageManager.getInstance().shareCurrent(product, user, new InstantMessagingService.InstantMessageCallback() {
                            @Override
                            public void onAudioSaved() {
                                if (callback != null) callback.onSendResult(true);
                            }

                            @Override
                            public void onAudioFailed() {
                                if (callback != null) callback.onSendResult(false);
                            }
                        });

                    // onConfirm follows both send requests, and the dialog is then closed without
                    // waiting for any result.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                    dialog.dismiss();
                }
            });

            TextView productName = (TextView) layout.findViewById(R.id.product_name);
            TextView textViewTitle1 = (TextView) layout.findViewById(R.id.text_view_title_1);
            TextView textViewTitle2 = (TextView) layout.findViewById(R.id.text_view_title_2);
            TextView rateValueView = (TextView) layout.findViewById(R.id.text_view_1);
            TextView incomeValueView = (TextView) layout.findViewById(R.id.text_view_2);
            // The third value column is hidden. The two remaining columns are then given equal
            // weight (3.5 each) below, so they split the row evenly.
            layout.findViewById(R.id.text3_layout).setVisibility(View.GONE);
            LinearLayout text1Layout = (LinearLayout) layout.findViewById(R.id.text1_layout);
            LinearLayout text2Layout = (LinearLayout) layout.findViewById(R.id.text2_layout);
            ((LinearLayout.LayoutParams) text1Layout.getLayoutParams()).weight = 3.5f;
            ((LinearLayout.LayoutParams) text2Layout.getLayoutParams()).weight = 3.5f;
            textViewTitle1.setText(context.getString(R.string.cmbc_product_rate_text));
            textViewTitle2.setText("万份收益(元)");
            // Placeholders remain when a value is 0 or negative. A positive value is formatted to
            // four decimals with DecimalFormat's half-even rounding. For example, a rate of
            // 2.123456 shows as "2.1235", with no percent sign appended.
            rateValueView.setText("0.0000%");
            incomeValueView.setText("0.0000");
            if (product.getAnnualizedProfit() > 0) {
                rateValueView.setText(new DecimalFormat("0.0000").format(product.getAnnualizedProfit()));
            }
            if (product.getFundIncome() > 0) {
                incomeValueView.setText(new DecimalFormat("0.0000").format(product.getFundIncome()));
            }
            productName.setText(product.getTitle());
            return dialog;
        }
    }

}
