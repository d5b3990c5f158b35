/*
 * Shows a payment sheet anchored to the bottom of the screen for a taxi order. It holds the
 * driver, the original and payable fare, any platform or fare discount, a choice between two
 * payment methods, and a tappable service phone number. The constructor sets the layout, looks up
 * the views, binds the order and then widens the window; that order matters because the views
 * exist only after setContentView. Tapping confirm dismisses the sheet and passes the chosen
 * payType and the order's pay fee to the PayListener. Tapping the price area opens the charge
 * details screen for the same order.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.TaxiChargeDetailsActivity;
import com.zenvolix.financing.client.bean.Taxi.DetailFeeVos;
import com.zenvolix.financing.client.bean.Taxi.DriverInfoVo;
import com.zenvolix.financing.client.bean.Taxi.TaxiOrder;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;

public class TaxiPaymentDialog extends Dialog {

    private RoundImageView avatarView;
    private TextView driverNameView;
    private TextView expectedPriceView;
    private TextView expectedPriceAltView;
    private TextView actualPriceView;
    private TextView reliefTextView;
    private TextView reliefNumberView;
    private TextView platformExclusiveTextView;
    private TextView platformExclusiveNumberView;
    private ImageView wxPaymentView;
    private ImageView zfbPaymentView;
    private Button payButton;
    private LinearLayout platformExclusiveLayout;
    private LinearLayout priceInfoLayout;
    private LinearLayout reliefTextLayout;
    private TextView taxiTipsView;

    Context context;
    /**
     * May be null, in which case confirm only dismisses the dialog.
     */
    private PayListener listener;
    // 0: WeChat payment, 1: Alipay payment
    private int payType = 1;

    public interface PayListener {
        void pay(int payType, double payFee);
    }

    public TaxiPaymentDialog(Context context, TaxiOrder order, PayListener listener) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_taxi_payment);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.context = context;
        this.listener = listener;

        findViews();
        bindOrder(order);
        configureWindow();
    }

    private void bindOrder(final TaxiOrder taxiOrder) {

        // With a null order no text is set and no click listeners are attached. The views keep
        // their layout defaults and the pay button does nothing.
        if (taxiOrder != null) {
            DriverInfoVo driverInfoVo = taxiOrder.getDriverInfoVo();
            if (driverInfoVo != null) {
                Glide.with(context)
                        .load(driverInfoVo.getAvatar())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(avatarView);
                driverNameView.setText(driverInfoVo.getName() + "车费");
            }
            // Fees on the order are in hundredths. Each one is divided by 100 and formatted with
            // the "0.00" pattern before 元 is added. The same original fare fills both views, and
            // only the first gets a strike-through.
            expectedPriceView.setText(StringUtils.toDoubleFormat1(taxiOrder.getOriginTotalFee() / 100.0, "0.00") + "元");
            expectedPriceAltView.setText(StringUtils.toDoubleFormat1(taxiOrder.getOriginTotalFee() / 100.0, "0.00") + "元");
            expectedPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            actualPriceView.setText(StringUtils.toDoubleFormat1(taxiOrder.getPayFee() / 100.0, "0.00"));

            // The platform row appears only when the order has a detail fee under this key. Its
            // amount is shown negated, in the same hundredths unit divided by 100.
            DetailFeeVos detailFeeVos = taxiOrder.getDetailFeeVos("mslc_discount_fee");
            if (detailFeeVos != null) {
                platformExclusiveLayout.setVisibility(View.VISIBLE);
                double fee = detailFeeVos.getAmount();
                platformExclusiveTextView.setText(detailFeeVos.getChargeDesc());
                platformExclusiveNumberView.setText("-" + StringUtils.toDoubleFormat1(fee / 100.0, "0.00") + "元");
            } else {
                platformExclusiveLayout.setVisibility(View.GONE);
            }

            // discount is the payable share of the original fare, in tenths (折). An original fare
            // of 0 yields 0, which is below 10, so the relief row still shows as 0.0折. A value of
            // 10 or more hides the row.
            double taxiRelief = taxiOrder.getOriginTotalFee() - taxiOrder.getTotalFee();
            double discount = taxiOrder.getOriginTotalFee() > 0
                    ? taxiOrder.getTotalFee() / taxiOrder.getOriginTotalFee() * 10
                    : 0;
            if (discount < 10) {
                reliefTextView.setText(StringUtils.toDoubleFormat1(discount, "0.0") + "折");
                reliefNumberView.setText("-" + StringUtils.toDoubleFormat1(taxiRelief / 100.0, "0.00") + "元");
                reliefTextLayout.setVisibility(View.VISIBLE);
            } else {
                reliefTextLayout.setVisibility(View.GONE);
            }

            // The original fare is struck through only when some reduction row shows. INVISIBLE
            // rather than GONE keeps its space, so the layout does not shift.
            if (platformExclusiveLayout.getVisibility() == View.VISIBLE
                    || reliefTextLayout.getVisibility() == View.VISIBLE) {
                expectedPriceView.setVisibility(View.VISIBLE);
            } else {
                expectedPriceView.setVisibility(View.INVISIBLE);
            }

            updatePaymentChoice();
            wxPaymentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 0;
                    updatePaymentChoice();
                }
            });
            zfbPaymentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType = 1;
                    updatePaymentChoice();
                }
            });
            payButton.setText("确认支付");
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener is called.
                    dismiss();
                    if (listener != null) {
                        // The pay fee is passed in the order's hundredths unit, not as the divided
                        // value shown on screen.
                        listener.pay(payType, taxiOrder.getPayFee());
                    }
                }
            });
            priceInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TaxiChargeDetailsActivity.class);
                    // The whole order is handed to the details screen as an extra.
                    intent.putExtra("TaxiOrder", taxiOrder);
                    context.startActivity(intent);
                }
            });
            String text = context.getString(R.string.taxi_tps_text);
            // The number is appended after the resource text. The span covers only those appended
            // characters, from text.length() to the end.
            SpannableStringBuilder builder = new SpannableStringBuilder(text + "400-555-0100");

            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:400-555-0100"));
                    context.startActivity(intent);
                }

                // Sets only the color and does not call the parent method, so the number is not
                // underlined.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.common_text_color15));
                }
            }, text.length(), text.length() + "400-555-0100".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the ClickableSpan would receive no taps.
            taxiTipsView.setMovementMethod(LinkMovementMethod.getInstance());
            taxiTipsView.setText(builder);
        }
    }

    private void updatePaymentChoice() {
        // Both icons are reset to the unselected image first. Any payType other than 0 then marks
        // the second icon.
        wxPaymentView.setImageResource(R.drawable.icon_cancel_normal);
        zfbPaymentView.setImageResource(R.drawable.icon_cancel_normal);

        if (payType == 0) {
            wxPaymentView.setImageResource(R.drawable.icon_cancel_pressed);
        } else {
            zfbPaymentView.setImageResource(R.drawable.icon_cancel_pressed);
        }
    }

    private void findViews() {
        avatarView = (RoundImageView) findViewById(R.id.driver_icon);
        driverNameView = (TextView) findViewById(R.id.driver_name);
        expectedPriceView = (TextView) findViewById(R.id.expected_price);
        expectedPriceAltView = (TextView) findViewById(R.id.expected_price1);
        actualPriceView = (TextView) findViewById(R.id.actual_price);
        reliefTextView = (TextView) findViewById(R.id.relief_text);
        reliefNumberView = (TextView) findViewById(R.id.relief_number);
        platformExclusiveTextView = (TextView) findViewById(R.id.platfrom_exclusive_text);
        platformExclusiveNumberView = (TextView) findViewById(R.id.platfrom_exclusive_number);
        wxPaymentView = (ImageView) findViewById(R.id.wx_pyment);
        zfbPaymentView = (ImageView) findViewById(R.id.zfb_pyment);
        payButton = (Button) findViewById(R.id.pay_button);
        platformExclusiveLayout = (LinearLayout) findViewById(R.id.platfrom_exclusive_layout);
        priceInfoLayout = (LinearLayout) findViewById(R.id.price_info_layout);
        reliefTextLayout = (LinearLayout) findViewById(R.id.relief_text_layout);
        taxiTipsView = (TextView) findViewById(R.id.taxi_tips);
    }

    private void configureWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full display width at the bottom edge makes the dialog sit as a bottom sheet. This needs
        // the window, which exists only after setContentView.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
