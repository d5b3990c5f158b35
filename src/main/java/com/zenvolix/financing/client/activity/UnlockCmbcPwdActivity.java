/*
 * Lets the user unlock an electronic account's transaction password with an SMS code and a
 * password typed on a secure keyboard. initData reads the account from the intent and takes the
 * reserved phone from the first bound card, closing the screen if either is missing. Sending a
 * code stores a task id and starts a 60-second countdown. Tapping the password field fetches a
 * keyboard random string if none is held, then opens the keyboard, whose result fills password.
 * submitUnlock sends all of these, and every outcome clears the password so it must be entered
 * again.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
 * State shared across callbacks: random and randomNo come from fetchKeyboardRandom, codeTaskId and
 * codeTimer from sendSmsCode, and password from the keyboard. submitUnlock reads all of them.
 */
public class UnlockCmbcPwdActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    @Bind(R.id.account_web_account)
    TextView mAccountWebAccount;
    @Bind(R.id.user_ipone_code)
    EditText mUserIphoneCode;
    @Bind(R.id.send_code)
    TextView mSendCode;
    @Bind(R.id.phone_msg)
    TextView mPhoneMsg;
    @Bind(R.id.button)
    Button mButton;
    @Bind(R.id.cmbc_pwd)
    TextView mCmbcPwd;
    /**
     * Kept so the password keyboard can be shown against the content root.
     */
    private View rootView;
    private AccountInfo accountInfo; // 要操作的电子账户
    private String cardPhone = ""; // 预留的手机号
    private PasswordKeyboard keyboard; // 密码键盘
    /**
     * Random string the keyboard is initialised with. An empty value means a new one must be
     * fetched before the keyboard can open. randomNo arrives alongside it and is sent with the
     * unlock request.
     */
    private String random = "";
    private String randomNo = "";
    /**
     * Task id of the last SMS code sent. An empty value blocks submission in onConfirmClick.
     */
    private String codeTaskId = "";
    /**
     * Result string from the keyboard, never shown on screen. It is cleared after every unlock
     * attempt.
     */
    private String password = "";
    /**
     * Null until the first successful send. submitUnlock relies on it being set, which holds
     * because codeTaskId only becomes non-empty in the same branch that creates the timer.
     */
    private SendCodeTimer codeTimer = null;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so the same view can be kept in rootView and handed to the
        // keyboard.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_unlock_cmbc_pwd, null);
        setContentView(rootView);
        // Must come before initData, which reads the bound fields.
        ButterKnife.bind(this);

        initData();
    }

    /**
     * 描述：初始化数据.
     */
    private void initData() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keyboard = new PasswordKeyboard(UnlockCmbcPwdActivity.this);
        Intent intent = getIntent();
        accountInfo = intent.getParcelableExtra("account_info");
        // finish does not stop this method, so the return is what keeps a null account from being
        // used below.
        if (accountInfo == null) {
            finish();
            ToastUtil.showToast(mContext, "获取电子账户失败", Toast.LENGTH_SHORT);
            return;
        }
        // Only the first bound card is used. With no cards, cardPhone stays empty and the check
        // below closes the screen.
        if (accountInfo.getBindBankCards().size() > 0) {
            BindBankCard bankCard = accountInfo.getBindBankCards().get(0);
            if (bankCard != null) {
                cardPhone = bankCard.getPhone();
            }
        }
        if (cardPhone == null || cardPhone.isEmpty()) {
            finish();
            ToastUtil.showToast(mContext, "获取绑定卡的手机号失败", Toast.LENGTH_SHORT);
            return;
        }

        mAccountWebAccount.setText(accountInfo.getWebAccount());
        mPhoneMsg.setText("验证码将发送至您绑定银行卡的预留手机号" + getMaskedPhone());
        mCmbcPwd.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mUserIphoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmbc_pwd: // 密码输入框
                // Resets the field display before the keyboard opens. showKeyboard(false) fetches
                // a random string first when none is held.
                mCmbcPwd.setText("请输入交易密码");
                mCmbcPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
                showKeyboard(false);
                break;

            case R.id.send_code: // 发送验证码
                sendSmsCode();
                break;

            case R.id.button: // 确认按钮
                onConfirmClick();
                break;

            default:
                break;
        }
    }

    /**
     * 描述：更新'确定'按钮的可用状态.
     */
    private void updateSubmitButton() {
        // Enabled only when a keyboard result is held and the trimmed code is non-empty. For
        // example, a code made only of spaces keeps it disabled.
        if (password.length() > 0 && mUserIphoneCode.getText().toString().trim().length() > 0) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }

    /**
     * 描述：获取隐藏中间四位的手机号.
     *
     * @return the masked phone
     */
    private String getMaskedPhone() {
        // Keeps the first three characters and those from index 7 to 10, so 12345678901 becomes
        // 123****8901. Seven or fewer characters give an empty string.
        if (cardPhone == null || cardPhone.length() <= 7) {
            return "";
        }
        return new StringBuffer().append(cardPhone.substring(0, 3)).append("****")
                .append(cardPhone.substring(7, 11)).toString();
    }

    private void onConfirmClick() {
        // An empty task id means no code has been sent successfully yet, so the request would lack
        // its task id.
        if (codeTaskId.isEmpty()) {
            ToastUtil.showToast(mContext, "请发送验证码", Toast.LENGTH_SHORT);
            return;
        }
        submitUnlock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the unlock and send-code requests by their tags so their callbacks no longer
        // reach this finished activity.
        mHttpService.cancelAll("unlock_cmbc_pwd");
        mHttpService.cancelAll("cmbc_send_code");
    }

    /**
     * 描述：提交解锁密码请求.
     */
    private void submitUnlock() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("code", mUserIphoneCode.getText().toString().trim());
        params.put("codeTaskId", codeTaskId);
        params.put("password", password);
        params.put("random", random);
        params.put("randomNo", randomNo);
        // The random string is cleared once used, so the next password entry fetches a fresh one.
        random = "";
        // cancel stops the countdown without calling onFinish, so onFinish is called directly to
        // re-enable the send button at once.
        codeTimer.cancel();
        codeTimer.onFinish();
        mHttpService.minshengUnlockPassword(params, "unlock_cmbc_pwd", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String apiTag, JSONObject response) {
                closeProgressDialog();
                // Runs on every outcome, as in the other two callbacks, so any attempt requires
                // the password to be entered again.
                resetPasswordInput();

                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    // A missing status defaults to -1 and is treated as failure.
                    int status = data.optInt("status", -1);
                    if (status == 0) {
                        // 解锁成功
                        ToastUtil.showToast(mContext, "密码解锁成功", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        // A nonzero status is shown in a dialog, with a default text when
                        // statusMsg is absent.
                        String statusMsg = data.optString("statusMsg", "密码解锁失败");
                        if (statusMsg != null && !statusMsg.isEmpty()) {
                            showNoticeDialog(statusMsg);
                        }
                    }

                } else {
                    String errMsg = JsonResponses.getMessage(response);
                    if (errMsg != null && !errMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errMsg, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String apiTag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                resetPasswordInput();
                return new String[0];
            }

            @Override
            public void onError(String apiTag, VolleyError error) {
                closeProgressDialog();
                resetPasswordInput();
                mController.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * 描述：显示消息提示对话框.
     *
     * @param message 要显示的消息
     */
    private void showNoticeDialog(String message) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setConfirmButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setConfirmTextColor(R.color.common_text_color5);
        builder.setMessage(message);
        builder.setTitle("系统提示");
        builder.create().show();
    }

    /**
     * 描述：显示键盘.
     *
     * @param onlyError 当键盘未初始化时，是否直接报错（true则直接报错，false为重新初始化）
     */
    private void showKeyboard(boolean onlyError) {
        if (random.isEmpty()) {
            if (onlyError) {
                ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
            } else {
                fetchKeyboardRandom(true);
            }
        } else {
            JSONObject args = new JSONObject();
            try {
                args.put("id", String.valueOf(0));
                args.put("randomNumber", random);
                args.put("max", "6");
                args.put("min", "6");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            keyboard.show(args.toString(),
                    1,
                    rootView,
                    new PasswordKeyboard.KeyboardCallback() {
                        @Override
                        public void onSuccess(String jsonResult) {
                            // Stores the keyboard's result string and shows six mask characters,
                            // whatever the result contains.
                            password = jsonResult;
                            mCmbcPwd.setText("******");
                            mCmbcPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                            updateSubmitButton();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            Log.i("", "onPwdSucess: " + errorMessage);
                            // Failure leaves password unchanged, so the confirm button keeps its
                            // previous state.
                            ToastUtil.showToast(mContext, "密码加密失败" + errorMessage, Toast.LENGTH_SHORT);
                        }
                    }
            );
        }
    }

    /**
     * 重置密码框的显示.
     */
    private void resetPasswordInput() {
        // Also disables the confirm button through updateSubmitButton, since password is now
        // empty.
        mCmbcPwd.setText("请输入交易密码");
        mCmbcPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
        password = "";
        updateSubmitButton();
    }

    /**
     * 描述：获取键盘加密随机串.
     *
     * @param showKeyboard 获取键盘随机数成功后，是否自动显示键盘
     */
    private void fetchKeyboardRandom(final boolean showKeyboard) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String apiTag, JSONObject response) {
                closeProgressDialog();
                // Requires a successful response with non-null data. An empty random string in
                // that data gets its own message below.
                if (JsonResponses.isSuccess(response)
                        && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    JSONObject data = JsonResponses.getData(response);
                    random = data.optString("random");
                    randomNo = data.optString("randomNo");
                    if (!random.isEmpty()) {
                        // Passing true makes showKeyboard report an error rather than fetch again,
                        // which stops a repeated fetch loop.
                        if (showKeyboard) {
                            // 初始化成功，显示键盘
                            showKeyboard(true);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "键盘初始化失败", Toast.LENGTH_SHORT);
                    }

                } else {
                    // 随机数获取失败
                    ToastUtil.showToast(mContext, "获取键盘失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String apiTag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String apiTag, VolleyError error) {
                mController.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    /**
     * 描述：发送短信验证码.
     */
    private void sendSmsCode() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // Sends the code to the card's reserved phone read in initData.
        params.put("phone", cardPhone);
        params.put("type", "P02");
        mHttpService.createMinshengCodes(params, "cmbc_send_code", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String apiTag, JSONObject response) {
                closeProgressDialog();

                if (JsonResponses.isSuccess(response)
                        && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    JSONObject data = JsonResponses.getData(response);
                    int status = data.optInt("status", -1);
                    if (status == 0) {
                        // Only status 0 records the task id and starts the countdown. Any other
                        // status leaves the previous task id in place.
                        codeTaskId = data.optString("taskId");
                        mSendCode.setEnabled(false);
                        // Clearing the code field also disables the confirm button through the
                        // text watcher.
                        mUserIphoneCode.setText("");
                        // 60 000 ms in 1 000 ms steps gives about one tick per second until the
                        // send button is re-enabled.
                        codeTimer = new SendCodeTimer(60 * 1000, 1000);
                        codeTimer.start();
                        ToastUtil.showToast(mContext, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                    }

                } else {
                    ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String apiTag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String apiTag, VolleyError error) {
                // Unlike the other requests, a network error here only closes the progress dialog
                // and shows no message.
                closeProgressDialog();
            }
        });
    }

    /**
     * 验证码发送倒计时
     */
    public class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Called by the countdown when it ends and directly by submitUnlock. It re-enables the
         * button and restores its label.
         */
        @Override
        public void onFinish() {
            mSendCode.setEnabled(true);
            mSendCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down, so 59 500 ms shows as 59s.
            long lastSeconds = millisUntilFinished / 1000;
            mSendCode.setText(lastSeconds + "s");
        }
    }
}
