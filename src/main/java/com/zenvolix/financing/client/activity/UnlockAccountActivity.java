/*
 * Runs the screen where a user unlocks their electronic account by proving who they are against
 * the bank card bound to it. setupViews reads the account passed in the intent, takes the phone of
 * its first bound card and wires the inputs, and each edit recomputes whether submit is enabled.
 * Before submitting, the user fetches a random key that the password keyboard uses to encrypt the
 * transaction password, and sends an SMS code whose task id is kept. Submit then posts the
 * identity fields, code, task id, encrypted password and random values together. The string fields
 * carry state between these asynchronous callbacks.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.keyboard.PasswordKeyboard;
import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户解锁的接口
 */
public class UnlockAccountActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    @Bind(R.id.account_web_account)
    TextView mAccountWebAccount;
    @Bind(R.id.user_ipone_code)
    EditText mUserIphoneCode; //短信的验证码
    @Bind(R.id.send_code)
    TextView mSendCode;
    @Bind(R.id.phone_msg)
    TextView mPhoneMsg;
    @Bind(R.id.button)
    Button mButton; //提交按钮
    @Bind(R.id.user_name_et)
    EditText mUserName; //用户姓名
    @Bind(R.id.user_no_et)
    EditText mUserNo;//绑定银行卡的身份证
    @Bind(R.id.bank_card_no)
    EditText mBankCardNo; // 绑定银行卡的卡号
    @Bind(R.id.cmbc_pwd)
    TextView mCmbcPwd; // 密码

    /**
     * Passed in by the caller under the intent key account_info; the screen closes if it is
     * absent.
     */
    private AccountInfo accountInfo;
    private String bankPhone = ""; //绑定银行卡的手机号, 从账户中获取, 用于发送短信验证码
    /**
     * randomKey and randomNo come from the random-key request. randomKey is needed to open the
     * password keyboard and is emptied on every submit, so each new password entry fetches a fresh
     * one.
     */
    private String randomKey = "";
    private String randomNo = "";
    /**
     * Set only by a successful SMS send; submit refuses to go on while it is empty.
     */
    private String codeTaskId = ""; //短信验证码任务id
    /**
     * Holds the encrypted result returned by the keyboard, not typed digits. Empty means no
     * password was entered, which keeps submit disabled.
     */
    private String password = "";
    private PasswordKeyboard passwordKeyboard;
    /**
     * Created on each successful SMS send, so it is still null before the first send.
     */
    private SendCodeTimer sendCodeTimer = null;
    private View contentView;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // The inflated root is kept because the password keyboard is shown against it.
        contentView = mInflater.inflate(R.layout.activity_unlock_pwd_account, null);
        setContentView(contentView);
        // Binding must come before setupViews, which uses the bound fields.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordKeyboard = new PasswordKeyboard(this);
        accountInfo = getIntent().getParcelableExtra("account_info");
        // A missing account ends the activity. The toast still appears because finish only
        // schedules the close, and return skips wiring the views.
        if (accountInfo == null) {
            finish();
            ToastUtil.showToast(mContext, "获取电子账户失败", Toast.LENGTH_SHORT);
            return;
        }
        // Only the first bound card is consulted; its phone receives the SMS code and is also sent
        // with the unlock request.
        if (accountInfo.getBindBankCards().size() > 0) {
            BindBankCard bankCard = accountInfo.getBindBankCards().get(0);
            if (bankCard != null) {
                bankPhone = bankCard.getPhone();
            }
        }
        // Both null and empty phones close the screen, since getPhone's result is checked for
        // both.
        if (bankPhone == null || bankPhone.isEmpty()) {
            finish();
            ToastUtil.showToast(mContext, "获取绑定卡的手机号失败", Toast.LENGTH_SHORT);
            return;
        }

        mAccountWebAccount.setText(accountInfo.getWebAccount());
        mPhoneMsg.setText("验证码将发送至您绑定银行卡的预留手机号" + getMaskedPhone());
        mCmbcPwd.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });
        mUserIphoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });
        mUserNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });
        mBankCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });
    }

    /**
     * Enables submit only when a password is present and the SMS code, ID number, name and card
     * number are each non-empty after trimming. For example, a code of three spaces trims to
     * length 0 and keeps the button disabled. Every text watcher and every password change calls
     * this.
     */
    private void updateSubmitButton() {
        boolean userPwd = false;
        if (password.length() > 0) {
            userPwd = true;
        }
        if (userPwd
                && mUserIphoneCode.getText().toString().trim().length() > 0
                && mUserNo.getText().toString().trim().length() > 0
                && mUserName.getText().toString().trim().length() > 0
                && mBankCardNo.getText().toString().trim().length() > 0) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }

    /**
     * Keeps the first three characters and those from index 7 to 10, with four asterisks in
     * between. An 11-digit number thus shows 3 digits, then ****, then its last 4. A number of
     * seven or fewer characters gives an empty string.
     */
    private String getMaskedPhone() {
        String maskedPhone = "";
        if (bankPhone != null && bankPhone.length() > 7) {
            StringBuffer sb = new StringBuffer(bankPhone.substring(0, 3));
            sb.append("****").append(bankPhone.substring(7, 11));
            maskedPhone = sb.toString();
        }
        return maskedPhone;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.cmbc_pwd: //交易密码
                // Tapping resets the label to the prompt before opening the keyboard; the stored
                // password is only replaced when a new one arrives.
                mCmbcPwd.setText("请输入交易密码");
                mCmbcPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
                // false marks a first attempt, so an empty randomKey leads to a fetch rather than
                // an error.
                openPasswordInput(false);
                break;
            case R.id.send_code: //发送短信
                sendSmsCode();
                break;
            case R.id.button:
                submitIfCodeSent();
                break;
        }
    }

    private void submitIfCodeSent() {
        // Without a task id no code has been requested, so the user is told to send one first.
        if (codeTaskId.isEmpty()) {
            ToastUtil.showToast(mContext, "请发送验证码", Toast.LENGTH_SHORT);
            return;
        }
        requestUnlock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the unlock and SMS requests by the same tags they were issued with.
        mHttpService.cancelAll("unlock_cmbc_account");
        mHttpService.cancelAll("cmbc_send_code");
    }

    private void requestUnlock() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("name", mUserName.getText().toString().trim());
        params.put("idNo", mUserNo.getText().toString().trim());
        params.put("cardNo", mBankCardNo.getText().toString().trim());
        params.put("phone", bankPhone);
        params.put("code", mUserIphoneCode.getText().toString().trim());
        params.put("codeTaskId", codeTaskId);
        params.put("password", password);
        params.put("random", randomKey);
        params.put("randomNo", randomNo);
        // The random key is single-use. Clearing it here, after params has captured the current
        // value, makes the next password entry fetch a new one.
        randomKey = "";
        // cancel stops the countdown, and onFinish is called by hand so the send button is
        // re-enabled and relabelled at once. sendCodeTimer is not null here because
        // submitIfCodeSent only gets this far once codeTaskId is set, and the timer is created in
        // the same step.
        sendCodeTimer.cancel();
        sendCodeTimer.onFinish();
        mHttpService.minshengUnlock(params, "unlock_cmbc_account", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                // Every outcome clears the encrypted password, since it was tied to the random key
                // just discarded.
                resetPasswordInput();
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    // status 0 is success; a missing status defaults to -1 and counts as failure.
                    int status = data.optInt("status", -1);
                    if (status == 0) {
                        ToastUtil.showToast(mContext, "账户解锁成功", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        // The server's statusMsg is shown in a dialog, falling back to a generic
                        // failure text when the key is absent.
                        String statusMsg = data.optString("statusMsg", "账户解锁失败");
                        if (statusMsg != null && !statusMsg.isEmpty()) {
                            showNoticeDialog(statusMsg);
                        }
                    }
                } else {
                    // When the response reports failure or carries no data, its message is shown
                    // as a toast instead.
                    String errorMsg = JsonResponses.getMessage(response);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo response) {
                // Server-reported errors also close the progress dialog and clear the password; no
                // arguments are supplied for the error text.
                closeProgressDialog();
                resetPasswordInput();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                resetPasswordInput();
                Controller.showNetworkError(mContext, error);

            }
        });


    }


    private void showNoticeDialog(String statusMsg) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setConfirmButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setConfirmTextColor(R.color.common_text_color5);
        builder.setMessage(statusMsg);
        builder.setTitle("系统提示");
        builder.create().show();
    }

    /**
     * 输入交易密码
     */
    private void openPasswordInput(final boolean refreshRandom) {
        // Without a random key the keyboard cannot encrypt. A first attempt fetches one and passes
        // true so the fetch reopens the keyboard. With refreshRandom true, an empty key shows an
        // error instead of fetching again.
        if (randomKey.isEmpty()) {
            if (refreshRandom) {
                ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
            } else {
                fetchRandomKey(true);
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Configures the keyboard with the random key for encryption, and with min and max
            // both set to 6.
            jsonObject.put("id", String.valueOf(0));
            jsonObject.put("randomNumber", randomKey);
            jsonObject.put("max", "6");
            jsonObject.put("min", "6");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        passwordKeyboard.show(jsonObject.toString(), 1, contentView, new PasswordKeyboard.KeyboardCallback() {
            @Override
            public void onSuccess(String msg) { //加密后的密码
                // Stores the encrypted result, shows a fixed mask in place of the prompt and
                // re-evaluates submit.
                password = msg;
                mCmbcPwd.setText("******");
                mCmbcPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                updateSubmitButton();
            }

            @Override
            public void onFailure(String msg) {
                // Encryption failure leaves any earlier password untouched and only reports the
                // message.
                Log.i("", "onPwdSucess: " + msg);
                ToastUtil.showToast(mContext, "密码加密失败" + msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void resetPasswordInput() {
        mCmbcPwd.setText("请输入交易密码");
        mCmbcPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
        password = "";
        updateSubmitButton();
    }

    /**
     * 初始化交易密码键盘
     */
    private void fetchRandomKey(final boolean openInput) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                // Empty or missing data ends here with a toast and leaves randomKey as it was.
                if (!JsonResponses.hasData(response) || JsonResponses.getData(response) == null || JsonResponses.getData(response).equals("")) {
                    ToastUtil.showToast(mContext, "获取键盘失败", Toast.LENGTH_SHORT);
                    return;
                }
                JSONObject data = JsonResponses.getData(response);
                randomKey = data.optString("random");
                randomNo = data.optString("randomNo");
                if (randomKey.isEmpty()) {
                    ToastUtil.showToast(mContext, "键盘初始化失败", Toast.LENGTH_SHORT);
                } else {
                    // When openInput is true the keyboard opens as soon as the key arrives, marked
                    // as a retry by passing true.
                    if (openInput) {
                        openPasswordInput(true);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo response) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                Controller.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", bankPhone);
        params.put("type", "C05");
        mHttpService.createMinshengCodes(params, "cmbc_send_code", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                if (!JsonResponses.hasData(response) || JsonResponses.getData(response) == null || JsonResponses.getData(response).equals("")) {
                    ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                    return;
                }
                JSONObject data = JsonResponses.getData(response);
                // On status 0 the returned taskId is kept for submit, any old code is cleared, and
                // the send button stays disabled through a 60-second countdown that ticks each
                // second.
                int status = data.optInt("status", -1);
                if (status == 0) {
                    codeTaskId = data.optString("taskId");
                    mSendCode.setEnabled(false);
                    mUserIphoneCode.setText("");
                    sendCodeTimer = new SendCodeTimer(60000, 1000); //1分钟
                    sendCodeTimer.start();
                    ToastUtil.showToast(mContext, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo response) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();

            }
        });

    }

    /**
     * Drives the send button's countdown label. onFinish restores the button and is also called
     * directly from requestUnlock to end the wait early.
     */
    public class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mSendCode.setEnabled(true);
            mSendCode.setText("获取验证码");

        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Shows whole seconds left, truncated; for example 59500 ms gives 59500 / 1000 = 59,
            // shown as 59s.
            mSendCode.setText((millisUntilFinished / 1000) + "s");
        }
    }


}
