/*
 * Shows one taxi order passed in through the intent: driver photo, name, rating, plate and car,
 * the fee, and a pay button. onCreate binds the views, then populateViews fills them from the
 * order and registers three views with onClick, which routes to charge details, payment or calling
 * the driver. Payment runs from the payment dialog to a server request for Alipay order info, then
 * to AlipayPaymentLauncher, whose result arrives in payHandler. The order field is set once in
 * populateViews and read by every later action.
 */
package com.zenvolix.financing.client.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Taxi.DriverInfoVo;
import com.zenvolix.financing.client.bean.Taxi.TaxiOrder;
import com.zenvolix.financing.client.controller.AlipayPaymentLauncher;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.PayResult;
import com.zenvolix.financing.client.dialogs.PlaceCallDialog;
import com.zenvolix.financing.client.dialogs.TaxiPaymentDialog;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyStorkeDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.driver_icon)
    RoundImageView mDriverIcon;
    @Bind(R.id.call_driver_phone_layout)
    LinearLayout mCallDriverPhoneLayout;
    @Bind(R.id.driver_name)
    TextView mDriverName;
    @Bind(R.id.driver_rating_bar)
    RatingBar mDriverRatingBar;
    @Bind(R.id.driver_level_numb)
    TextView mDriverLevelNumb;
    @Bind(R.id.license_plate)
    TextView mLicensePlate;
    @Bind(R.id.car_name)
    TextView mCarName;
    @Bind(R.id.pay_fee)
    TextView mPayFee;
    @Bind(R.id.price_info_layout)
    LinearLayout mPriceInfoLayout;
    @Bind(R.id.pay_order)
    TextView mPayOrder;

    /**
     * Set from the intent in populateViews; the click handlers can rely on it being non-null,
     * because populateViews returns before registering them when it is null.
     */
    TaxiOrder order;

    /**
     * Both dialog fields are kept so a second tap while a dialog is showing does not open another;
     * a dismissed dialog is replaced by a new instance on the next tap.
     */
    Dialog payDialog;
    PlaceCallDialog callPhoneDialog;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is added; binding needs the inflated layout, and populateViews needs the bound
        // fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_storke_detail);
        ButterKnife.bind(this);
        populateViews();
    }

    private void populateViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order arrives serialized under the key "TaxiOrder", the same key openChargeDetails
        // uses to pass it on; without it the screen closes before any view or click listener is
        // set up.
        order = (TaxiOrder) getIntent().getSerializableExtra("TaxiOrder");
        if (order == null) {
            finish();
            ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        DriverInfoVo driverInfoVo = order.getDriverInfoVo();
        if (driverInfoVo != null) {
            Glide.with(mContext).load(driverInfoVo.getAvatar())
                    .placeholder(R.drawable.default_avatar_shadow).into(mDriverIcon);
            mDriverName.setText(driverInfoVo.getName());
            // Stays at a full five when the level string can't be parsed as a float, for example
            // when it is null or not numeric.
            float level = 5;
            try {
                level = Float.parseFloat(driverInfoVo.getLevel());
            } catch (Exception e) {
            }
            // Step size and star count are set before the rating so the value is placed on a
            // five-star scale in steps of 0.1.
            mDriverRatingBar.setStepSize(0.1f);
            mDriverRatingBar.setNumStars(5);
            mDriverRatingBar.setRating(level);
            mDriverLevelNumb.setText(StringUtils.toDecimalFormat(level, "0.0"));
            mLicensePlate.setText(driverInfoVo.getCard());
            mCarName.setText(driverInfoVo.getColor() + " " + driverInfoVo.getCarType());
        }

        // The pay button appears only when the basic order exists and its status is 5; since
        // fetchAlipayOrder is reached only through this button, it can read the basic order's id
        // without a null check.
        if (order.getBasicOrderVO() != null && order.getBasicOrderVO().getStatus() == 5) {
            mPayOrder.setVisibility(View.VISIBLE);
        } else {
            mPayOrder.setVisibility(View.GONE);
        }

        // The stored fee is divided by 100.0 before formatting with "0.00", so a value of 1234 is
        // shown as 12.34.
        mPayFee.setText(StringUtils.toDoubleFormat1(order.getPayFee() / 100.0, "0.00"));
        mPriceInfoLayout.setOnClickListener(this);
        mPayOrder.setOnClickListener(this);
        mCallDriverPhoneLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.price_info_layout:
                openChargeDetails();
                break;
            case R.id.pay_order:
                showPayDialog();
                break;
            case R.id.call_driver_phone_layout:
                callDriver();
                break;
        }
    }

    private void showPayDialog() {
        // Opens a new payment dialog unless one is already showing; an exception while building or
        // showing it is only printed, so the tap then has no visible effect.
        if (payDialog == null || !payDialog.isShowing()) {
            try {
                payDialog = new TaxiPaymentDialog(mContext, order,
                        new TaxiPaymentDialog.PayListener() {

                            @Override
                            public void pay(int payType, double amount) {
                                fetchAlipayOrder();
                            }
                        });
                payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean isDismiss = false;
                        // Dismisses on back and consumes the key; other keys return false and get
                        // the dialog's normal handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            isDismiss = true;
                        }
                        return isDismiss;
                    }
                });
                payDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchAlipayOrder(){
        // The progress dialog opened here is closed on every callback path: at the end of
        // onSuccess, in getErrorArgs and in onError.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", order.getBasicOrderVO().getOrderId());
        mHttpService.taxiAlipayPay(params, "get_alipay_order_info", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject jData = JsonResponses.getData(response);
                    String orderInfo = "";
                    // Order info is taken only when the data's status is 0; otherwise it stays
                    // empty and nothing is launched, and the progress dialog closes with no
                    // message.
                    if(jData!=null && jData.optInt("status")==0){
                        orderInfo = jData.optString("orderInfo");
                    }

                    if(orderInfo != null && !orderInfo.isEmpty()){
                        // Payment runs outside this activity and reports back through payHandler.
                        new AlipayPaymentLauncher(MyStorkeDetailActivity.this).start2(payHandler, orderInfo, 1);
                    }
                }else {
                    String message = JsonResponses.getMessage(response);
                    if(message != null && !message.isEmpty()){
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext,error);
            }
        });
    }

       /**
        * Created while the activity is constructed on the main thread, so handleMessage runs on
        * that thread and may update views directly; only messages with what equal to 1 are acted
        * on.
        */
       private Handler payHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        payResult.parse();
                        // Only the result status "9000" counts as success; then the pay button is
                        // hidden and RESULT_OK is set for a caller that started this screen for a
                        // result. Any other status only shows a toast and leaves the button
                        // visible, so the user can pay again.
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                            mPayOrder.setVisibility(View.GONE);
                            setResult(RESULT_OK);
                        } else {
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };


    /**
     * 跳转到费用明细页面
     */
    private void openChargeDetails() {
        Intent intent = new Intent(mContext, TaxiChargeDetailsActivity.class);
        intent.putExtra("TaxiOrder", order);
        startActivity(intent);
    }

    private void callDriver() {
        // No order, no driver info, or a null or empty phone number makes the tap do nothing;
        // otherwise a call dialog opens unless one is already showing.
        String number = "";
        if (order != null && order.getDriverInfoVo() != null) {
            number = order.getDriverInfoVo().getPhone();
        }
        if (number == null || number.isEmpty()) {
            return;
        }
        if (callPhoneDialog == null || !callPhoneDialog.isShowing()) {
            callPhoneDialog = new PlaceCallDialog(mContext, number);
            callPhoneDialog.show();
        }
    }
}
