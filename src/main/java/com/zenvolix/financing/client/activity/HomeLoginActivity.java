/*
 * Drives the login screen: the user types a phone number and either an SMS code or a password, and
 * the screen submits it through mHttpService. Two tabs switch passwordLoginMode, and each switch
 * clears both secret fields, so only the visible one can hold text. A successful login saves the
 * user, starts the chat service, binds a push alias and clears the external cache when the user
 * changed. It then broadcasts the login and starts follow-up requests: account info always, and
 * new-user coupons only after a code-mode registration. Each follow-up callback calls
 * checkLoginComplete, which counts steps in loginStepCount and finishes the screen on the second
 * step.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.soldalix.android.androidcommon.util.CommonUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.cache.BaseCache;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.ui.KeyboardDetectorRelativeLayout;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.SharedPreferencesUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;
import com.zenvolix.financing.utils.FileUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class HomeLoginActivity extends BaseFragmentActivity {

    /**
     * Log tag for request, response and keyboard messages from this screen.
     */
    private static final String TAG = HomeLoginActivity.class.getSimpleName();

    private CustomEditTextWithClearButton phoneNumEt;
    private CustomEditTextWithClearButton passwordEt;
    private CustomEditTextWithClearButton codeEt;
    private TextView forgetPasswordTv;
    private Button loginButton;
    private LinearLayout loginCloseLayout;
    private ImageView showPasswordIv;
    private LinearLayout registerLayout;
    private TextView registerButton;
    /**
     * The application's account as it was when the screen opened. onCreate uses it to prefill the
     * phone field, and after login its id is compared with the new user's id to decide whether the
     * external cache must be cleared.
     */
    private AccountUser accountUser;

    private KeyboardDetectorRelativeLayout rootView;
    private RelativeLayout loginTitleLayout;
    private ImageView loginTitleIcon;

    // 登录方式
    private boolean passwordLoginMode = false;
    private TextView phoneCodeLoginTv;
    private TextView phonePwdLoginTv;
    private TextView sendMsgCodeTv;// 发送验证码
    private TextView phoneCodePromptTv;// 手机验证码提示
    private TextView userAgreementTv;// 用户协议
    private RelativeLayout codeLayout;
    private RelativeLayout passwordLayout;
    private View phoneCodeLoginLine;
    private View phonePwdLoginLine;
    private RelativeLayout sendCodeContent;

    /**
     * A new countdown is created after each successful SMS send, and only its onFinish re-enables
     * the send button.
     */
    private SmsCodeTimer smsTimer = null;

    /**
     * Holds this activity so the anonymous listeners and callbacks can start activities, read
     * resources and show toasts.
     */
    private Context context;
    private Controller controller;
    /**
     * From the "is_campaign" extra, defaulting to false; it is only passed on to the registration
     * screen in openRegister.
     */
    private boolean isCampaign;
    private FinancesProduct product;

    /**
     * 将要完成的登录步骤数
     */
    private int loginStepCount = 0;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window resizes when the soft keyboard opens, and the keyboard stays hidden when the
        // screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_login);

        context = this;
        controller = Controller.getInstance();
        isCampaign = getIntent().getBooleanExtra("is_campaign", false);
        product = (FinancesProduct) getIntent().getSerializableExtra("product");

        rootView = (KeyboardDetectorRelativeLayout) findViewById(R.id.root_view);
        loginCloseLayout = (LinearLayout) findViewById(R.id.login_close_layout);
        phoneNumEt = (CustomEditTextWithClearButton) findViewById(R.id.phone_num_et);
        showPasswordIv = (ImageView) findViewById(R.id.show_password_iv);
        // Tag 0 means the password is masked and 1 means it is shown; the show-password listener
        // reads and flips this value.
        showPasswordIv.setTag(0);
        accountUser = mApplication.getAccountUser();
        // The saved phone is prefilled only when an account exists, has a phone, and has a
        // non-empty chat port.
        if (accountUser != null && accountUser.getPhone() != null && !accountUser.getChatPort().equals("")) {
            phoneNumEt.setText(accountUser.getPhone());
        }
        passwordEt = (CustomEditTextWithClearButton) findViewById(R.id.password_et);
        codeEt = (CustomEditTextWithClearButton) findViewById(R.id.code_et);
        forgetPasswordTv = (TextView) findViewById(R.id.forget_password_tv);
        loginButton = (Button) findViewById(R.id.login_button);
        registerLayout = (LinearLayout) findViewById(R.id.register_layout);
        registerButton = (TextView) findViewById(R.id.register_button);
        loginTitleIcon = (ImageView) findViewById(R.id.login_title_icon);
        loginTitleLayout = (RelativeLayout) findViewById(R.id.login_title_layout);

        // initListeners runs before initViews. refreshLoginMode, called from initViews, clears the
        // password and code fields, and those edits go through the text watchers set up here.
        initListeners();
        initViews();
    }

    private void initViews() {
        phoneCodeLoginTv = (TextView) findViewById(R.id.phone_code_login_tv);
        phonePwdLoginTv = (TextView) findViewById(R.id.phone_pwd_login_tv);
        sendMsgCodeTv = (TextView) findViewById(R.id.send_msg_code);
        phoneCodePromptTv = (TextView) findViewById(R.id.phone_code_prompt);
        userAgreementTv = (TextView) findViewById(R.id.user_xiyi);

        sendCodeContent = (RelativeLayout) findViewById(R.id.send_code_content);
        passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        codeLayout = (RelativeLayout) findViewById(R.id.code_layout);
        phoneCodeLoginLine  = findViewById(R.id.phone_code_login_line);
        phonePwdLoginLine  = findViewById(R.id.phone_pwd_login_line);
        // Applies the starting mode, which is SMS-code mode because passwordLoginMode starts
        // false.
        refreshLoginMode();
        phoneCodeLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode changes only when the other tab is tapped, so tapping the active tab
                // does not clear text through refreshLoginMode.
                if (passwordLoginMode) {
                    passwordLoginMode = false;
                    refreshLoginMode();
                }
            }
        });
        phonePwdLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!passwordLoginMode) {
                    passwordLoginMode = true;
                    refreshLoginMode();
                }
            }
        });

        sendMsgCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw field text; all validation happens in requestSmsCode.
                requestSmsCode(phoneNumEt.getText().toString());
            }
        });

        // The lead text and the title are kept as separate strings so their lengths mark where the
        // clickable range starts and ends.
        String agreementLead = "点击“登录”即表示同意",
            agreementTitle = "《示例平台用户协议&隐私政策》", tip = agreementLead + agreementTitle;
        final SpannableStringBuilder showTip = new SpannableStringBuilder(tip);
        // Opens the agreement in CampaignActivity, with userProtocolUrl passed as the "url" extra.
        // updateDrawState sets only the link color and does not call super, so the link is drawn
        // without an underline.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, CampaignActivity.class);
                intent.putExtra("url", FinancingUrl.userProtocolUrl);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.color_1e91eb));
            }
        };
        // Only the agreement title, from the end of agreementLead to the end of the text, is
        // clickable.
        // LinkMovementMethod is needed for the span to receive clicks.
        showTip.setSpan(span, agreementLead.length(), agreementLead.length() + agreementTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementTv.setText(showTip);
    }

    /**
     * Checks the phone number, then posts it with reasonType "4" to getResetVerificationCode. Only
     * a reply whose "data" object has status 0 starts the countdown; every other outcome shows a
     * toast and leaves the button enabled.
     */
    private void requestSmsCode(String phoneNumEt) {
        if (phoneNumEt == null) {
            Toast.makeText(HomeLoginActivity.this, R.string.str_phonenumber_empty_warning,
                    Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isMobileNumber(phoneNumEt)) {
            Toast.makeText(HomeLoginActivity.this, R.string.mobile_number_notvalid,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Each callback below closes this dialog, whichever way the request ends.
            showProgressDialog();
            Map<String, String> postData = new HashMap<>();
            postData.put("phone", phoneNumEt);
            postData.put("reasonType", String.valueOf(4));
            mHttpService.getResetVerificationCode(postData, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    closeProgressDialog();
                    Log.i(TAG, "onRequestSuccess: response-->" + response);
                    if (response != null) {
                        // A reply without a "data" object counts as a failed send.
                        JSONObject jsData = response.optJSONObject("data");
                        if (jsData != null && jsData.optInt("status") == 0) {
                            sendMsgCodeTv.setEnabled(false);
                            // The timer runs 60 * 1000 = 60000 ms and ticks every 1000 ms; the
                            // button stays disabled until onFinish, roughly a minute later.
                            smsTimer = new SmsCodeTimer(60 * 1000, 1000);
                            smsTimer.start();
                            ToastUtil.showToast(context, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(context, "发送失败", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.showToast(context, "发送失败", Toast.LENGTH_SHORT);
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
                    // Shows Volley's error message as a toast.
                    ToastUtil.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Switches the layout between password and SMS-code mode and clears both input fields every
     * time. The watchers then recompute the login button, so text typed in the hidden mode can
     * never be submitted.
     */
    private void refreshLoginMode() {
        ViewGroup.LayoutParams params = sendCodeContent.getLayoutParams();
        passwordEt.setText("");
        codeEt.setText("");
        if (passwordLoginMode) {
            // In password mode the send-code area shrinks to 1 px and becomes invisible, and the
            // code prompt is removed from layout.
            params.width = 1;
            sendCodeContent.setVisibility(View.INVISIBLE);
            phoneCodePromptTv.setVisibility(View.GONE);

            phonePwdLoginTv.setTextColor(getResources().getColor(R.color.common_red));
            phonePwdLoginLine.setVisibility(View.VISIBLE);
            phoneCodeLoginTv.setTextColor(getResources().getColor(R.color.common_text_color8));
            phoneCodeLoginLine.setVisibility(View.INVISIBLE);
            codeLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            // In code mode the send-code area gets a width of 101 dp, converted to pixels by
            // SystemUtils.dipToPx for the current screen.
            params.width = SystemUtils.dipToPx(context, 101);
            sendCodeContent.setVisibility(View.VISIBLE);
            phoneCodePromptTv.setVisibility(View.VISIBLE);

            phonePwdLoginTv.setTextColor(getResources().getColor(R.color.common_text_color8));
            phonePwdLoginLine.setVisibility(View.INVISIBLE);
            phoneCodeLoginTv.setTextColor(getResources().getColor(R.color.common_red));
            phoneCodeLoginLine.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 短信验证倒计时
     */
    public class SmsCodeTimer extends CountDownTimer {
        public SmsCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the label and re-enables the button so a new code can be requested.
         */
        @Override
        public void onFinish() {
            sendMsgCodeTv.setEnabled(true);
            sendMsgCodeTv.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms left shows as "59s", and the last ticks can
            // show "0s".
            long lTime = millisUntilFinished / 1000;
            sendMsgCodeTv.setText(lTime + "s");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Hides the keyboard for each of the three input fields when the screen leaves the
        // foreground.
        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneNumEt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(codeEt.getWindowToken(), 0);

        // Drops pending requests filed under the "login" tag when the screen stops.
        mHttpService.cancelAll("login");// 停止网络请求
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 注册监听器
     */
    public void initListeners() {
        // Each of the three watchers rechecks the login button after every edit, including the
        // clears done by refreshLoginMode.
        phoneNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        // When the keyboard opens, the title area and icon shrink to the short sizes, and the
        // register block moves under the forget-password layout instead of sitting at the bottom.
        // When it closes, these changes are reversed.
        rootView.addKeyboardListener(new KeyboardDetectorRelativeLayout.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                Log.d(TAG, "onKeyboardShown");
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginTitleLayout
                        .getLayoutParams();
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.login_height_short);
                loginTitleLayout.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams imageLayoutParams = loginTitleIcon.getLayoutParams();
                imageLayoutParams.width = (int) context.getResources().getDimension(R.dimen.login_image_small);
                imageLayoutParams.height = (int) context.getResources().getDimension(R.dimen.login_image_small);
                loginTitleIcon.setLayoutParams(imageLayoutParams);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) registerLayout.getLayoutParams();
                params1.addRule(RelativeLayout.BELOW, R.id.forget_password_layout);
                // Passing 0 to addRule removes the ALIGN_PARENT_BOTTOM rule, so the BELOW rule
                // alone places the register block.
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                registerLayout.setLayoutParams(params1);
            }

            @Override
            public void onKeyboardHidden() {
                Log.d(TAG, "onKeyboardHidden");
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginTitleLayout
                        .getLayoutParams();
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.login_height_tall);
                loginTitleLayout.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams imageLayoutParams = loginTitleIcon.getLayoutParams();
                imageLayoutParams.width = (int) context.getResources().getDimension(R.dimen.login_image_large);
                imageLayoutParams.height = (int) context.getResources().getDimension(R.dimen.login_image_large);
                loginTitleIcon.setLayoutParams(imageLayoutParams);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) registerLayout.getLayoutParams();
                // A subject of 0 removes the BELOW rule before the block is pinned to the parent's
                // bottom again.
                params1.addRule(RelativeLayout.BELOW, 0);
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                registerLayout.setLayoutParams(params1);
            }
        });

        loginCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED tells the calling screen that no login took place.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        forgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgetPasswordActivity.class);
                // Only an 11-character entry is passed as "phone_number" to prefill the
                // forgot-password screen.
                if (phoneNumEt.getText().toString().length() == 11) {
                    intent.putExtra("phone_number", phoneNumEt.getText().toString());
                }
                startActivity(intent);
            }

        });

        // The button starts disabled; updateLoginButtonState enables it once the fields allow.
        loginButton.setEnabled(false);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either way the secret travels in login's password parameter; the mode decides
                // whether it is sent as a password hash or as a code.
                if (passwordLoginMode) {
                    login(v, phoneNumEt.getText().toString(), passwordEt.getText().toString());
                } else {
                    login(v, phoneNumEt.getText().toString(), codeEt.getText().toString());
                }
            }
        });

        final View decorView = getWindow().getDecorView();
        // A touch that reaches the window's decor view hides the keyboard. Returning true on
        // ACTION_DOWN claims the gesture, so the rest of it comes to this listener.
        decorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean returnValue = false;

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        returnValue = true;

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                }

                return returnValue;
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });

        showPasswordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From tag 0 the password becomes visible text with the "show" icon; any other tag
                // returns it to masked input with the "hide" icon.
                if (Integer.valueOf(showPasswordIv.getTag().toString()) == 0) {
                    showPasswordIv.setImageResource(R.drawable.show_password);
                    showPasswordIv.setTag(1);
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    showPasswordIv.setImageResource(R.drawable.hide_password);
                    showPasswordIv.setTag(0);
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * 更新登录按钮的状态。只有手机号和密码或验证码都已输入，才激活登录按钮。
     */
    private void updateLoginButtonState() {
        // Returns early while any of the four views is still unbound.
        if (phoneNumEt == null || passwordEt == null || loginButton == null || codeEt == null) {
            return;
        }

        // The button is enabled when the phone field is non-blank and either the code or the
        // password field is non-blank, whatever the mode. Because switching modes clears both
        // fields, only the field for the current mode can make this true.
        if ((!StringUtils.isEmpty(phoneNumEt.getText().toString().trim()) && !StringUtils.isEmpty(codeEt.getText().toString().trim()))
            || (!StringUtils.isEmpty(passwordEt.getText().toString().trim()) && !
                StringUtils.isEmpty(phoneNumEt.getText().toString().trim()))) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * 用户登录
     *
     * @param v           View
     * @param phoneNumber 手机号
     * @param password    密码或验证码
     */
    public void login(View v, String phoneNumber, String password) {
        // Checks run in order: phone null or blank, secret null (with a mode-specific message),
        // secret blank, then phone format. The first check that fails shows a toast, and nothing
        // is sent.
        if (phoneNumber == null) {
            Toast.makeText(HomeLoginActivity.this, R.string.str_phonenumber_empty_warning,
                    Toast.LENGTH_SHORT).show();
        } else if (phoneNumber.trim().equals("")) {
            Toast.makeText(HomeLoginActivity.this, R.string.str_phonenumber_empty_warning,
                    Toast.LENGTH_SHORT).show();
        } else if (password == null) {
            if(passwordLoginMode){
                Toast.makeText(HomeLoginActivity.this, R.string.str_pwd_empty_warning,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(HomeLoginActivity.this, R.string.str_code_empty_warning,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (password.trim().equals("")) {
            Toast.makeText(HomeLoginActivity.this, R.string.str_pwd_empty_warning,
                    Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isMobileNumber(phoneNumber)) {
            Toast.makeText(HomeLoginActivity.this, R.string.mobile_number_notvalid,
                    Toast.LENGTH_SHORT).show();
        } else {

            // The client type id is sent as "userType" and is also mixed into the password hash,
            // so both must match what the server expects.
            final String userType = controller.getClientTypeId();
            showProgressDialog();

            mHttpService.prepareLogin();

            Map<String, String> postData = new HashMap<>();

            postData.put("phone", phoneNumber);
            if (passwordLoginMode) {
                // In password mode the server gets CommonUtils.hash of the password, userType and
                // a fixed suffix, and the plain password is not posted. In code mode the code is
                // sent as typed.
                postData.put("password", CommonUtils.hash(password + userType + "20141101"));
            } else {
                postData.put("code", password);
            }
            postData.put("userType", userType);
            mHttpService.login(postData, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    Log.i(TAG, "onRequestSuccess: response-->" + response);
                    // Success needs both isSuccess and status 0. Status 121 gets a device-limit
                    // toast, and any other reply gets the mode-specific "wrong account" message.
                    if (JsonResponses.isSuccess(response) && JsonResponses.getStatus(response) == 0) {
                        // 登录成功
                        JSONObject responseData = JsonResponses.getData(response);
                        if (responseData != null) {
                            // 保存登录用户
                            Controller.getInstance().saveLoginUser(responseData);
                            ChatMessageManager.getInstance().startChatService();
                            // The user id is read from the application's account user after
                            // saveLoginUser has run.
                            String userId = mApplication.getAccountUser().getUserId();
                            //绑定推送别名
                            String cid = "mslc" + userId;
                            if (PushManager.getInstance().bindAlias(context,
                                    cid)) {
                                mApplication.getAccountUser().setAliasBinded("1");
                                mApplication.setAccountUser(mApplication.getAccountUser());
                            }
                            // check user is not same and delete  cache data
                            if (accountUser == null || !TextUtils.equals(accountUser.getUserId(), userId)) {
                                File cacheDir = BaseCache.resolveExternalCacheDir(context);
                                if (cacheDir != null) {
                                    FileUtils2.deleteDirectoryContents(cacheDir.getAbsolutePath());
                                }
                            }

                            // 发送登录成功广播
                            mBroadcastController.sendLoginSuccessBroadcast(true);
                            // 获取优惠券和绑卡信息
                            showProgressDialog();
                            // Two steps must be counted before the screen closes. After a
                            // code-mode login the server marks as a registration, the coupon
                            // request supplies one step. In all other cases the step is counted
                            // here up front, and the account-info request always supplies the
                            // other.
                            if (responseData.optInt("register") == 1 && !passwordLoginMode) {
                                // 注册用户优惠券
                                requestCashCoupons();
                            } else {
                                loginStepCount += 1;
                            }
                            // 绑卡信息
                            requestAccountInfo();
                        }
                    } else if (JsonResponses.getStatus(response) == 121) {// 超出设备限制的用户数量
                        // Closes the dialog before telling the user that the device has reached
                        // its user limit.
                        closeProgressDialog();
                        Toast.makeText(getApplicationContext(), "超出设备限制的用户数量", Toast.LENGTH_SHORT).show();
                    } else {
                        closeProgressDialog();
                        if(passwordLoginMode) {
                            Toast.makeText(getApplicationContext(), "账号或密码错误",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "账号或验证码错误",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    closeProgressDialog();
                    // Closes the dialog and returns null, leaving the error text to whatever
                    // handles a null result.
                    return null;
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    closeProgressDialog();
                    // Controller.showNetworkError turns the Volley error into the user-facing
                    // message.
                    Controller.showNetworkError(context, error);
                }
            });
        }
    }

    /**
     * Requests account data with bankId "7". Success, API error and network error each set
     * RESULT_OK and count one step, because the login itself has already succeeded.
     */
    private void requestAccountInfo() {
        Map<String, String> postData = new HashMap<>();
        postData.put("bankId", String.valueOf(7));
        mHttpService.getAccount(postData, "get_account",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        // On success the screen's own launch intent is returned as the result
                        // data, so the caller gets back the extras it sent.
                        Intent intent = getIntent();
                        if (JsonResponses.hasData(response) && JsonResponses.getData(response) != null
                                && !JsonResponses.getData(response).equals("")) {
                            JSONObject jsData = JsonResponses.getData(response);
                            // Status 0 stores the parsed "accountInfo" object. Any other status
                            // stores the "supportBanks" list instead.
                            if (jsData.optInt("status") == 0) {
                                AccountInfo accountInfo = new AccountInfo();
                                JSONObject jsAccountInfo = JsonResponses.getData(response).optJSONObject("accountInfo");
                                accountInfo.initByJson(jsAccountInfo);
                                mApplication.setAccountInfo(accountInfo);
                            } else {
                                mApplication.setSupportBanks(Bank.initByJsonList(jsData.optJSONArray("supportBanks")));
                                Log.i(TAG, "onRequestSuccess:size--> " + mApplication.getSupportBanks().size());
                            }
                        }
                        // The result is set before checkLoginComplete, which may finish the
                        // activity on this call.
                        setResult(RESULT_OK, intent);
                        checkLoginComplete();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        // No data is attached here, unlike the success path.
                        setResult(RESULT_OK);
                        checkLoginComplete();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        setResult(RESULT_OK);
                        checkLoginComplete();
                    }
                }
        );
    }

    /**
     * Posts an empty body. The coupon JSON is stored in shared preferences under the user id plus
     * "cashCouponJson", but only when the list is non-empty and an account user exists.
     */
    private void requestCashCoupons() {
        HashMap<String, String> postData = new HashMap<>();
        mHttpService.requestNewUserCashCoupon(postData, "get_new_cash_coupon",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.hasData(response)
                                && JsonResponses.getData(response) != null
                                && !JsonResponses.getData(response).equals("")) {
                            JSONObject data = JsonResponses.getData(response);
                            if (data.optInt("status") == 0) {
                                JSONArray cashCouponJson = data.optJSONArray("coupons");
                                List<CashCoupon> couponList = CashCoupon.getCashCouponLsit(cashCouponJson);
                                if (couponList.size() > 0 && mApplication.getAccountUser() != null) {
                                    SharedPreferencesUtils.putString(context, mApplication.getAccountUser().getUserId()
                                            + "cashCouponJson", cashCouponJson.toString());
                                }
                            }
                        }
                        // Counts this step whatever the reply held.
                        checkLoginComplete();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        // The dialog is closed at once on failure, and checkLoginComplete may
                        // close it again if this is the last step.
                        closeProgressDialog();
                        checkLoginComplete();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        checkLoginComplete();
                    }
                });
    }

    /**
     * 检查是否所有步骤都完成
     */
    private synchronized void checkLoginComplete() {
        // The method is synchronized, so callbacks that arrive together still count every step.
        loginStepCount += 1;
        if (loginStepCount > 1) {
            finish();
            closeProgressDialog();
        }
    }

    /**
     * 打开注册界面
     */
    public void openRegister() {
        // Passes the campaign flag on and uses request code 1004, which onActivityResult checks
        // for.
        Intent intent = new Intent(this, RegisterUserActivity.class);
        intent.putExtra("is_campaign", isCampaign);
        startActivityForResult(intent, 1004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from registration closes this screen, and it returns RESULT_OK with
        // "login_after_register" set to true. A cancelled registration leaves the login screen
        // open.
        if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                Intent loginIntent = new Intent();
                loginIntent.putExtra("login_after_register", true);
                setResult(RESULT_OK, loginIntent);
                finish();
            }
        }
    }
}
