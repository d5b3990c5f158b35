/*
 * Collects three identity photos and an SMS code, then submits a request to reset the password of
 * an electronic account. On creation it reads the account info from the intent and takes the phone
 * number of the first bound bank card; if either is missing, the screen finishes. Tapping a photo
 * slot opens CameraActivity with request code 1001, 1002 or 1003, and onActivityResult decodes the
 * returned file path into the matching bitmap. Sending the code stores a taskId and starts a
 * 60-second countdown. Submission needs all three bitmaps, a non-empty code and that taskId, and
 * sends the images as base64. onDestroy recycles the bitmaps and cancels the pending submit
 * request.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 电子账户重置密码申请界面
 */

public class CmbcResetPwdApplyActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;

    //身份证正面
    @Bind(R.id.id_card_fron)
    ImageView mIdCardFron;
    /**
     * Set only from a result with request code 1001. It is checked by updateSubmitButtonState,
     * encoded in submitApply and recycled in onDestroy. The other two bitmap fields follow the
     * same pattern with codes 1002 and 1003.
     */
    private Bitmap frontBitmap;

    //身份证反面
    @Bind(R.id.id_card_back)
    ImageView mIdCardBack;
    private Bitmap backBitmap;

    //手持身份证
    @Bind(R.id.id_handheld)
    ImageView mIdHandHeld;
    private Bitmap handHeldBitmap;

    //获取验证码
    @Bind(R.id.send_code)
    TextView mSendCode;
    @Bind(R.id.user_ipone_code)
    EditText mUserIphoneCode;
    @Bind(R.id.phone_msg)
    TextView mPhoneMsg;
    @Bind(R.id.button)
    TextView mButton;

    private AccountInfo accountInfo;

    /**
     * Created only after a send-code request succeeds, and then submitApply cancels it.
     */
    private SendCodeTimer sendCodeTimer;
    /**
     * Filled from the first bound card in initViews; the listeners are attached only when it ends
     * up non-empty.
     */
    private String phoneNumber = "";
    /**
     * Stays empty until a send-code response with status 0 stores its taskId. checkAndSubmit will
     * not submit while it is empty.
     */
    private String taskId = "";

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_cmbc_pwd_apply);
        // Binding must follow setContentView so the views exist, and initViews uses the bound
        // fields right after.
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmbcResetPwdApplyActivity.this.finish();
            }
        });
        accountInfo = this.getIntent().getParcelableExtra("account_info");
        if (accountInfo != null) {
            // Only the first bound card is consulted, and its phone number is where the code is
            // sent.
            if (accountInfo.getBindBankCards().size() > 0) {
                BindBankCard card = accountInfo.getBindBankCards().get(0);
                if (card != null) {
                    phoneNumber = card.getPhone();
                }
            }
            // Click and text listeners are attached only on this branch, so without a phone number
            // the screen finishes with no way to send a code or submit.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                mPhoneMsg.setText("验证码将发送至您绑定银行卡的预留手机号" + getMaskedPhone());
                mIdCardFron.setOnClickListener(this);
                mIdCardBack.setOnClickListener(this);
                mIdHandHeld.setOnClickListener(this);

                mSendCode.setOnClickListener(this);
                mButton.setOnClickListener(this);

                // Re-checks the submit button after every edit, so clearing the code disables it
                // again.
                mUserIphoneCode.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updateSubmitButtonState();
                    }
                });
            } else {
                finish();
                ToastUtil.showToast(mContext, "获取绑定卡的手机号失败", Toast.LENGTH_SHORT);
            }
        } else {
            finish();
            ToastUtil.showToast(mContext, "获取电子账户失败", Toast.LENGTH_SHORT);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera result skips all branches, leaving any previously taken photo in
        // place. Each request code here matches one photo slot in onClick.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                if (data != null) {
                    // The camera screen returns a file path under "bitmap_url", not the image
                    // itself, so the bitmap is decoded from that file.
                    String url = data.getStringExtra("bitmap_url");
                    if (url != null && !url.isEmpty()) {
                        frontBitmap = BitmapUtils.decodeFile(url);
                        mIdCardFron.setImageBitmap(frontBitmap);
                        updateSubmitButtonState();
                    } else {
                        ToastUtil.showToast(mContext, "获取图片失败", Toast.LENGTH_SHORT);
                    }
                }
            } else if (requestCode == 1002) {
                if (data != null) {
                    String url = data.getStringExtra("bitmap_url");
                    if (url != null && !url.isEmpty()) {
                        backBitmap = BitmapUtils.decodeFile(url);
                        mIdCardBack.setImageBitmap(backBitmap);
                        updateSubmitButtonState();
                    } else {
                        ToastUtil.showToast(mContext, "获取图片失败", Toast.LENGTH_SHORT);
                    }
                }
            } else if (requestCode == 1003) {
                if (data != null) {
                    String url = data.getStringExtra("bitmap_url");
                    if (url != null && !url.isEmpty()) {
                        handHeldBitmap = BitmapUtils.decodeFile(url);
                        mIdHandHeld.setImageBitmap(handHeldBitmap);
                        updateSubmitButtonState();
                    } else {
                        ToastUtil.showToast(mContext, "获取图片失败", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    private void updateSubmitButtonState() {
        // The code is trimmed first. For example, with all three photos taken and the field
        // holding only spaces, the length is 0 and the button stays disabled.
        if (handHeldBitmap != null && frontBitmap != null && backBitmap != null && mUserIphoneCode.getText().toString().trim().length() > 0) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Photo taps map to request codes 1001 for the front, 1002 for the back and 1003 for the
        // handheld photo, which onActivityResult reads back.
        switch (v.getId()) {
            case R.id.send_code:
                sendVerifyCode();
                break;
            case R.id.id_card_fron:
                openCameraForResult(1001);
                break;
            case R.id.id_card_back:
                openCameraForResult(1002);
                break;
            case R.id.id_handheld:
                openCameraForResult(1003);
                break;
            case R.id.button:
                checkAndSubmit();
                break;
        }
    }

    /**
     * 检查是否已发送验证码并提交
     */
    private void checkAndSubmit() {
        if (taskId.isEmpty() && taskId.isEmpty()) {
            ToastUtil.showToast(mContext, "请发送验证码", Toast.LENGTH_SHORT);
        } else {
            submitApply();
        }
    }

    /**
     * Only reached when taskId is non-empty, which means the timer was already created by a
     * successful code send.
     */
    private void submitApply() {
        showProgressDialog();
        //提交重置申请
        Map<String, String> params = new HashMap<>();
        // The code is trimmed the same way updateSubmitButtonState checks it.
        params.put("code", mUserIphoneCode.getText().toString().trim());
        params.put("codeTaskId", taskId);
        params.put("mime", "jpg");
        params.put("front", BitmapUtils.getBase64String(frontBitmap));
        params.put("back", BitmapUtils.getBase64String(backBitmap));
        params.put("handHeld", BitmapUtils.getBase64String(handHeldBitmap));
        // Cancelling stops further ticks, and calling onFinish directly re-enables the send button
        // and restores its label at once instead of waiting for the countdown.
        sendCodeTimer.cancel();
        sendCodeTimer.onFinish();
        // The tag "rest_cmbc_pwd_apply" is the one onDestroy cancels by.
        mHttpService.minshengApplyResetPassword(params, "rest_cmbc_pwd_apply", new ApiCallback() {
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                // Success has two levels. The envelope must succeed and carry data, and then the
                // data's status must be 0. Any other status shows statusMsg, or a fallback text,
                // in a dialog, while an envelope failure shows the server message as a toast.
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject result = JsonResponses.getData(response);
                    int status = result.optInt("status", -1);
                    if (status == 0) {
                        ToastUtil.showToast(mContext, "重置申请成功", Toast.LENGTH_SHORT);
                        // RESULT_OK tells the launching screen that the application was accepted.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        String resultMsg = result.optString("statusMsg", "重置申请提交失败");
                        if (resultMsg != null && !resultMsg.isEmpty()) {
                            showNoticeDialog(resultMsg);
                        }
                    }
                } else {
                    String resultMsg = JsonResponses.getMessage(response);
                    if (resultMsg != null && !resultMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, resultMsg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
                closeProgressDialog();
            }
        });
    }

    /**
     * A one-button notice whose confirm button only dismisses it. It is used to show the server's
     * rejection message after a submit.
     */
    private void showNoticeDialog(String message) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setConfirmButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setConfirmTextColor(R.color.uni_rose);
        builder.setMessage(message);
        builder.setTitle("系统提示");
        builder.create().show();
    }

    private void openCameraForResult(int requestCode) {
        Intent intent = new Intent(mContext, CameraActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if it was created and is not already recycled, which frees
        // its pixel memory once the screen is gone.
        if (frontBitmap != null && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
        }
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
        }
        if (handHeldBitmap != null && !handHeldBitmap.isRecycled()) {
            handHeldBitmap.recycle();
        }
        // Cancelling by tag keeps Volley from delivering the submit response to a destroyed
        // activity.
        mHttpService.cancelAll("rest_cmbc_pwd_apply");
    }

    /**
     * 倒计时类
     */
    public class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs both when the countdown ends by itself and when submitApply calls it directly.
            mSendCode.setEnabled(true);
            mSendCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 42700 ms left shows "42s".
            long second = millisUntilFinished / 1000;
            mSendCode.setText(second + "s");
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The progress dialog is closed on every callback path, whether error arguments, a network
        // error or a success.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("type", "P03");
        mHttpService.createMinshengCodes(params, "cmbc_send_code", new ApiCallback() {
            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
            }

            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                // Only status 0 inside the data counts as sent; every other outcome shows the same
                // failure toast and leaves taskId unchanged.
                if (JsonResponses.hasData(response)) {
                    if (JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")) {
                        JSONObject data = JsonResponses.getData(response);
                        int code = data.optInt("status", -1);
                        if (code == 0) {
                            // A repeat send overwrites taskId, so the newest code's taskId is the
                            // one that gets submitted.
                            taskId = data.optString("taskId");
                            mSendCode.setEnabled(false);
                            // 60 * 1000 = 60000 ms in one-second steps. The send button stays
                            // disabled until onFinish re-enables it.
                            sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
                            sendCodeTimer.start();
                            ToastUtil.showToast(mContext, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);

                }

            }
        });
    }

    /**
     * 手机号第4到7位替换为****
     */
    private String getMaskedPhone() {
        // Keeps the first three and last four digits. For example, "13800001111" becomes
        // "138****1111", and a number of seven or fewer characters gives an empty string, so the
        // message shows no number.
        if (phoneNumber != null && phoneNumber.length() > 7) {
            StringBuffer sb = new StringBuffer();
            sb.append(phoneNumber.substring(0, 3)).append("****").append(phoneNumber.substring(7, 11));
            return sb.toString();
        } else {
            return "";
        }
    }
}
