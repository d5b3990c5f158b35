/*
 * Resets the transaction password of the account passed in the intent. It takes the first bound
 * card's phone, sends an SMS code to it, and collects a reset code and the new password typed
 * twice on a secure keyboard. The keyboard needs a server random key, which fetchRandomKeys loads
 * on demand and then hands back to showKeyboard. Each keyboard result is stored encrypted in
 * newPwd or confirmPwd, chosen by inputTarget. updateSubmitState enables submit only when all four
 * inputs are present, and checkAndSubmit also requires an SMS task id before submitReset sends
 * everything.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.cmbc.passguard.PassGuardEdit;

import com.keyboard.PasswordKeyboard;
import com.android.volley.VolleyError;
import com.cfca.mobile.sipcryptor.CodeException;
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

public class CmbcResetPwdActivity extends BaseFragmentActivity implements View.OnClickListener{

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    @Bind(R.id.account_web_account)
    TextView mAccountWebAccount;
    @Bind(R.id.cmbc_result_code)
    EditText mCmbcResultCode;
    @Bind(R.id.cmbc_new_pwd)
    TextView mCmbcNewPwd;
    @Bind(R.id.cmbc_new_confirm_pwd)
    TextView mCmbcNewConfirmPwd;
    @Bind(R.id.user_ipone_code)
    EditText mUserIphoneCode;
    @Bind(R.id.send_code)
    TextView mSendCode;
    @Bind(R.id.phone_msg)
    TextView mPhoneMsg;
    @Bind(R.id.button)
    Button mButton;
    /**
     * Holds the first bound card's phone. init closes the activity when it stays null or empty.
     */
    private String phone = "";
    /**
     * Server random used to encrypt keyboard input. Empty means showKeyboard must fetch one first,
     * and submitReset empties it after one use. randomKeyNo is the value sent with it in the reset
     * request.
     */
    private String randomKey = "";
    private String randomKeyNo = "";
    /**
     * These hold encrypted keyboard output, not plain text. An empty string means the field has
     * not been entered yet, which keeps submit disabled.
     */
    private String newPwd = "";
    private String confirmPwd = "";
    private AccountInfo accountInfo;
    /**
     * 0 sends the next keyboard result to the new-password field, 1 to the confirm field.
     */
    private int inputTarget = 0;
    /**
     * Kept so the keyboard can be shown against the screen's root view.
     */
    private View rootView;
    /**
     * Set only by a successful SMS request. While it is empty, checkAndSubmit refuses to submit.
     */
    private String taskId = "";
    /**
     * Null until the first successful SMS request creates a timer.
     */
    private SendCodeTimer sendCodeTimer = null;
    /**
     * Each field keeps its keyboard edit object so passwordsMatch can compare the two entries with
     * inputEqualsWith.
     */
    private PassGuardEdit newPwdEdit;
    private PassGuardEdit confirmPwdEdit;
    private PasswordKeyboard keyboard;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated by hand so rootView can be reused for the keyboard.
        // ButterKnife.bind must run after setContentView or the required views are not found.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_reset_cmbc_pwd, null);
        setContentView(rootView);
        ButterKnife.bind(this);
        init();

    }

    private void init() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        keyboard = new PasswordKeyboard(this);

        // Without the account parcel the screen cannot work, so the final else branch closes it.
        accountInfo = getIntent().getParcelableExtra("account_info");
        if(accountInfo != null){
            //获取绑定卡的手机号码
            if(accountInfo.getBindBankCards().size()>0){
                BindBankCard card = accountInfo.getBindBankCards().get(0);
                if(card != null){
                    phone = card.getPhone();
                }
            }

            // In this branch no listeners are registered. The toast is shown right after finish is
            // requested.
            if(phone == null || phone.isEmpty() ){
                finish();
                ToastUtil.showToast(mContext, "获取绑定卡的手机号失败", Toast.LENGTH_SHORT);
            }else{
                mAccountWebAccount.setText(accountInfo.getWebAccount());
                //初始化界面显示
                mPhoneMsg.setText("验证码将发送至您绑定银行卡的预留手机号" + maskedPhone());

                mCmbcNewPwd.setOnClickListener(this);
                mCmbcNewConfirmPwd.setOnClickListener(this);
                mSendCode.setOnClickListener(this);
                mButton.setOnClickListener(this);

                //监听输入状态
                mCmbcResultCode.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updateSubmitState();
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
                    public void afterTextChanged(Editable s) {
                        updateSubmitState();
                    }
                });
            }

        }else {
            finish();
            ToastUtil.showToast(mContext, "获取电子账户失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.send_code:// 发送验证码
                sendSmsCode();
                break;
            case R.id.cmbc_new_pwd:
                // Tapping a password field resets its display to the placeholder and opens the
                // keyboard for that field. The stored encrypted value is replaced only when the
                // keyboard reports success.
                mCmbcNewPwd.setText("请输入新交易密码");
                mCmbcNewPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
                inputTarget = 0;
                showKeyboard(false);
                break;
            case R.id.cmbc_new_confirm_pwd:
                mCmbcNewConfirmPwd.setText("请确认新交易密码");
                mCmbcNewConfirmPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
                inputTarget = 1;
                showKeyboard(false);
                break;
            case R.id.button://提交
                checkAndSubmit();
                break;
        }
    }

    /**
     * 提交信息
     */
    private void checkAndSubmit() {
        // taskId and sendCodeTimer are set in the same success branch of sendSmsCode, so passing
        // this check also means the timer exists for submitReset.
        if (taskId.isEmpty()) {
            ToastUtil.showToast(mContext, "请发送验证码", Toast.LENGTH_SHORT);
           return;
        }
        submitReset();

    }

    /**
     * 提交重置密码请求
     */
    private void submitReset() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("code", mUserIphoneCode.getText().toString().trim());
        params.put("codeTaskId", taskId);
        params.put("resetCode", mCmbcResultCode.getText().toString().trim());
        params.put("newPw1", newPwd);
        params.put("newPw2", newPwd);
        params.put("newPwRandom", randomKey);
        params.put("newPwRandomNo", randomKeyNo);
        //随机数使用一次就清空
        randomKey = "";
        // Calling onFinish directly re-enables the send button and resets its label at once.
        // cancel then stops any further ticks from overwriting the label.
        sendCodeTimer.onFinish();
        sendCodeTimer.cancel();

        mHttpService.minshengResetPassword(params, "reset_cmbc_pwd", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // The passwords are cleared on every outcome, so after a failed attempt both must
                // be entered again on the keyboard.
                clearPasswords();
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    // A status of 0, or a missing status, counts as success. Any other value shows
                    // the server's statusMsg in a dialog, defaulting to a generic failure text.
                    int status = data.optInt("status", 0);

                    if(status == 0 ){  //成功
                        ToastUtil.showToast(mContext, "重置密码成功", Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    }else {//失败
                        String statusMsg = data.optString("statusMsg", "重置密码失败");
                        if(statusMsg != null && !statusMsg.isEmpty()){
                            showErrorDialog(statusMsg);
                        }
                    }
                }else {
                    // When the response is not a success or has no data, its top-level message is
                    // toasted if present.
                    String msg = JsonResponses.getMessage(response);
                    if(msg != null && !msg.isEmpty()){
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                clearPasswords();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                clearPasswords();
                mController.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * For phones longer than seven characters it keeps characters 0 to 2, adds four stars, then
     * appends characters 7 to 10. For example, 12345678901 becomes 123****8901. A null or shorter
     * phone yields an empty string.
     */
    private String maskedPhone() {
        if (phone == null || phone.length() <= 7) {
            return "";
        }
        return new StringBuffer()
                .append(phone.substring(0, 3))
                .append("****")
                .append(phone.substring(7, 11))
                .toString();
    }

    /**
     * Shows a modal notice with a single dismiss button, used for server-side reset failures.
     */
    private void showErrorDialog(String msg){
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
        builder.setConfirmButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setConfirmTextColor(R.color.common_text_color5);
        builder.setMessage(msg);
        builder.setTitle("系统提示");
        builder.create().show();
    }

    private void showKeyboard(boolean isRefresh){
        // isRefresh is true only when fetchRandomKeys calls back. A still-empty key then shows a
        // failure toast instead of starting another fetch.
        if (randomKey.isEmpty()) {
            if (!isRefresh) {
                fetchRandomKeys(true);
            }else {
                ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
            }
        }else {
            //密码加密
            JSONObject keyboardMessage = new JSONObject();
            try {
                keyboardMessage.put("id", inputTarget + "");
                keyboardMessage.put("randomNumber", randomKey);
                keyboardMessage.put("max", "6");
                keyboardMessage.put("min", "6");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            keyboard.show(keyboardMessage.toString(), 1, rootView, new PasswordKeyboard.KeyboardCallback() {
                @Override
                public void onSuccess(String encValue) {
                    // inputTarget is read when the callback fires, so the result goes to the field
                    // tapped last.
                    if(inputTarget == 0){
                        newPwd = encValue;
                        newPwdEdit = keyboard.getPassGuardEdit();
                        mCmbcNewPwd.setText("******");
                        mCmbcNewPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                    }else if (inputTarget == 1){
                        confirmPwd = encValue;
                        confirmPwdEdit = keyboard.getPassGuardEdit();
                        mCmbcNewConfirmPwd.setText("******");
                        mCmbcNewConfirmPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                    }
                    // Runs after either field is filled. When both are set and differ, it toasts
                    // and clears both.
                    passwordsMatch();
                    updateSubmitState();
                }

                @Override
                public void onFailure(String errorMsg) {
                    Log.i("", "onPwdSucess: " + errorMsg);

                    ToastUtil.showToast(mContext, "密码加密失败" + errorMsg, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the SMS and reset requests by tag stops their callbacks from touching views
        // of a destroyed activity.
        mHttpService.cancelAll("cmbc_send_code");
        mHttpService.cancelAll("reset_cmbc_pwd");
    }

    private boolean passwordsMatch() {
        boolean isEqual = false;
        // Returns false without a message until both entries and both edit objects exist.
        if (newPwd.isEmpty() || confirmPwd.isEmpty() || newPwdEdit == null || confirmPwdEdit == null) {
            return false;
        }

        try {
            isEqual = newPwdEdit.inputEqualsWith(confirmPwdEdit);
        } catch (CodeException e) {
            e.printStackTrace();
        }
        if(!isEqual){
            ToastUtil.showToast(mContext, "新密码跟确认密码不一致", Toast.LENGTH_SHORT);
            clearPasswords();
        }
        return isEqual;
    }

    /**
     * When shouldShow is true, it chains into showKeyboard(true) once a non-empty random arrives.
     * Both random and randomNo are overwritten from the response, and an empty random leaves the
     * keyboard closed with a toast.
     */
    private void fetchRandomKeys(final boolean shouldShow) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();

                if ((!JsonResponses.hasData(response) || JsonResponses.getData(response) == null ||
                        JsonResponses.getData(response).equals(""))) {
                    ToastUtil.showToast(mContext, "获取键盘失败", Toast.LENGTH_SHORT);
                    return;
                }
                JSONObject dataObj = JsonResponses.getData(response);

                randomKey = dataObj.optString("random");
                randomKeyNo = dataObj.optString("randomNo");
                if(randomKey.isEmpty()){
                    ToastUtil.showToast(mContext, "键盘初始化失败", Toast.LENGTH_SHORT);
                }else {
                    if(shouldShow){
                        showKeyboard(true);
                    }
                }

            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                mController.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    /**
     * 清除密码
     */
    private void clearPasswords() {
        // Resets both fields to placeholders and empties both encrypted values. The edit objects
        // stay until the next keyboard success replaces them.
        mCmbcNewPwd.setText("请输入新交易密码");
        mCmbcNewPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
        newPwd = "";

        mCmbcNewConfirmPwd.setText("请确认新交易密码");
        mCmbcNewConfirmPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
        confirmPwd = "";
    }

    private void updateSubmitState() {
        // The codes are trimmed, so input that is only whitespace keeps the button disabled.
        if(confirmPwd.length() > 0 && newPwd.length()>0
                && mUserIphoneCode.getText().toString().trim().length() > 0
                && mCmbcResultCode.getText().toString().trim().length() > 0)
        {
            mButton.setEnabled(true);
        }
        else {
            mButton.setEnabled(false);
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // Requests an SMS code for the bound phone. The progress dialog is closed on every
        // callback path.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "P04");

        mHttpService.createMinshengCodes(params, "cmbc_send_code", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                if ((!JsonResponses.hasData(response) || JsonResponses.getData(response) == null ||
                        JsonResponses.getData(response).equals(""))) {
                    ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                    return;
                }

                JSONObject dataObj = JsonResponses.getData(response);
                // A missing status defaults to -1, so only an explicit 0 counts as sent.
                int status = dataObj.optInt("status", -1);
                if(status == 0){
                    taskId = dataObj.optString("taskId");
                    mSendCode.setEnabled(false);
                    // A successful send clears any previously typed code, which disables submit
                    // through the text watcher.
                    mUserIphoneCode.setText("");
                    // Each success creates a fresh timer of 60000 ms total with a tick every 1000
                    // ms. The send button stays disabled until onFinish runs.
                    sendCodeTimer = new SendCodeTimer(60 * 1000, 1 * 1000);
                    sendCodeTimer.start();
                    ToastUtil.showToast(mContext, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                }else {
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
                closeProgressDialog();
            }
        });
    }

    /**
     * 定时器
     */
    public class SendCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture Total time for the whole countdown
         * @param countDownInterval Interval for each countdown step
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the send button. submitReset also calls this directly to end the countdown
            // early.
            mSendCode.setEnabled(true);
            mSendCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 59400 ms shows 59s.
            long second = millisUntilFinished / 1000;
            mSendCode.setText(second+"s");
        }
    }
}
