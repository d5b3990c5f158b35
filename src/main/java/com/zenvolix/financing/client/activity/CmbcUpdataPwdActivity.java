/*
 * Lets a user change a six-character transaction password for a bank electronic account. The
 * account from the intent supplies the web account that is shown and the reserved phone of the
 * first bound card; without either, the screen closes. Tapping a password row fetches a random
 * factor if none is held, then opens a secure keyboard that returns an encrypted value. pwdStep
 * records the active row and is read later by the network and keyboard callbacks. An SMS request
 * stores a task id and starts a 60-second countdown. Submitting needs that id, and the inputs are
 * reset whatever the outcome.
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

/**
 * 修改交易密码
 */
public class CmbcUpdataPwdActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Tags for the password-change and SMS-code requests; onDestroy cancels requests under the
     * same two string values.
     */
    private static final String HTTP_TASK_TAG_UPDATA_PWD = "updata_cmbc_pwd";
    private static final String HTTP_TASK_TAG_SEND_CODE = "cmbc_send_code";
    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;
    //the bank account
    @Bind(R.id.account_web_account)
    TextView mAccountWebAccount;
    //old pwd
    @Bind(R.id.cmbc_old_pwd)
    TextView mCmbcOldPwd;
    //new pwd
    @Bind(R.id.cmbc_new_pwd)
    TextView mCmbcNewPwd;
    //new pwd confirm
    @Bind(R.id.cmbc_new_confirm_pwd)
    TextView mCmbcNewConfirmPwd;
    //the checkcode of phone
    @Bind(R.id.user_ipone_code)
    EditText mUserIphoneCode;
    //send the code message to the phone of the bound card
    @Bind(R.id.send_code)
    TextView mSendCode;
    //phone message notice
    @Bind(R.id.phone_msg)
    TextView mPhoneMsg;
    @Bind(R.id.button)
    Button mButton;
    //reserved phone of the bound card
    private String phoneNumber = "";
    /**
     * Read from the intent extra "account_info"; setupViews closes the screen when it is absent.
     */
    private AccountInfo accountInfo;
    //random factors for the keyboard

    private String oldPwdRandom = "";
    /**
     * Random factor and its number for the old-password keyboard, filled by requestRandomKeys
     * while pwdStep is -1.
     */
    private String oldPwdRandomNo = "";
    /**
     * A single pair serves both the new and the confirm rows, so one fetch covers both entries.
     */
    private String newPwdRandom = "";
    private String newPwdRandomNo = "";

    //encrypted passwords
    private String oldPwdEncrypted = "";
    /**
     * Keyboard output for each row. An empty string means the row has no entry yet, which keeps
     * the submit button disabled.
     */
    private String newPwdEncrypted = "";
    private String newConfirmPwdEncrypted = "";

    /**
     * One keyboard helper is shared by all three rows. After a success, getPassGuardEdit gives the
     * edit that is kept for comparison.
     */
    private PasswordKeyboard keyboardHelper;
    /**
     * Kept so checkNewPasswordsMatch can compare the new and confirm entries through the SDK,
     * using only these objects and not readable text.
     */
    private PassGuardEdit newPwdInput;
    private PassGuardEdit newConfirmPwdInput;
    private View contentView;

    /**
     * Active row: -1 old, 0 new, 1 confirm. It is set on each tap and read again when the
     * random-key and keyboard callbacks fire, so the value at that moment decides which fields
     * they fill.
     */
    private int pwdStep = -1;
    /**
     * Set only by a successful SMS request; while it is empty, trySubmit refuses to submit.
     */
    private String codeTaskId="";
    /**
     * Created in the same step that sets codeTaskId, so a non-empty task id implies a timer exists
     * when submitPasswordChange cancels it.
     */
    private SendCodeTimer countDownTimer = null;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept because the secure keyboard is shown against this root view.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_updata_cmbc_pwd, null);
        setContentView(contentView);
        // Must follow setContentView so the ids resolve; setupViews uses the bound fields right
        // after.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        mTitleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        keyboardHelper = new PasswordKeyboard(this);
        accountInfo = getIntent().getParcelableExtra("account_info");
        // Finishing and then returning ensures no listeners are attached for a screen that is
        // closing.
        if (accountInfo == null) {
            finish();
            ToastUtil.showToast(mContext, "获取电子账户失败", Toast.LENGTH_SHORT);
            return;
        }
        //get the phone of user, and will use when getting check code
        if (accountInfo.getBindBankCards().size() > 0){
            BindBankCard bankCard = accountInfo.getBindBankCards().get(0);
            if (bankCard != null){
                this.phoneNumber = bankCard.getPhone();
            }
        }
        // Catches no bound cards, a null first card, and a null or empty phone alike.
        if (phoneNumber == null || phoneNumber.isEmpty()){
            finish();
            ToastUtil.showToast(mContext, "获取绑定卡的手机号失败", Toast.LENGTH_SHORT);
            return;
        }

        //show the bank account
        mAccountWebAccount.setText(this.accountInfo.getWebAccount());
        // For example, 12345678901 shows as 123****8901.
        mPhoneMsg.setText("验证码将发送至您绑定银行卡的预留手机号"+getMaskedPhone());
        mCmbcOldPwd.setOnClickListener(this);
        mCmbcNewPwd.setOnClickListener(this);
        mCmbcNewConfirmPwd.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mButton.setOnClickListener(this);
        // The submit button depends on the code and on three encrypted values, so each edit of the
        // code rechecks it.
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
        // Each password row resets its label to the grey prompt and sets pwdStep before asking for
        // input. The prompt stays until the keyboard returns a value.
        switch (v.getId()) {
            case R.id.cmbc_old_pwd:
                mCmbcOldPwd.setText("请输入原交易密码");
                mCmbcOldPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
                pwdStep = -1;
                handlePasswordInput(false);
                break;

            case R.id.send_code:
                sendSmsCode();
                break;

            case R.id.cmbc_new_pwd:
                mCmbcNewPwd.setText("请输入新交易密码");
                mCmbcNewPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
                pwdStep = 0;
                handlePasswordInput(false);
                break;

            case R.id.cmbc_new_confirm_pwd:
                mCmbcNewConfirmPwd.setText("请确认新交易密码");
                mCmbcNewConfirmPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
                pwdStep = 1;
                handlePasswordInput(false);
                break;
            case R.id.button:
                trySubmit();
            default:
                break;
        }
    }

    /**
     * Sending a code is required first. The button is enabled only when all four inputs are
     * non-empty (see updateSubmitButton).
     */
    private void trySubmit() {
        if(codeTaskId.isEmpty()){
            ToastUtil.showToast(mContext,"请发送验证码",Toast.LENGTH_SHORT);
        } else {
            submitPasswordChange();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHttpService.cancelAll("updata_cmbc_pwd");
        mHttpService.cancelAll("cmbc_send_code");
    }

    /**
     * Sends the code, the task id, the old value with its factor pair, and the new value with its
     * pair.
     */
    private void submitPasswordChange() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("code", mUserIphoneCode.getText().toString().trim());
        params.put("codeTaskId", codeTaskId);
        params.put("oldPw", oldPwdEncrypted);
        params.put("oldPwRandom", oldPwdRandom);
        params.put("oldPwRandomNo", oldPwdRandomNo);
        params.put("newPw1", newPwdEncrypted);
        // Both new-password fields carry newPwdEncrypted. The confirm row's value is used only by
        // checkNewPasswordsMatch.
        params.put("newPw2", newPwdEncrypted);
        params.put("newPwRandom", newPwdRandom);
        params.put("newPwRandomNo", newPwdRandomNo);
        //clear the used random factors
        oldPwdRandom = "";
        newPwdRandom = "";
        // CountDownTimer.cancel does not call onFinish, so it is called directly to re-enable the
        // send button and restore its label at once.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        mHttpService.minshengChangePassword(params, HTTP_TASK_TAG_UPDATA_PWD, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestId, JSONObject response) {
                // 界面回到初始状态
                resetPasswordInputs(1);

                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject resultObj = JsonResponses.getData(response);
                    // A data status of 0 means the change succeeded and the screen closes. Any
                    // other status shows statusMsg in a dialog, with a default text when it is
                    // missing.
                    int status = resultObj.optInt("status", 0);
                    if (status == 0) {
                        ToastUtil.showToast(mContext, "修改密码成功", Toast.LENGTH_SHORT);
                        finish(); // 成功后关闭当前页面

                    } else {
                        String statusMsg = resultObj.optString("statusMsg", "修改密码失败");
                        if (statusMsg != null && !statusMsg.isEmpty()) {
                            showNoticeDialog(statusMsg);
                        }
                    }

                } else {
                    // The top-level response failed; its message, if any, is shown as a toast.
                    String errorMsg = JsonResponses.getMessage(response);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public void onError(String requestId, VolleyError error) {
                // On a network error the progress dialog is closed, the inputs are cleared, and
                // the shared network-error display is used.
                closeProgressDialog();
                // 界面回到初始状态
                resetPasswordInputs(1);
                mController.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String requestId, ApiErrorInfo errorInfo) {
                // An API error also closes the progress dialog and clears all rows; an empty
                // argument array is returned.
                closeProgressDialog();
                // 界面回到初始状态
                resetPasswordInputs(1);
                return new String[0];
            }

        });
    }

    /**
     * Modal notice with a title and one confirm button that only dismisses it.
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
     * When the active row has no factor, fromPush false fetches one; the fetch then calls back
     * with true. If the factor is still empty on that second call, a toast is shown instead of
     * fetching again, so the two methods cannot loop.
     */
    private void handlePasswordInput(boolean fromPush) {
        // 判断是否已经初始化了安全键盘
        if (pwdStep == -1) {
            if (oldPwdRandom.isEmpty()) {
                if (fromPush) {
                    ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
                } else {
                    requestRandomKeys(true);
                }
                return;
            }
        } else {
            if (newPwdRandom.isEmpty()) {
                if (fromPush) {
                    ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
                } else {
                    requestRandomKeys(true);
                }
                return;
            }
        }

        // The keyboard config carries the row id as a string, the factor for that row's kind, and
        // a fixed length of exactly 6.
        JSONObject blinkKeyBoardJson = new JSONObject();
        try {
            blinkKeyBoardJson.put("id", String.valueOf(pwdStep));//pwdStep decides which input the keyboard fills
            if (pwdStep == -1){
                blinkKeyBoardJson.put("randomNumber", oldPwdRandom);
            }else {
                blinkKeyBoardJson.put("randomNumber", newPwdRandom);
            }
            blinkKeyBoardJson.put("max", "6");//password length
            blinkKeyBoardJson.put("min", "6");
        } catch (JSONException e) {
            // A JSONException is only printed; the keyboard gets whatever keys were added before
            // it.
            e.printStackTrace();
        }
        keyboardHelper.show(blinkKeyBoardJson.toString(), 1, contentView, new PasswordKeyboard.KeyboardCallback() {
            @Override
            public void onSuccess(String pwdContent) {

                // Each row stores its encrypted value and shows a six-star mask. The two new rows
                // also keep their PassGuardEdit for comparison.
                if (pwdStep == 0) {
                    newPwdEncrypted = pwdContent;
                    newPwdInput = keyboardHelper.getPassGuardEdit();
                    mCmbcNewPwd.setText("******");
                    mCmbcNewPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                } else if (pwdStep == 1) {
                    newConfirmPwdEncrypted = pwdContent;
                    newConfirmPwdInput = keyboardHelper.getPassGuardEdit();
                    mCmbcNewConfirmPwd.setText("******");
                    mCmbcNewConfirmPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                }else if (pwdStep == -1){
                    oldPwdEncrypted = pwdContent;
                    mCmbcOldPwd.setText("******");
                    mCmbcOldPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                }

                // After every entry the new pair is compared first; a mismatch clears both new
                // rows, and then the button state is rechecked.
                checkNewPasswordsMatch();
                updateSubmitButton();
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.i("", "onPwdSucess: " + errorMsg);
                ToastUtil.showToast(mContext, "密码加密失败" + errorMsg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns false without a message until both new entries and both edits exist. A CodeException
     * leaves the result false, so it counts as a mismatch: a toast is shown and the new and
     * confirm rows are reset.
     */
    private boolean checkNewPasswordsMatch() {
        if (newPwdEncrypted.isEmpty() || newConfirmPwdEncrypted.isEmpty()
                || newPwdInput == null || newConfirmPwdInput == null) {
            return false;
        }

        // 使用SDK提供的方法判断两次密码是否相同
        boolean passwordsSame = false;
        try {
            passwordsSame = newPwdInput.inputEqualsWith(newConfirmPwdInput);
        } catch (CodeException e) {
            e.printStackTrace();
        }

        if (!passwordsSame) {
            ToastUtil.showToast(mContext, "新密码跟确认密码不一致", Toast.LENGTH_SHORT);
            resetPasswordInputs(0);
        }
        return passwordsSame;
    }

    /**
     * Requests type "1". The reply goes into the old or the new factor pair according to pwdStep
     * when the response arrives.
     */
    private void requestRandomKeys(final boolean fromH5) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestId, JSONObject response) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    JSONObject jsonObject = JsonResponses.getData(response);
                    if (pwdStep == -1){
                        oldPwdRandom = jsonObject.optString("random");
                        oldPwdRandomNo = jsonObject.optString("randomNo");
                    }else {
                        newPwdRandom = jsonObject.optString("random");
                        newPwdRandomNo = jsonObject.optString("randomNo");
                    }

                    // Checks the factor just written. Only a non-empty one reopens the keyboard,
                    // and only when fromH5 is true.
                    if (!(pwdStep == -1 ? oldPwdRandom : newPwdRandom).isEmpty()) {
                        if (fromH5) {
                            handlePasswordInput(true);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "键盘初始化失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取键盘失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String requestId, VolleyError error) {
                // Shows the network error and closes the progress dialog; the factors stay empty,
                // so the next tap fetches again.
                mController.showNetworkError(mContext, error);
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String requestId, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    /**
     * All three encrypted values and the trimmed code must be non-empty. A code of only spaces
     * trims to length 0 and keeps the button disabled.
     */
    private void updateSubmitButton() {
        if (oldPwdEncrypted.length() > 0
                && newConfirmPwdEncrypted.length() > 0
                && newPwdEncrypted.length() > 0
                &&  mUserIphoneCode.getText().toString().trim().length() > 0) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }

    /**
     * Keeps the first three characters and characters 7 to 10, with four stars in between. A phone
     * of 7 characters or fewer gives an empty string.
     */
    private String getMaskedPhone(){
        if (phoneNumber != null && phoneNumber.length() > 7){
            StringBuffer sb = new StringBuffer();
            sb.append(phoneNumber.substring(0, 3)).append("****").append(phoneNumber.substring(7, 11));
            return sb.toString();
        }
        return "";
    }

    /**
     * A nonzero argument also clears the old row; 0 clears only the new and confirm rows. Either
     * way the button state is then recomputed.
     */
    private void resetPasswordInputs(int isCase3d) {
        if (isCase3d != 0){
            mCmbcOldPwd.setText("请输入原交易密码");
            mCmbcOldPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
            oldPwdEncrypted = "";
        }
        mCmbcNewPwd.setText("请输入新交易密码");
        mCmbcNewPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
        newPwdEncrypted = "";
        mCmbcNewConfirmPwd.setText("请确认新交易密码");
        mCmbcNewConfirmPwd.setTextColor(getResources().getColor(R.color.uni_gray_light));
        newConfirmPwdEncrypted = "";
        updateSubmitButton();
    }

    /**
     * Sends the card's reserved phone with type "P01".
     */
    private void sendSmsCode() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("type", "P01");
        mHttpService.createMinshengCodes(params, HTTP_TASK_TAG_SEND_CODE, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestId, JSONObject response) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    JSONObject jsonObject = JsonResponses.getData(response);
                    // Status 0 stores the task id, disables the send button, and clears any old
                    // code. It then starts a 60 000 ms timer that ticks every 1000 ms.
                    if (jsonObject.optInt("status", -1) == 0){
                        codeTaskId = jsonObject.optString("taskId");
                        mSendCode.setEnabled(false);
                        mUserIphoneCode.setText("");
                        countDownTimer = new SendCodeTimer(60*1000, 1000);
                        countDownTimer.start();
                        ToastUtil.showToast(mContext, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                    }else {
                        ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(String requestId, VolleyError error) {
                // A network error only closes the progress dialog and shows no message.
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String requestId, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }
    /**
     * The Class SendCodeTimer.
     */
    public class SendCodeTimer extends CountDownTimer {

        /**
         * Instantiates a new send code timer.
         *
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            // Takes the total duration and the tick interval in milliseconds; sendSmsCode passes
            // 60 s and 1 s.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs when the countdown ends, and is also called directly after cancel in
            // submitPasswordChange.
            mSendCode.setEnabled(true);
            mSendCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59 400 ms left shows as "59s".
            long showSecond = millisUntilFinished / 1000;
            mSendCode.setText(showSecond+"s");
        }
    }
}
