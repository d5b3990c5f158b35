/*
 * Runs the forgot-password screen: the user enters a phone number, asks for a reset verification
 * code, types a new password twice and submits it hashed together with the client type id. Every
 * text change calls refreshButtonStates, which enables or disables the two buttons based on which
 * fields are filled and whether a countdown is running. A successful code request sets
 * isCountingDown and verifyCodeSentTime and starts a CountdownRunnable thread that posts a message
 * about once per second to countdownHandler. The handler redraws the button text, or ends the
 * countdown through resetCountdown once the 60-second window has nearly run out. Network results
 * come back through onSuccess or onError and are routed by request tag.
 */
package com.zenvolix.financing.client.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.soldalix.android.androidcommon.util.CommonUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ForgetPasswordActivity extends BaseFragmentActivity implements ApiClient.ApiCallback {

    // 返回
    private LinearLayout backLayout;

    // 电话号码
    private CustomEditTextWithClearButton phoneNumEdit;

    // 密码
    private CustomEditTextWithClearButton passwordEdit;

    // 重复输入密码
    private CustomEditTextWithClearButton passwordAgainEdit;

    // 验证码
    private CustomEditTextWithClearButton verifyCodeEdit;

    // 获取验证码
    private Button getVerifyCodeButton;

    // 重置密码
    private Button changePasswordButton;

    // 是否在倒计时
    private boolean isCountingDown;

    // 上一次发送验证码时间
    private long verifyCodeSentTime;

    /**
     * Always answers false to the base class.
     */
    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * Binds the views, resets the countdown state and wires each field's text watcher to
     * refreshButtonStates so the buttons follow the input; both buttons start disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password);
        // -1 means no code has been sent yet; the field is overwritten with the current time only
        // when a code request succeeds.
        verifyCodeSentTime = -1;
        isCountingDown = false;
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        phoneNumEdit = (CustomEditTextWithClearButton) findViewById(R.id.phone_num_et);
        passwordEdit = (CustomEditTextWithClearButton) findViewById(R.id.password_et);
        passwordAgainEdit = (CustomEditTextWithClearButton) findViewById(R.id.password_again_et);
        verifyCodeEdit = (CustomEditTextWithClearButton) findViewById(R.id.verify_code_et);
        getVerifyCodeButton = (Button) findViewById(R.id.get_verify_code);
        changePasswordButton = (Button) findViewById(R.id.change_login_password_btn);

        // setBackground exists only from API level 16, and older versions only have
        // setBackgroundDrawable, so the check avoids a missing-method crash. Only the phone and
        // password fields lose their backgrounds; the verify-code field keeps its own.
        if (Build.VERSION.SDK_INT >= 16) {
            phoneNumEdit.setBackground(null);
            passwordEdit.setBackground(null);
            passwordAgainEdit.setBackground(null);
        } else {
            phoneNumEdit.setBackgroundDrawable(null);
            passwordEdit.setBackgroundDrawable(null);
            passwordAgainEdit.setBackgroundDrawable(null);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Numeric input keeps the keyboard to digits, but the number's format is still checked
        // with CommonUtils.isMobileNumber when a button is clicked.
        phoneNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneNumEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.table_input_text_size));
        // Only afterTextChanged does any work, so each edit re-evaluates both buttons.
        phoneNumEdit.addTextChangedListener(new TextWatcher() {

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
                refreshButtonStates();
            }
        });

        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // LengthFilter caps typed or pasted text at 15 characters. With the minimum of 6 checked
        // on submit, an accepted password has a trimmed length of at least 6 and a raw length of
        // at most 15.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.table_input_text_size));
        passwordEdit.addTextChangedListener(new TextWatcher() {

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
                refreshButtonStates();
            }
        });

        passwordAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordAgainEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        passwordAgainEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.table_input_text_size));
        passwordAgainEdit.addTextChangedListener(new TextWatcher() {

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
                refreshButtonStates();
            }
        });

        verifyCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.table_input_text_size));
        verifyCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.register_btn_sub_size));
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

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
                refreshButtonStates();
            }
        });

        // Starts disabled and grey because the phone field is empty at creation;
        // refreshButtonStates makes it enabled and red once a number is typed.
        getVerifyCodeButton.setEnabled(false);
        getVerifyCodeButton.setTextColor(getResources().getColor(R.color.uni_line_gray_light));
        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first failure, so an empty number shows only the empty
                // message and never reaches isMobileNumber.
                if (phoneNumEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isMobileNumber(phoneNumEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请检查手机号码是否正确", Toast.LENGTH_SHORT).show();
                } else {
                    requestVerifyCode();
                }
            }
        });

        changePasswordButton.setEnabled(false);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: phone empty, phone format, trimmed new password length
                // of at least 6, exact (untrimmed) match of the two entries, then a non-empty
                // code. For example, "12345 " fails the length check because its trimmed length is
                // 5, even though it has 6 characters.
                if (phoneNumEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtils.isMobileNumber(phoneNumEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请检查手机号码是否正确", Toast.LENGTH_SHORT).show();
                } else if (passwordEdit.getText().toString().trim().length() < 6) {
                    Toast.makeText(getApplicationContext(), "新密码必须大于等于6位", Toast.LENGTH_SHORT).show();
                } else if (!passwordEdit.getText().toString().equals(passwordAgainEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else if (verifyCodeEdit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    submitNewPassword();
                }
            }
        });

    }

    /**
     * resetCountdown clears isCountingDown, which ends the CountdownRunnable loop at its next
     * check, at most about one sleep later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetCountdown();
    }

    /**
     * Passing this activity as the callback means the response arrives in its own onSuccess or
     * onError.
     */
    private void requestVerifyCode() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumEdit.getText().toString().trim());
        params.put("userType", "1");
        params.put("reasonType", "2"); // 密码重置时该值为2
        mHttpService.getResetVerificationCode(params, this);
    }

    /**
     * The progress dialog shown here is closed in onSuccess or onError. The password is not sent
     * as typed: it is joined with the controller's client type id and a fixed suffix, then passed
     * through CommonUtils.hash. Phone and code are trimmed, but the password is not.
     */
    private void submitNewPassword() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        String random = mController.getClientTypeId();
        params.put("phone", phoneNumEdit.getText().toString().trim());
        params.put("code", verifyCodeEdit.getText().toString().trim());
        params.put("password", CommonUtils.hash(passwordEdit.getText().toString() + random + "PASSWORD_SALT"));
        params.put("userType", "1");
        mHttpService.resetPassword(params, this);
    }

    /**
     * Runs from countdownHandler on the main thread and keeps the button disabled and red while it
     * shows the remaining seconds; it does nothing if the button is not bound.
     */
    private void updateCountdownText() {
        if (null != getVerifyCodeButton) {
            getVerifyCodeButton.setEnabled(false);
            getVerifyCodeButton.setTextColor(getResources().getColor(R.color.common_red));
            // The remaining seconds are rounded down. For example, 60000 - 12500 = 47500 ms gives 47.
            getVerifyCodeButton.setText(String.format(getString(R.string.str_get_verification_code_countdown),
                    (60000L - (System.currentTimeMillis() - verifyCodeSentTime)) / 1000L));
        }
    }

    /**
     * Clearing the flag stops the background loop and lets refreshButtonStates restore the button
     * label and enabled state from the current input.
     */
    private void resetCountdown() {
        isCountingDown = false;
        refreshButtonStates();
    }

    /**
     * Does nothing unless all six views are non-null. Outside a countdown the fields are checked
     * in the order phone, code, passwords, and the first empty one disables the submit button. The
     * code button is enabled whenever the phone field is non-empty. Example: phone "138", empty
     * code and both passwords filled leaves submit disabled and the code button enabled and red.
     */
    private void refreshButtonStates() {
        if (null != phoneNumEdit && null != passwordEdit && null != passwordAgainEdit && null != verifyCodeEdit && null != getVerifyCodeButton && null != changePasswordButton) {
            if (!isCountingDown) {
                // 没有倒计时
                if (TextUtils.isEmpty(phoneNumEdit.getText().toString().trim())) {
                    changePasswordButton.setEnabled(false);
                    getVerifyCodeButton.setEnabled(false);
                    getVerifyCodeButton.setTextColor(getResources().getColor(R.color.uni_line_gray_light));
                } else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                    changePasswordButton.setEnabled(false);
                    getVerifyCodeButton.setEnabled(true);
                    getVerifyCodeButton.setTextColor(getResources().getColor(R.color.common_red));
                } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())
                        || TextUtils.isEmpty(passwordAgainEdit.getText().toString().trim())) {
                    changePasswordButton.setEnabled(false);
                    getVerifyCodeButton.setEnabled(true);
                    getVerifyCodeButton.setTextColor(getResources().getColor(R.color.common_red));
                } else {
                    changePasswordButton.setEnabled(true);
                    getVerifyCodeButton.setEnabled(true);
                    getVerifyCodeButton.setTextColor(getResources().getColor(R.color.common_red));
                }
                // Restores the plain label, replacing any countdown text left by
                // updateCountdownText.
                getVerifyCodeButton.setText(R.string.str_get_verification_code);
            } else {
                // 正在倒计时
                if (TextUtils.isEmpty(phoneNumEdit.getText().toString().trim())) {
                    // Clearing the phone field during a countdown ends it, because the flag change
                    // stops the background loop. The button text and colour are not reset here.
                    isCountingDown = false;
                    changePasswordButton.setEnabled(false);
                    getVerifyCodeButton.setEnabled(false);
                } else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                    changePasswordButton.setEnabled(false);
                    // This can re-enable the code button mid-countdown, but the next handler tick
                    // disables it again through updateCountdownText.
                    getVerifyCodeButton.setEnabled(true);
                } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())
                        || TextUtils.isEmpty(passwordAgainEdit.getText().toString().trim())) {
                    changePasswordButton.setEnabled(false);
                } else {
                    changePasswordButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and may touch views. CountdownRunnable only posts messages to it from its background
     * thread.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 剩余毫秒数
            long lastSeconds = 60000L - (System.currentTimeMillis() - verifyCodeSentTime);
            if (lastSeconds > 200L) {
                updateCountdownText();
            } else {
                resetCountdown();
            }
        }
    };

    /**
     * Loops while isCountingDown, posting a message with what set to 1 and then sleeping one
     * second; the handler does not read what. The loop ends at the first check after the flag is
     * cleared.
     */
    public class CountdownRunnable implements Runnable {

        @Override
        public void run() {
            while (isCountingDown) {
                try {
                    Message message = new Message();
                    message.what = 1;
                    countdownHandler.sendMessage(message);
                    // Sleeping after sending makes the first tick immediate, so the countdown text
                    // appears as soon as the thread starts.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(String tag, JSONObject result) {
        closeProgressDialog();
        // The tag argument is the request key used by the API client, and it decides which flow
        // the response belongs to. Any key other than the two verify-code keys is handled as the
        // password reset result.
        if (tag.equals("get_verificationcode_reset")) {
            if (JsonResponses.isSuccess(result)) {

                // The status is read only after isSuccess passes. Status 0 starts the countdown;
                // 100, 110 and 200 each show their own message, and any other value shows a
                // generic failure.
                Integer rcode = JsonResponses.getStatus(result);
                if (rcode == 0) {
                    Toast.makeText(getApplicationContext(), "验证码已发送至您的手机", Toast.LENGTH_SHORT).show();
                    Log.d("getverification", "response:" + result);
                    // The flag and the sent time are set before the thread starts, so its first
                    // loop check sees true and the first tick counts from the new time.
                    isCountingDown = true;
                    getVerifyCodeButton.setEnabled(false);
                    verifyCodeSentTime = System.currentTimeMillis();
                    new Thread(new CountdownRunnable()).start();
                } else if (rcode == 100) {
                    Toast.makeText(getApplicationContext(), "帐号已存在", Toast.LENGTH_SHORT).show();
                } else if (rcode == 110) {
                    Toast.makeText(getApplicationContext(), "帐号不存在", Toast.LENGTH_SHORT).show();
                } else if (rcode == 200) {
                    Toast.makeText(getApplicationContext(), "请求过于频繁", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "获取验证码失败,请稍后再次尝试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), JsonResponses.getMessage(result), Toast.LENGTH_SHORT).show();
            }
        } else if (tag.equals("get_voice_verificationcode_reset")) {
            if (!JsonResponses.isSuccess(result)) {
                String errorMsg = JsonResponses.getMessage(result);
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();

            } else {
                Integer rcode = JsonResponses.getStatus(result);
                if (rcode == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_get_voice_verification_done), Toast.LENGTH_SHORT).show();

                } else if (rcode == 100) {
                    Toast.makeText(getApplicationContext(), "帐号已存在", Toast.LENGTH_SHORT).show();
                } else if (rcode == 110) {
                    Toast.makeText(getApplicationContext(), "帐号不存在", Toast.LENGTH_SHORT).show();
                } else if (rcode == 200) {
                    Toast.makeText(getApplicationContext(), "请求过于频繁", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "获取语音验证码失败,请稍后再次尝试", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            closeProgressDialog();
            if (JsonResponses.isSuccess(result)) {
                // Status 0 closes the screen; 201, 110 and 200 show messages, and any other status
                // leaves the screen open with no message.
                int rcode = JsonResponses.getStatus(result);
                if (rcode == 0) {
                    Toast.makeText(getApplicationContext(), "重置密码成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (rcode == 201) {
                    Toast.makeText(getApplicationContext(), "验证码无效", Toast.LENGTH_SHORT).show();
                } else if (rcode == 110) {
                    Toast.makeText(getApplicationContext(), "账号不存在", Toast.LENGTH_SHORT).show();
                } else if (rcode == 200) {
                    Toast.makeText(getApplicationContext(), "请求过于频繁", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), JsonResponses.getMessage(result), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Supplies no extra error-message arguments for any tag.
     */
    @Override
    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
        return null;
    }

    @Override
    public void onError(String tag, VolleyError error) {
        closeProgressDialog();
        Controller.showNetworkError(this, error);
    }
}
