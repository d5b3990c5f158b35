/*
 * Builds a dialog that shows a financial product's rate, minimum amount and period, and shares
 * that product with one chat user when confirmed. ShareDialogBuilder holds the context, product,
 * target user and an optional ShareActionListener. build() inflates the layout, sets the window to
 * 90% of the display width and wires the cancel and share buttons. It then fills three title/value
 * rows according to the product's category. The share click sends an optional text message and
 * then the product through ChatMessageManager. Results reach the listener through asynchronous
 * callbacks that can arrive after the dialog is dismissed.
 */
package com.zenvolix.financing.client.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.service.InstantMessagingService;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.client.utils.ToastUtil;

public class ShareProductDialog2 extends Dialog {
    public ShareProductDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class ShareDialogBuilder {
        private Context context;
        private ProductInterface product;
        private User user;
        private ShareActionListener listener;
        private Controller controller;

        /**
         * The type argument is not stored. The builder keeps only context, product and user, and
         * fetches the Controller singleton once for the bank lookup in build().
         */
        public ShareDialogBuilder(Context context, ProductInterface.ProductType type, ProductInterface product, User user){
            this.context= context;
            this.product= product;
            this.user= user;
            controller = Controller.getInstance();
        }

        /**
         * The click handlers read this field when clicked rather than when built, so a listener
         * set after build() is still used.
         */
        public void setListener(ShareActionListener listener){
            this.listener = listener;
        }

        /**
         * Each call creates a new dialog and view tree from the same builder state. It requires
         * product to be a FinancesProduct with a non-null bank id.
         */
        public ShareProductDialog2 build(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theame
            View layout = inflater.inflate(R.layout.dialog_share_product, null);
            final ShareProductDialog2 dialog = new ShareProductDialog2(context,
                    R.style.uidialogwhitestyle);
            dialog.setContentView(layout);
            // Only the width is changed and the height keeps the theme's value. For example, a
            // 1080 px wide display gives a dialog width of 972.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            Point size = new Point();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
            layoutParams.width = (int)(size.x * 0.9);
            dialog.getWindow().setAttributes(layoutParams);
            final EditText text = (EditText) layout.findViewById(R.id.message);
            final Button btCancel = (Button) layout.findViewById(R.id.button_cancel);
            final Button btShare = (Button) layout.findViewById(R.id.button_share);

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The text is trimmed, so input of only spaces sends no message, but the
                    // product is still shared below.
                    if(!text.getText().toString().trim().equals("")){
                        // The message path is reported as a success with isMessage=true before the
                        // send is issued; its actual outcome comes later through onMessageResult.
                        if(listener!=null)
                            listener.onShareResult(true, true);

                        // onAudioSaved and onAudioFailed act as the success and failure signals of
                        // this text send, and are forwarded as onMessageResult(true/false).
                        ChatMessageManager.getInstance().sendTextToUser(text.getText().toString().trim(), user,
                                new InstantMessagingService.InstantMessageCallback() {
                                    @Override
                                    public void onAudioSaved() {
                                        if (listener != null)
                                            listener.onMessageResult(true);
                                    }

                                    @Override
                                    public void onAudioFailed() {
                                        if (listener != null)
                                            listener.onMessageResult(false);
                                    }
                                });
                    }

                    // The product is shared on every click whether or not a text message was sent,
                    // and its outcome is reported with isMessage=false.
                    ChatMessageManager.getInstance().shareProduct(product, user, new InstantMessagingService.InstantMessageCallback() {
                        @Override
                        public void onAudioSaved() {
                            // The toast is posted through runOnUiThread so it shows on the UI
                            // thread whatever thread delivers the callback. This needs the
                            // builder's context to be an Activity.
                            if(listener!=null)
                                listener.onShareResult(false,true); // success

                            ((Activity)ShareDialogBuilder.this.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(ShareDialogBuilder.this.context, "分享成功",Toast.LENGTH_SHORT);
                                }
                            });
                        }

                        @Override
                        public void onAudioFailed() {
                            if(listener!=null)
                                listener.onShareResult(false,false);
                        }
                    });
                    // onShareStarted fires once both sends have been issued. The callbacks above
                    // report results independently of this call and of the dismissal.
                    if(listener!=null)
                        listener.onShareStarted();
                    // Dismissing does not cancel the pending sends, so the listener can still be
                    // called after the dialog is gone.
                    dialog.dismiss();
                }
            });


            // Row 1 holds the rate, row 2 the minimum amount and row 3 the period. Each title is
            // overwritten only where a branch below sets it, otherwise the layout's own text
            // stays.
            ImageView ivBankLogo = (ImageView) layout.findViewById(R.id.bank_logo);
            TextView tvProductNameFull = (TextView) layout.findViewById(R.id.product_name);
            TextView priceTitle = (TextView) layout.findViewById(R.id.text_view_title_1);
            TextView timeTitle = (TextView) layout.findViewById(R.id.text_view_title_2);
            TextView periodTitle = (TextView) layout.findViewById(R.id.text_view_title_3);
            TextView priceValue = (TextView) layout.findViewById(R.id.text_view_1);
            TextView timeValue = (TextView) layout.findViewById(R.id.text_view_2);
            TextView periodValue = (TextView) layout.findViewById(R.id.text_view_3);

            // These stay empty when a branch skips them, for example when the expected rate is
            // null or the start money is missing, so that row's value shows blank.
            String productPrice = "";
            String productTime = "";
            String productPeriod = "";


            // The cast throws ClassCastException for any other ProductInterface implementation.
            FinancesProduct p = (FinancesProduct) product;
            // The calculator supplies the full display name for every category and, in the default
            // branch, the period text.
            ProductCalculator calc = new ProductCalculator(context, p);

            // intValue() unboxes the bank id, so a null id throws here before any field is filled.
            controller.queryBankById(context, p.getBankId().intValue());

            // In category 2 the displayed rate comes from the seven-day rate times 100, e.g.
            // 0.0325 becomes 3.25 before formatting. An expected rate of "null", "" or "0" shows
            // the no-fixed-income string instead.
            if (p.getCategory() == 2) {
                if (p.getProductExpectedRate() != null) {
                    if (p.getProductExpectedRate().equals(null) || p.getProductExpectedRate().equals("null") || p.getProductExpectedRate().equals("") || p.getProductExpectedRate().equals("0"))
                        productPrice = context.getString(R.string.str_no_fixed_income);
                    else {
                        productPrice = StringUtils.toDecimalFormat((float) (Double.valueOf(p.getSevenDayRate()) * 100));
                    }
                }
                priceTitle.setText(context.getString(R.string.cmbc_product_rate_text));
                // A missing or "null" start money leaves the amount title as laid out and its
                // value empty.
                if (p.getStartMoney() == null || p.getStartMoney().equals("null")) {

                } else {
                    // The title carries the amount's unit. In this category the value is formatted
                    // without a unit, whereas the other categories use getAmountStrings.
                    timeTitle.setText(context.getString(R.string.product_start_money_text,ProductAmountUtils.getAmountUnits(p.getStartMoney())));
                    productTime = ProductAmountUtils.getAmountNoUnitStrings(p.getStartMoney());
                }

                // The period is the raw invest gap in days, and it must be non-null here. This is
                // the only category that also sets the period title.
                productPeriod = p.getInvestGap().toString();

                periodTitle.setText("产品周期(天)");
            }
            else if (p.getCategory() == 4) {
                // Category 4 uses the same rate rule as category 2, but shows the amount with
                // getAmountStrings and a fixed one-month period text.
                if (p.getProductExpectedRate() != null) {
                    if (p.getProductExpectedRate().equals(null) || p.getProductExpectedRate().equals("null") || p.getProductExpectedRate().equals("") || p.getProductExpectedRate().equals("0"))
                        productPrice = context.getString(R.string.str_no_fixed_income);
                    else {
                        productPrice = StringUtils.toDecimalFormat((float) (Double.valueOf(p.getSevenDayRate()) * 100));
                    }
                }
                if (p.getStartMoney() == null || p.getStartMoney().equals("null")) {
                } else {
                    timeTitle.setText(context.getString(R.string.product_start_money_text,ProductAmountUtils.getAmountUnits(p.getStartMoney())));
                    productTime = ProductAmountUtils.getAmountStrings(p.getStartMoney());
                }
                priceTitle.setText(context.getString(R.string.cmbc_product_rate_text));
                productPeriod = "一个月";
            }
            else if (p.getCategory() == 5) {
                // Category 5 uses the same rate rule but a different rate title, and takes its
                // period from the invest gap.
                if (p.getProductExpectedRate() != null) {
                    if (p.getProductExpectedRate().equals(null) || p.getProductExpectedRate().equals("null") || p.getProductExpectedRate().equals("") || p.getProductExpectedRate().equals("0"))
                        productPrice = context.getString(R.string.str_no_fixed_income);
                    else {
                        productPrice = StringUtils.toDecimalFormat((float) (Double.valueOf(p.getSevenDayRate()) * 100));
                    }
                }
                if (p.getStartMoney() == null || p.getStartMoney().equals("null")) {
                } else {
                    timeTitle.setText(context.getString(R.string.product_start_money_text,ProductAmountUtils.getAmountUnits(p.getStartMoney())));
                    productTime = ProductAmountUtils.getAmountStrings(p.getStartMoney());
                }
                priceTitle.setText(context.getString(R.string.product_gfy_rate_text));
                productPeriod = p.getInvestGap().toString();
            }
            else {
                // Other categories divide the integer expected rate by 100, e.g. 425 becomes 4.25
                // before formatting.
                if(p.getProductExpectedRate()!=null){
                    if (p.getProductExpectedRate().equals(null) || p.getProductExpectedRate().equals("null") || p.getProductExpectedRate().equals("")
                            || p.getProductExpectedRate().equals("0"))
                        productPrice = context.getString(R.string.str_no_fixed_income);
                    else
                        productPrice = StringUtils.toDecimalFormat(Float.valueOf(p.getProductExpectedRate().intValue()) / 100);
                }
                priceTitle.setText(context.getString(R.string.product_rate_text));

                if (p.getStartMoney() == null || p.getStartMoney().equals("null")) {

                } else {
                    timeTitle.setText(context.getString(R.string.product_start_money_text,ProductAmountUtils.getAmountUnits(p.getStartMoney())));
                    productTime = ProductAmountUtils.getAmountStrings(p.getStartMoney());
                }

                // The period falls back to the fixed "不固定" text when the calculator yields no
                // invest-gap text.
                if(!StringUtils.isEmpty(calc.getInvestGapText()))
                    productPeriod = calc.getInvestGapText();
                else
                    productPeriod = "不固定";
            }

            // The values are applied only after the category branch has chosen them, so each
            // TextView is set exactly once.
            priceValue.setText(productPrice);
            timeValue.setText(productTime);
            periodValue.setText(productPeriod);
            tvProductNameFull.setText(calc.getFullDisplayName());
            return dialog;
        }
    }

    /**
     * Callbacks for the share button. onShareStarted runs once per click, and onMessageResult
     * reports the outcome of the text send. onShareResult with isMessage=true marks that a text
     * was queued; with isMessage=false it carries the product share outcome.
     */
    public interface ShareActionListener{
        void onShareStarted();
        void onMessageResult(boolean b);
        void onShareResult(boolean isMessage, boolean b);
    }
}
