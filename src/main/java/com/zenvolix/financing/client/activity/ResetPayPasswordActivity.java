/*
 * Lets the logged-in user reset the payment password by entering an ID number, the new password
 * twice and an SMS code sent to the account user's phone. Butter Knife fills the view fields in
 * onCreate, then initViews attaches four InputWatchers that enable the submit button only when
 * every field has text. The send-code link requests a code and, on success, starts a 60-second
 * SendCodeTimer that keeps the link disabled. Submitting checks that the two passwords match, then
 * sends the ID number, the code and a signed form of the password, and closes the screen when the
 * server reports status 0.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.soldalix.android.androidcommon.util.CommonUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.controller.SignatureHelper;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPayPasswordActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Butter Knife assigns these fields from outside the class, so they cannot be private.
     */
    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    @Bind(R.id.user_no)
    EditText mUserNo;
    @Bind(R.id.new_pwd)
    EditText mNewPwd;
    @Bind(R.id.new_confirm_pwd)
    EditText mNewConfirmPwd;
    @Bind(R.id.user_ipone_code)
    EditText mUserIponeCode;
    @Bind(R.id.send_code)
    TextView mSendCode;
    @Bind(R.id.phone_msg)
    TextView mPhoneMsg;
    @Bind(R.id.button)
    Button mButton;

    /**
     * Read from the account user in initViews; used for both the masked hint and the code request,
     * and may be null.
     */
    private String phone;

    /**
     * Replaced on each successful code request; it re-enables mSendCode when it finishes.
     */
    SendCodeTimer sendCodeTimer;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, and ButterKnife.bind must follow it so the views exist
        // when the fields are filled.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_pay_pwd);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mTitleBar.showLeftButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every field gets a watcher that re-checks all four, so editing any one of them can
        // enable or disable submit.
        mUserNo.addTextChangedListener(new InputWatcher());
        mNewPwd.addTextChangedListener(new InputWatcher());
        mNewConfirmPwd.addTextChangedListener(new InputWatcher());
        mUserIponeCode.addTextChangedListener(new InputWatcher());

        mSendCode.setOnClickListener(this);
        mButton.setOnClickListener(this);

        phone = mApplication.getAccountUser().getPhone();
        mPhoneMsg.setText("验证码将发送至您绑定银行卡的预留手机号" + getMaskedPhone());
    }

    /**
     * Keeps the first three characters and the eighth to eleventh: 13812345678 becomes
     * 138****5678. A null phone, or one of seven characters or fewer, gives an empty string.
     */
    private String getMaskedPhone() {
        return phone != null && phone.length() > 7 ? new StringBuffer()
                .append(phone.substring(0, 3)).append("****")
                .append(phone.substring(7, 11)).toString() : "";
    }

    private void updateSubmitState() {
        // Each field is trimmed, so a field holding only spaces counts as empty.
        boolean isEnable = mUserNo.getText().toString().trim().length() > 0
                && mUserIponeCode.getText().toString().trim().length() > 0
                && mNewConfirmPwd.getText().toString().trim().length() > 0
                && mNewPwd.getText().toString().trim().length() > 0;
        if (isEnable) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                sendVerifyCode(phone);
                break;
            case R.id.button:
                resetPayPassword();
                break;
        }
    }

    private void resetPayPassword() {
        String password = mNewPwd.getText().toString().trim();
        // The comparison uses trimmed text; on a mismatch a toast shows and no progress dialog or
        // request starts.
        if (!password.equals(mNewConfirmPwd.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "新密码跟确认密码不一致", Toast.LENGTH_SHORT);
            return;
        }

        showProgressDialog();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("idNo", mUserNo.getText().toString().trim());
        paramsMap.put("code", mUserIponeCode.getText().toString().trim());
        SignatureHelper signatureHelper = SignatureHelper
                .getInstance(mContext);
        // Only the password goes through SignatureHelper.computeSign; the ID number and code are
        // sent as typed, trimmed.
        paramsMap.put("password", signatureHelper.computeSign(password));

        mHttpService.resetPaymentCode(paramsMap, "",
                new ApiCallback() {
                    // Every callback path closes the progress dialog opened above; this one also
                    // supplies no arguments for the error message.
                    @Override
                    public String[] getErrorArgs(String tag,
                                                 ApiErrorInfo errorInfo) {
                        closeProgressDialog();
                        return new String[]{};
                    }

                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        // A missing status inside data defaults to 1, so only an explicit 0 counts
                        // as success. finish() does not stop this method, so the dialog is still
                        // closed below.
                        if (JsonResponses.isSuccess(response)
                                && JsonResponses.hasData(response)) {
                            JSONObject jsonObject = JsonResponses
                                    .getData(response);
                            int status = jsonObject.optInt("status", 1);
                            if (status == 0) {
                                ToastUtil.showToast(mContext, "重置交易密码成功",
                                        Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                // optString yields an empty string when statusMsg is absent, so no
                                // toast shows in that case.
                                String msg = jsonObject.optString("statusMsg");
                                if (msg != null && !msg.isEmpty()) {
                                    ToastUtil.showToast(mContext, msg,
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            String errorMessage = JsonResponses.getMessage(response);
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                ToastUtil.showToast(mContext, errorMessage,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        mController.showNetworkError(mContext, error);
                    }
                });
    }

    /**
     * Shows the seconds left on the send link, so 59,500 ms reads "59s". When it finishes it
     * restores the "get code" text (获取验证码) and enables the link again.
     */
    public class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long uFinished = millisUntilFinished / 1000;
            mSendCode.setText(uFinished + "s");
        }

        @Override
        public void onFinish() {
            mSendCode.setEnabled(true);
            mSendCode.setText("获取验证码");
        }
    }


    /**
     * 发送验证码
     */
    private void sendVerifyCode(String phone) {
        // The checks run in order, first a null phone and then an invalid mobile number; each
        // stops with a toast before any request is made.
        if (phone == null) {// 未输入手机号
            Toast.makeText(this, R.string.str_phonenumber_empty_warning,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!CommonUtils.isMobileNumber(phone)) {
            Toast.makeText(this, R.string.mobile_number_notvalid,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("reasonType", String.valueOf(5));
        mHttpService.getResetVerificationCode(params, new ApiCallback() {
            @Override
            public void onSuccess(String s, JSONObject response) {
                closeProgressDialog();
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    // A response without "data" counts as a failed send.
                    int status = data != null ? data.optInt("status") : 1;
                    if (status == 0) {
                        // The link stays disabled through the 60 s countdown, with one tick per
                        // second, which blocks repeat requests until SendCodeTimer.onFinish.
                        mSendCode.setEnabled(false);
                        sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
                        sendCodeTimer.start();
                        ToastUtil.showToast(mContext, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(mContext, "发送失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, "发送失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String s, VolleyError error) {
                // Network errors show the Volley error's own message directly, rather than going
                // through showNetworkError as the reset request does.
                closeProgressDialog();
                ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    /**
     * Only afterTextChanged acts, re-running updateSubmitState after each edit.
     */
    class InputWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    }
}
