/*
 * Screen where the user picks one reason for cancelling an order and submits it to the server.
 * onCreate sets the layout, and initView reads the order id from the launching intent, closing the
 * screen if none was passed, then makes this activity the click handler for seven reason rows and
 * two buttons. onClick maps each row to a numeric code and hands it to selectCancelCode, which
 * keeps cancelCode, cancelReason and the icon states in step. The cancel button calls submitCancel
 * only while a code is chosen, and the request tag used there is reused by onDestroy to drop the
 * request if it is still pending.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelStorkeActivity extends BaseFragmentActivity implements View
        .OnClickListener {

    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.cancel_code1_icon)
    ImageView mCancaleCodeIcon1;
    @Bind(R.id.cancel_code2_icon)
    ImageView mCancaleCodeIcon2;
    @Bind(R.id.cancel_code3_icon)
    ImageView mCancaleCodeIcon3;
    @Bind(R.id.cancel_code4_icon)
    ImageView mCancaleCodeIcon4;
    @Bind(R.id.cancel_code5_icon)
    ImageView mCancaleCodeIcon5;
    @Bind(R.id.cancel_code6_icon)
    ImageView mCancaleCodeIcon6;
    @Bind(R.id.cancel_code7_icon)
    ImageView mCancaleCodeIcon7;
    @Bind(R.id.no_cancle_button)
    TextView mNoCancleButton;
    @Bind(R.id.cancle_button)
    TextView mCancleButton;

    /**
     * Selected reason code: 0 means none, otherwise one of 1 to 6 or 8; onClick checks it before
     * submitting.
     */
    private int cancelCode = 0;
    private String orderId;
    /**
     * Text sent along with cancelCode; it is set only when a code is picked and left as is on
     * deselect, which cannot reach the server because cancelCode is then 0 and submission is
     * blocked.
     */
    private String cancelReason = "";

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and ButterKnife.bind after it,
        // because the bound views exist only once the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cancel_storke);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        // A null or empty orderId closes the screen with a toast and returns before any listener
        // is attached, so onClick and submitCancel never run without an order id.
        orderId = getIntent().getStringExtra("orderId");
        if (orderId == null || orderId.isEmpty()) {
            finish();
            ToastUtil.showToast(mContext, "获取订单失败", Toast.LENGTH_SHORT);
            return;
        }
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The reason rows are looked up here instead of being bound, and all share this activity
        // as listener; onClick tells them apart by view id.
        findViewById(R.id.cancel_code1_layput).setOnClickListener(this);
        findViewById(R.id.cancel_code2_layput).setOnClickListener(this);
        findViewById(R.id.cancel_code3_layput).setOnClickListener(this);
        findViewById(R.id.cancel_code4_layput).setOnClickListener(this);
        findViewById(R.id.cancel_code5_layput).setOnClickListener(this);
        findViewById(R.id.cancel_code6_layput).setOnClickListener(this);
        findViewById(R.id.cancel_code7_layput).setOnClickListener(this);

        mNoCancleButton.setOnClickListener(this);
        mCancleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each row tap toggles its code through selectCancelCode; tapping the already selected row
        // resets the code to 0, so the cancel button then shows the prompt toast instead of
        // submitting.
        switch(view.getId()){
            case R.id.cancel_code1_layput:
                selectCancelCode(1);
                break;
            case R.id.cancel_code2_layput:
                selectCancelCode(2);
                break;
            case R.id.cancel_code3_layput:
                selectCancelCode(3);
                break;
            case R.id.cancel_code4_layput:
                selectCancelCode(4);
                break;
            case R.id.cancel_code5_layput:
                selectCancelCode(5);
                break;
            case R.id.cancel_code6_layput:
                selectCancelCode(6);
                break;
            case R.id.cancel_code7_layput:
                // the seventh option ("other") is sent as code 8
                selectCancelCode(8);
                break;
            case R.id.no_cancle_button:
                finish();
                break;
            case R.id.cancle_button:
                if(cancelCode == 0){
                    ToastUtil.showToast(mContext, "请选择取消订单的理由", Toast.LENGTH_SHORT);
                }else{
                    submitCancel();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The tag must match the one submitCancel passes to taxiCancelOrder, or a pending
        // cancellation would not be dropped when the screen closes.
        mHttpService.cancelAll("cnacel_taxi_order");
    }

    private void submitCancel(){
        // Example: with the seventh row selected, the body carries orderId, cancelCode "8" and
        // that row's cancelReason. The progress dialog shown here is closed in each of the three
        // callbacks below.
        showProgressDialog();
        Map<String,String> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("cancelCode", String.valueOf(cancelCode));
        param.put("cancelReason", cancelReason);
        mHttpService.taxiCancelOrder(param, "cnacel_taxi_order", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // Success needs both a success status and data; only then is RESULT_OK set for the
                // caller. Otherwise the server message is shown if present and non-empty, and the
                // screen stays open for another try.
                if(JsonResponses.isSuccess(response) && JsonResponses.hasData
                        (response)){
                    ToastUtil.showToast(mContext, "取消订单成功", Toast
                            .LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = JsonResponses.getMessage(response);
                    if(msg != null && !msg.isEmpty()){
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }

                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // On an API error the dialog is closed and an empty argument array is supplied.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // Transport failures close the dialog and are reported through the shared
                // controller; the screen stays open.
                closeProgressDialog();
                mController.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * Works in two steps: first the icon of the current code goes back to normal, then the new
     * code is either taken or, when it equals the current one, cleared to 0. Example: from 0,
     * selecting 3 resets nothing and marks icon 3; selecting 8 next resets icon 3 and marks icon
     * 7; selecting 8 again resets icon 7 and sets the code to 0.
     */
    private void selectCancelCode(int code){

        // Code 0 has no case, so nothing is reset when no code is held.
        switch (cancelCode){
            case 1:
                mCancaleCodeIcon1.setImageResource(R.drawable.icon_cancel_normal);
                break;
            case 2:
                mCancaleCodeIcon2.setImageResource(R.drawable.icon_cancel_normal);
                break;
            case 3:
                mCancaleCodeIcon3.setImageResource(R.drawable.icon_cancel_normal);
                break;
            case 4:
                mCancaleCodeIcon4.setImageResource(R.drawable.icon_cancel_normal);
                break;
            case 5:
                mCancaleCodeIcon5.setImageResource(R.drawable.icon_cancel_normal);
                break;
            case 6:
                mCancaleCodeIcon6.setImageResource(R.drawable.icon_cancel_normal);
                break;
            case 8:
                mCancaleCodeIcon7.setImageResource(R.drawable.icon_cancel_normal);
                break;
        }

        if(code != cancelCode){
            cancelCode = code;
            switch (code){
                case 1:
                    mCancaleCodeIcon1.setImageResource(R.drawable.icon_cancel_pressed);
                    cancelReason = "行程有变化";
                    break;
                case 2:
                    mCancaleCodeIcon2.setImageResource(R.drawable.icon_cancel_pressed);
                    cancelReason = "误操作";
                    break;
                case 3:
                    mCancaleCodeIcon3.setImageResource(R.drawable.icon_cancel_pressed);
                    cancelReason = "司机来不了";
                    break;
                case 4:
                    mCancaleCodeIcon4.setImageResource(R.drawable.icon_cancel_pressed);
                    cancelReason = "司机太远，不愿等待";
                    break;
                case 5:
                    mCancaleCodeIcon5.setImageResource(R.drawable.icon_cancel_pressed);
                    cancelReason = "司机限号/堵车无法到来";
                    break;
                case 6:
                    mCancaleCodeIcon6.setImageResource(R.drawable.icon_cancel_pressed);
                    cancelReason = "司机不愿意来";
                    break;
                case 8:
                    mCancaleCodeIcon7.setImageResource(R.drawable.icon_cancel_pressed);
                    cancelReason = "其它";
                    break;
            }
        }else{
            cancelCode = 0;
        }
    }
}
