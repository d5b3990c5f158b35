/*
 * Lets the user close an electronic account in two server steps, starting from an AccountInfo
 * passed in the "account_info" extra and the phone number of its first bound card. The user asks
 * for an SMS code, which stores a task id and starts a 60-second resend timer. The user also
 * enters a password on a secure keyboard, which first needs a random key fetched from the server.
 * The close button is enabled only while the code field is non-empty and a password is held. The
 * pre-close request sends all of these values, and the closeStatus it returns picks a dialog that
 * finishes, opens the withdraw screen or sends the final close request.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.keyboard.PasswordKeyboard;
import com.android.volley.VolleyError;
import com.soldalix.android.androidcommon.util.CommonUtils;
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

public class CloseAccountActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code for the withdraw screen; onActivityResult finishes this activity only when that
     * screen returns RESULT_OK under this code.
     */
    public final int withdrawRequestCode = 1006;

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;

    @Bind(R.id.account_name)
    TextView mAccountName;

    @Bind(R.id.account_web_account)
    TextView mAccountWebAccount;

    @Bind(R.id.cmbc_pwd)
    TextView mCmbcPwd;

    @Bind(R.id.send_code)
    TextView mSendCode;

    @Bind(R.id.user_ipone_code)
    EditText mUserIponeCode;

    @Bind(R.id.phone_msg)
    TextView mPhoneMsg;

    @Bind(R.id.text_msg)
    TextView mTextMsg;

    @Bind(R.id.close_button)
    Button mCloseButton;

    /**
     * Inflated layout root, kept so it can be passed to passwordKeyboard.show.
     */
    private View rootView;

    private PasswordKeyboard passwordKeyboard;

    private AccountInfo accountInfo;

    /**
     * Phone of the first bound card; loadAccountInfo finishes the activity when it ends up null or
     * empty, so initViews only runs with a phone set.
     */
    private String phoneNumber = "";

    /**
     * Random key from fetchRandomKey, sent with its serial number in the pre-close request; an
     * empty value makes openPasswordKeyboard fetch a new key first.
     */
    private String randomKey = "";

    private String randomSerialNo = "";

    /**
     * Value returned by the password keyboard; while empty, the close button stays disabled.
     */
    private String password = "";

    private SendCodeTimer countDownTimer = null;

    /**
     * Task id returned when an SMS code is sent, passed back as codeTaskId in the pre-close
     * request; stays empty if no code was sent.
     */
    private String codeTaskId = "";

    /**
     * closeStatus from the last successful pre-close response, read both when building the result
     * dialog and when its confirm button is clicked.
     */
    private String closeStatus = "";

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_close_account, null);
        setContentView(rootView);
        // Binding has to follow setContentView so the ids can be found; loadAccountInfo then
        // reaches the bound views through initViews.
        ButterKnife.bind(this);
        loadAccountInfo();
    }

    /**
     * With no account, no bound card or an empty phone, this finishes with a toast instead of
     * setting up the views, so initViews never runs on incomplete data. Example: an account whose
     * card list is empty leaves phoneNumber as "" and ends in finish.
     */
    private void loadAccountInfo() {
        passwordKeyboard = new PasswordKeyboard(this);
        accountInfo = getIntent().getParcelableExtra("account_info");
        if (accountInfo != null) {
            if (accountInfo.getBindBankCards().size() > 0) {
                BindBankCard bankCard = accountInfo.getBindBankCards().get(0);
                if (bankCard != null) {
                    phoneNumber = bankCard.getPhone();
                }
            }
            // getPhone may return null, so both null and empty are checked here.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                initViews();
            } else {
                finish();
                ToastUtil.showToast(mContext, "获取绑定卡的手机号失败", Toast.LENGTH_SHORT);
            }
        } else {
            finish();
            ToastUtil.showToast(mContext, "获取电子账户失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Fills in the account name and web account, the masked phone hint and a clickable support
     * number, then registers the click listeners. The text watcher re-checks the close button on
     * every edit of the code field.
     */
    private void initViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAccountName.setText(accountInfo.getAccountName());
        mAccountWebAccount.setText(accountInfo.getWebAccount());
        mPhoneMsg.setText("验证码将发送至您绑定银行卡的预留手机号" + getMaskedPhone());
        mUserIponeCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCloseButton();
            }
        });
        String tel = "如有疑问，请咨询示例金融客服：010-12345678";
        // The span starts at the prefix length and ends after the number length, so only the
        // digits are clickable.
        SpannableStringBuilder style = new SpannableStringBuilder(tel);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:010-12345678"));
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Because super is not called, the default link styling, including the underline,
                // is not applied; only this color is.
                ds.setColor(mContext.getResources().getColor(R.color.color_05adee));
            }
        }, "如有疑问，请咨询示例金融客服：".length(),
                "如有疑问，请咨询示例金融客服：".length() + "010-12345678".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mTextMsg.setMovementMethod(LinkMovementMethod.getInstance());
        mTextMsg.setText(style);

        mCmbcPwd.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    /**
     * Keeps the first three digits and digits eight to eleven of the number. For example,
     * "13812345678" becomes "138****5678". A number of seven digits or fewer gives an empty
     * string, so the hint shows no number.
     */
    private String getMaskedPhone() {
        String value = "";
        if (phoneNumber != null && phoneNumber.length() > 7) {
            value = new StringBuffer().append(phoneNumber.substring(0, 3))
                    .append("****").append(phoneNumber.substring(7, 11)).toString();
        }
        return value;
    }

    /**
     * Called from the text watcher and after a keyboard success. The code is trimmed, so a field
     * holding only spaces keeps the button disabled.
     */
    private void updateCloseButton() {
        if (mUserIponeCode.getText().toString().trim().length() > 0
                && password.length() > 0) {
            mCloseButton.setEnabled(true);
        } else {
            mCloseButton.setEnabled(false);
        }
    }

    /**
     * afterFetch is true when this call comes right after a fetch. If that fetch still left no
     * key, it shows an error instead of fetching again, which stops a fetch/open loop.
     */
    private void openPasswordKeyboard(boolean afterFetch) {
        if (randomKey.isEmpty()) {
            if (afterFetch) {
                ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
            } else {
                fetchRandomKey(true);
            }
        } else {
            // The current key goes into the keyboard's JSON config under randomNumber. The config
            // is passed to show as a string, together with rootView.
            JSONObject keyboardJson = new JSONObject();
            try {
                keyboardJson.put("id", "0");
                keyboardJson.put("randomNumber", randomKey);
                keyboardJson.put("max", "6");
                keyboardJson.put("min", "6");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String jsonString = keyboardJson.toString();
            passwordKeyboard.show(jsonString, 1, rootView, new PasswordKeyboard.KeyboardCallback() {
                @Override
                public void onSuccess(String s) {
                    password = s;
                    // The label shows a fixed six-star mask whatever the value returned.
                    mCmbcPwd.setText("******");
                    mCmbcPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                    updateCloseButton();
                }

                @Override
                public void onFailure(String s) {
                    Log.i("", "onPwdSucess: " + s);
                    // A failed encryption clears any earlier password, so the button cannot stay
                    // enabled with stale input.
                    resetPassword();
                    ToastUtil.showToast(mContext, "密码加密失败" + s, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Asks for a new keyboard random. When openWhenReady is true and a key arrives, the keyboard
     * opens right away.
     */
    private void fetchRandomKey(final boolean openWhenReady) {
        showProgressDialog();

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        // The "get_random" tag is the one onDestroy cancels.
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // Each callback path closes the progress dialog opened above.
                closeProgressDialog();
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    JSONObject obj = JsonResponses.getData(response);
                    randomKey = obj.optString("random");
                    // The serial is stored with the key because preCloseAccount sends both, as
                    // pwRandom and pwRandomNo.
                    randomSerialNo = obj.optString("randomNo");

                    if (!randomKey.isEmpty()) {
                        if (openWhenReady) {
                            // The key is non-empty here, so this opens the keyboard at once; true
                            // marks the call as one that follows a fetch.
                            openPasswordKeyboard(true);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "键盘初始化失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取键盘失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // Network failures show a message through Controller before the dialog closes.
                Controller.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    /**
     * Requests an SMS code for the bound phone after checking that the number is non-empty and
     * passes CommonUtils.isMobileNumber. On status 0 it stores the task id, disables the send
     * control and starts the countdown.
     */
    private void sendSmsCode() {
        if (phoneNumber.isEmpty()) {
            Toast.makeText(this, R.string.str_phonenumber_empty_warning, Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isMobileNumber(phoneNumber)) {
            Toast.makeText(this, R.string.mobile_number_notvalid, Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            Map<String, String> map = new HashMap<>();
            map.put("phone", phoneNumber);
            map.put("type", "C04");
            mHttpService.createMinshengCodes(map, "cmbc_send_code", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    closeProgressDialog();
                    if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null
                            && !JsonResponses.getData(response).equals("")) {
                        JSONObject obj = JsonResponses.getData(response);
                        // A missing status defaults to -1, so only an explicit 0 counts as sent.
                        int status = obj.optInt("status", -1);
                        if (status == 0) {
                            codeTaskId = obj.optString("taskId");
                            mSendCode.setEnabled(false);
                            // Runs 60 * 1000 ms with 1000 ms ticks; the send control stays
                            // disabled until onFinish re-enables it.
                            countDownTimer = new SendCodeTimer(60 * 1000, 1000);
                            countDownTimer.start();
                            ToastUtil.showToast(mContext, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    closeProgressDialog();
                    return new String[0];
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    // Network errors on this request only close the dialog, with no message shown.
                    closeProgressDialog();
                }
            });
        }
    }

    /**
     * An inner class, so its callbacks can update mSendCode on the activity directly.
     */
    public class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables sending and restores the original label once the countdown ends.
            mSendCode.setEnabled(true);
            mSendCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms remaining shows as "59s".
            long seconds = millisUntilFinished / 1000;
            mSendCode.setText(seconds + "s");
        }
    }

    /**
     * Restores the password prompt and its color and clears the stored password. It disables close
     * directly rather than going through updateCloseButton.
     */
    private void resetPassword() {
        mCmbcPwd.setText("请输入电子银行交易密码");
        mCmbcPwd.setTextColor(getResources().getColor(R.color.common_text_color8));
        password = "";
        mCloseButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Handles the three controls registered in initViews. The password field passes false, so
        // an empty key leads to a fetch before the keyboard opens.
        switch (v.getId()) {
            case R.id.cmbc_pwd: // 密码框
                openPasswordKeyboard(false);
                break;

            case R.id.send_code: // 发送验证码
                sendSmsCode();
                break;

            case R.id.close_button: // 销户
                onConfirmClick();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers all four tags used by the requests in this class, so none is left pending once
        // the screen is destroyed.
        mHttpService.cancelAll("get_random");
        mHttpService.cancelAll("cmbc_send_code");
        mHttpService.cancelAll("pre_close_account");
        mHttpService.cancelAll("close_cmbc_account");
    }

    /**
     * Re-checks the inputs even though the button is normally disabled without them: first the
     * trimmed code, then the password, each with its own toast. Only then does it start the
     * pre-close request.
     */
    private void onConfirmClick() {
        String code = mUserIponeCode.getText().toString().trim();
        if (code == null || code.isEmpty()) {
            ToastUtil.showToast(mContext, "请输入验证码", Toast.LENGTH_SHORT);
        } else if (password.isEmpty()) {
            ToastUtil.showToast(mContext, "请输入交易密码", Toast.LENGTH_SHORT);
        } else {
            preCloseAccount(code);
        }
    }

    /**
     * Reached from the "92" dialog. For a positive balance it opens the withdraw screen with the
     * same AccountInfo; otherwise it only shows a toast.
     */
    private void openWithdrawActivity() {
        if (accountInfo != null) {
            if (accountInfo.getBalance() > 0) {
                Intent intent = new Intent(mContext, CmbcAccountWithdrawActivity.class);
                intent.putExtra("account_info", accountInfo);
                // Started for a result so that onActivityResult can close this screen after a
                // successful withdrawal.
                startActivityForResult(intent, withdrawRequestCode);
            } else {
                ToastUtil.showToast(mContext, "单前余额为0元", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; a cancelled or unrelated result leaves this screen open.
        if (Activity.RESULT_OK == resultCode && withdrawRequestCode == requestCode) {
            finish();
        }
    }

    /**
     * Picks the message and button labels from closeStatus. For example, "92" gives two buttons:
     * confirm opens the withdraw screen and cancel finishes. "00" and "91" give only a confirm
     * that finishes. Any other value, including "", gives only a confirm that just dismisses the
     * dialog.
     */
    private void showCloseResultDialog() {
        String title = "";
        String okText = "";
        String cancelText = "";
        switch (closeStatus) {
            case "00":
                okText = "我知道了";
                title = " 您已成功注销民生银行电子账户";
                break;

            case "91":
                okText = "我知道了";
                title = "预销户处理中，您已签约民生理财产品，请等待银行系统自动解约，需1-2天时间。";
                break;

            case "92":
                okText = "转出至电子账户余额";
                cancelText = "我知道了";
                title = "预销户完成，请先转出您电子账户内的余额。";
                break;

            case "93":
                okText = "去销户";
                cancelText = "我知道了";
                title = "预销户完成，可以去销户了";
                break;

            default:
                okText = "我知道了";
                title = "销户失败，详情请咨询示例金融客服电话010-12345678";
                break;
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        // The cancel button is added only when a label was set, which happens for "92" and "93",
        // and clicking it finishes the activity.
        if (!cancelText.isEmpty()) {
            builder.setCancelButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        if (!okText.isEmpty()) {
            builder.setConfirmButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // closeStatus is read when the button is clicked, not when the dialog is
                    // built.
                    switch (closeStatus) {
                        case "92":
                            // 转出至电子账户余额
                            openWithdrawActivity();
                            break;

                        case "93":
                            // 去销户
                            requestCloseAccount();
                            break;

                        case "00":
                        case "91":
                            dialog.dismiss();
                            finish();
                            break;

                        // For any other status the dialog is only dismissed and the user stays on
                        // this screen.
                        default:
                            break;
                    }
                }
            });
        }
        builder.setCancelTextColor(R.color.common_text_color5);
        builder.setConfirmTextColor(R.color.color_1e91eb);
        builder.setMessage(title);
        builder.setTitle("系统提示");
        builder.create().show();
    }

    /**
     * Sends the final close request with an empty parameter map; it is reached only from the "93"
     * dialog. A missing status defaults to 0, so it counts as success and finishes the activity. A
     * non-success response shows the server message when there is one.
     */
    private void requestCloseAccount() {
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        mHttpService.minshengClose(map, "close_cmbc_account", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject obj = JsonResponses.getData(response);
                    int status = obj.optInt("status", 0);
                    if (status == 0) {
                        ToastUtil.showToast(mContext, "销户成功", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, "销户失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    String errorMsg = JsonResponses.getMessage(response);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                    }
                }
                // The progress dialog closes after the response is handled on either branch.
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
                Controller.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * Sends the SMS code with its task id, plus the keyboard password together with the random key
     * and serial it was produced with.
     */
    private void preCloseAccount(String code) {
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("codeTaskId", codeTaskId);
        map.put("password", password);
        map.put("pwRandom", randomKey);
        map.put("pwRandomNo", randomSerialNo);
        // The key is cleared once it is sent, so the next password entry fetches a fresh key
        // through openPasswordKeyboard.
        this.randomKey = "";
        mHttpService.minshengPreClose(map, "pre_close_account", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject obj = JsonResponses.getData(response);
                    // A missing status defaults to 0 and is treated as success.
                    int state = obj.optInt("status", 0);
                    if (state == 0) {
                        // An absent closeStatus becomes "", which shows the generic failure
                        // dialog.
                        closeStatus = obj.optString("closeStatus", "");
                        showCloseResultDialog();
                        // The result is set to RESULT_OK here, so the caller receives it whenever
                        // this screen later finishes, whichever button the dialog leads to.
                        setResult(Activity.RESULT_OK);
                    } else {
                        // On a non-zero status the message comes from statusMsg in the data
                        // object, not from the response envelope.
                        String errorMsg = obj.optString("statusMsg");
                        if (errorMsg != null && !errorMsg.isEmpty()) {
                            ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    String errorMsg = JsonResponses.getMessage(response);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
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
                Controller.showNetworkError(mContext, error);
            }
        });
    }
}
