/*
 * Runs phone sign-up as step fragments hosted in one activity: a phone step that requests SMS or
 * voice codes and checks an optional invitation code, a password step, and a nickname step that
 * sends the registration. Each step writes its fields into the activity's shared params map, which
 * registerUser finally posts, so the steps must run in order and later steps rely on keys put by
 * earlier ones. The activity tracks the visible step in currentFragment, and switchFragment and
 * onKeyDown move between steps by hiding one and adding or showing the next. The SMS countdown
 * start time is kept in a field and in SharedPreferences so it outlives the screen, and a
 * background thread ticks a main-thread handler once a second to redraw the countdown. After a
 * successful sign-up the user is saved as the logged-in user, new-user cash coupons may be fetched
 * and cached, and the flow either returns a result to a campaign caller or opens the main screen.
 */
package com.zenvolix.financing.client.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.soldalix.android.androidcommon.util.AppInstallChecker;
import com.soldalix.android.androidcommon.util.CommonUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.fragment.BaseFragment;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.SharedPreferencesUtils;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterUserActivity extends BaseFragmentActivity {

    /**
     * Step fragments. phoneFragment is created in onCreate; passwordFragment and nicknameFragment
     * are created the first time their step is reached and then reused, so returning to a step
     * shows the same instance with its earlier input. agreementFragment is read by onKeyDown and
     * by the agreement step's back button.
     */
    PhoneRegisterFragment phoneFragment;
    RegisterSecondFragment passwordFragment;
    RegisterThirdFragment nicknameFragment;
    AgreementFragment agreementFragment;
    /**
     * Request body built up across the steps: userType at creation, then phone, code and
     * optionally invitationCode, then password, then nickName. registerUser sends it as is.
     */
    private Map<String, String> params;
    private FragmentManager fragmentManager;
    /**
     * Read from the launching intent's "is_campaign" extra in the phone step's onCreate. When
     * true, a finished sign-up returns RESULT_OK to the caller instead of opening the main screen.
     */
    private boolean isCampaign;

    /**
     * The step on screen. onKeyDown picks the back target from it, and switchFragment uses it to
     * skip a switch to the step already shown.
     */
    BaseFragment currentFragment = null;

    @Override
    protected boolean skipStatistic() {
        return true;
    }

    /**
     * Hides from and shows to, adding to to the container first if it has never been added. When
     * to is already current nothing happens; when from is null only currentFragment changes and no
     * transaction runs. Hidden steps keep their views, so typed input survives going back and
     * forth. commit() is asynchronous, so the switch takes effect after this method returns.
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (from != null) {
                if (!to.isAdded()) {
                    transaction.hide(from).add(R.id.ll_fragmen_root, to).commit();
                } else {
                    transaction.hide(from).show(to).commit();
                }
            }
        }
    }

    /**
     * Wall-clock time in ms when the last SMS code was sent, used to compute the seconds left in
     * the 60-second countdown; -1 when nothing was stored.
     */
    private long countdownStartTime;

    /**
     * Writes countdownStartTime to the private "register_status" preferences with commit(), which
     * writes synchronously, so the value is on disk before the call returns.
     */
    public void saveCountdownStartTime() {

        SharedPreferences preference = getSharedPreferences("register_status", MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong("countdown_starttime", countdownStartTime);
        editor.commit();
    }

    /**
     * Returns 0 when nothing was ever saved; callers treat only a positive value as a real start
     * time.
     */
    public Long getCountdownStartTime() {

        SharedPreferences preference = getSharedPreferences("register_status", MODE_PRIVATE);
        return preference.getLong("countdown_starttime", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps can't be rebuilt by the fragment manager (they need this activity), so a
        // recreated screen starts the flow afresh instead of restoring them.
        super.onCreate(null);
        setContentView(R.layout.activity_register);
        // Shared by all step fragments to hide the soft keyboard before leaving a step or the
        // screen.
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        params = new HashMap<>();
        // userType is set up front so it goes out with the fields the steps add later.
        params.put("userType", mController.getClientTypeId());

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // PhoneStep is the public static subclass of the phone step, bound to this activity
        // instance.
        phoneFragment = new PhoneStep(this);
        currentFragment = phoneFragment;
        transaction.add(R.id.ll_fragmen_root, phoneFragment);
        transaction.commit();
    }

    private void exitRegister() {

        // The countdown start is saved after finish() is called; finish() only schedules the
        // close, so the save still runs and the last request time is kept for the next visit.
        finish();
        saveCountdownStartTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the phone step leaves the flow; from the password or agreement step it returns
        // to the phone step; from the nickname step it returns to the password step. The back
        // event is reported as unconsumed (false) without calling super, and every other key goes
        // to the default handling.
        boolean isConsume = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment == phoneFragment) {
                exitRegister();
                currentFragment = null;
            } else if (currentFragment == passwordFragment) {
                switchFragment(passwordFragment, phoneFragment);
                currentFragment = phoneFragment;
            } else if (currentFragment == nicknameFragment) {
                switchFragment(nicknameFragment, passwordFragment);
                currentFragment = passwordFragment;
            } else if(currentFragment == agreementFragment) {
                switchFragment(agreementFragment, phoneFragment);
                currentFragment = phoneFragment;
            }

        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

    // input method manager
    private InputMethodManager inputMethodManager;

    @SuppressLint("ValidFragment")
    class PhoneRegisterFragment extends BaseFragment implements ApiCallback {

        private View rootView;
        private CustomEditTextWithClearButton phoneEdit;
        private CustomEditTextWithClearButton verifyCodeEdit;
        private CustomEditTextWithClearButton inviteCodeEdit;
        private Button getVerifyCodeButton;
        private TextView agreementText;
        private TextView privacyText;
        private Button nextButton;
        private LinearLayout backLayout;
        private TextView voiceVerifyCodeText;

        /**
         * True while the SMS resend countdown runs. It keeps the CountdownRunnable loop alive and
         * switches updateButtonStates into its countdown branch; setting it false ends the thread
         * at its next check.
         */
        private boolean countingDown;
        private final Pattern alphanumericPattern = Pattern.compile("[A-Za-z0-9]");

        @Override
        protected boolean skipStatistic() {
            return false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_firstpage_user_register, container, false);
            // Hides the keyboard for both inputs on back and returns false so the key still goes
            // on to the activity's back handling.
            rootView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(), 0);
                    }
                    return false;
                }
            });
            initViews();
            // Marks this step as current whenever its view is created.
            currentFragment = this;
            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Restores the plain "get code" label on each start unless a countdown is running,
            // whose label the handler keeps updating.
            if (!countingDown && getVerifyCodeButton != null) {
                getVerifyCodeButton.setText(R.string.str_get_verification_code);
            }
        }

        private void initViews() {

            backLayout = (LinearLayout) rootView.findViewById(R.id.register_back_layout);
            phoneEdit = (CustomEditTextWithClearButton) rootView.findViewById(R.id.phone_num_et);
            verifyCodeEdit = (CustomEditTextWithClearButton) rootView.findViewById(R.id.verify_code_et);
            inviteCodeEdit = (CustomEditTextWithClearButton) rootView.findViewById(R.id.invite_code_et);
            getVerifyCodeButton = (Button) rootView.findViewById(R.id.get_verify_code);
            agreementText = (TextView) rootView.findViewById(R.id.agreement_textview);
            privacyText = (TextView) rootView.findViewById(R.id.privacy_textview);
            nextButton = (Button) rootView.findViewById(R.id.next_step_button);
            voiceVerifyCodeText = (TextView) rootView.findViewById(R.id.get_voice_verify_code);

            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                    inputMethodManager.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(), 0);
                    exitRegister();
                }
            });

            // 根据输入控制按键状态
            phoneEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateButtonStates();
                }
            });

            // 根据输入控制按键状态
            verifyCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateButtonStates();
                }
            });

            // Starts disabled and grey; updateButtonStates enables it once the phone field has
            // non-blank text.
            getVerifyCodeButton.setEnabled(false);
            getVerifyCodeButton.setTextColor(getResources().getColor(
                    R.color.uni_line_gray_light));
            getVerifyCodeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestSmsCode();
                }
            });

            privacyText.setText("《青禾用户协议&隐私政策》");
            // Opens CampaignActivity with the user protocol URL passed in the "url" extra.
            privacyText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, CampaignActivity.class);
                    intent.putExtra("url", FinancingUrl.userProtocolUrl);
                    mContext.startActivity(intent);
                }
            });

            // Enabled by updateButtonStates only while both phone and code are non-blank;
            // submitPhoneAndInvite then validates them fully.
            nextButton.setEnabled(false);
            nextButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                    inputMethodManager.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(), 0);
                    submitPhoneAndInvite();
                }
            });

            // Starts grey; updateButtonStates later sets its colour and clickability from the
            // phone field, and requestVoiceCode checks the number itself before sending.
            voiceVerifyCodeText.setTextColor(getResources().getColor(R.color.common_text_gray));
            voiceVerifyCodeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestVoiceCode();
                }
            });
        }

        /**
         * Recomputes button states from the inputs and countingDown. Without a countdown, the code
         * buttons follow whether the phone is non-blank and next needs both fields. During a
         * countdown, clearing the phone cancels it (countingDown=false also ends the thread) and
         * disables everything; a blank code disables only next; with both filled next is enabled.
         */
        private void updateButtonStates() {
            // Returns early for calls that arrive after onDestroy has nulled the edits, such as a
            // countdown tick still queued on the handler.
            if (phoneEdit == null || verifyCodeEdit == null || getVerifyCodeButton == null || nextButton == null || voiceVerifyCodeText == null)
                return;

            if (!countingDown) {
                if (TextUtils
                        .isEmpty(phoneEdit.getText().toString().trim())) {
                    getVerifyCodeButton.setEnabled(false);
                    getVerifyCodeButton.setTextColor(getResources().getColor(
                            R.color.uni_line_gray_light));

                    voiceVerifyCodeText.setClickable(false);
                    voiceVerifyCodeText.setTextColor(getResources().getColor(R.color.common_text_gray));
                } else {
                    getVerifyCodeButton.setEnabled(true);
                    getVerifyCodeButton.setTextColor(getResources().getColor(
                            R.color.common_red));

                    voiceVerifyCodeText.setClickable(true);
                    voiceVerifyCodeText.setTextColor(getResources().getColor(R.color.common_text_sky));
                }

                if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                // Resets the label left over from a finished countdown.
                getVerifyCodeButton.setText(R.string.str_get_verification_code);

            } else {
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    countingDown = false;
                    nextButton.setEnabled(false);
                    getVerifyCodeButton.setEnabled(false);
                    getVerifyCodeButton.setTextColor(getResources().getColor(
                            R.color.uni_line_gray_light));
                    getVerifyCodeButton
                            .setText(R.string.str_get_verification_code);

                    voiceVerifyCodeText.setClickable(false);
                    voiceVerifyCodeText.setTextColor(getResources().getColor(R.color.common_text_gray));
                } else if (TextUtils
                        .isEmpty(verifyCodeEdit.getText().toString().trim())) {
                    nextButton.setEnabled(false);
                    // Re-enabled here, but the next countdown tick's updateCountdownText disables
                    // it again and redraws the remaining seconds.
                    getVerifyCodeButton.setEnabled(true);
                    getVerifyCodeButton.setTextColor(getResources().getColor(
                            R.color.common_red));

                    voiceVerifyCodeText.setClickable(true);
                    voiceVerifyCodeText.setTextColor(getResources().getColor(R.color.common_text_sky));
                } else {
                    nextButton.setEnabled(true);
                }
            }
        }

        /**
         * Stops the countdown before the views go. resetCountdown runs while the edits are still
         * set; nulling them afterwards makes any later updateButtonStates call return early.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            resetCountdown();
            phoneEdit = null;
            verifyCodeEdit = null;
        }

        /**
         * Checks network and number first and only then sends the phone with reasonType "1".
         * onSuccess tells the SMS and voice replies apart by tag and starts the countdown only for
         * an SMS reply with status 0. The progress dialog is shown after the request is queued and
         * closed in onSuccess or onError.
         */
        protected void requestSmsCode() {
            if (!AppInstallChecker.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(),
                        R.string.network_unavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String phonenumber = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phonenumber)) {
                Toast.makeText(getApplicationContext(),
                        R.string.str_phonenumber_empty_warning,
                        Toast.LENGTH_SHORT).show();
            } else if (!CommonUtils.isMobileNumber(phonenumber)) {
                Toast.makeText(getApplicationContext(),
                        R.string.mobile_number_notvalid, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phoneEdit.getText().toString().trim());
                map.put("reasonType", "1");
                mHttpService.getResetVerificationCode(map, this);
                showProgressDialog();
            }
        }

        /**
         * Same checks and request body as requestSmsCode, but asks for a voice code; a status-0
         * reply only shows a toast and does not start the countdown.
         */
        protected void requestVoiceCode() {
            if (!AppInstallChecker.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(),
                        R.string.network_unavailable,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String phonenumber = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phonenumber)) {
                Toast.makeText(getApplicationContext(),
                        R.string.str_phonenumber_empty_warning,
                        Toast.LENGTH_SHORT).show();
            } else if (!CommonUtils.isMobileNumber(phonenumber)) {
                Toast.makeText(getApplicationContext(),
                        R.string.mobile_number_notvalid, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phoneEdit.getText().toString().trim());
                map.put("reasonType", "1");
                mHttpService.getResetVoiceVerificationCode(map, this);
                showProgressDialog();
            }
        }

        /**
         * Validates in order: phone present, phone a mobile number, code exactly 6 characters
         * ("12345" and "1234567" both fail), then the optional invitation code. Without an
         * invitation code it stores phone and code and moves on at once; with one it first asks
         * the server to check it.
         */
        protected void submitPhoneAndInvite() {

            final String phone = phoneEdit.getText().toString().trim();
            final String verifyCode = verifyCodeEdit.getText().toString().trim();
            final String inviteCode = inviteCodeEdit.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {

                Toast.makeText(getApplicationContext(), R.string.str_phonenumber_empty_warning, Toast.LENGTH_SHORT).show();

            } else if (!CommonUtils.isMobileNumber(phone)) {

                Toast.makeText(getApplicationContext(), R.string.mobile_number_notvalid, Toast.LENGTH_SHORT).show();

            } else {

                if (TextUtils.isEmpty(verifyCode)
                        || verifyCode.length() != 6) {

                    Toast.makeText(getApplicationContext(),
                            R.string.str_pwd_wrong_pin_code, Toast.LENGTH_SHORT)
                            .show();
                } else {

                    if (!StringUtils.isEmpty(inviteCode)) {
                        // An invitation code shorter than 6 characters is rejected locally without
                        // a request: "AB12C" shows a toast, while "AB12CD" goes to the server.
                        if (inviteCode.length() < 6) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.str_pwd_wrong_invitation_code,
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            showProgressDialog();
                            Map<String, String> inviteParams = new HashMap<String, String>();
                            inviteParams.put("invitationCode", inviteCode);

                            mHttpService.checkInvitationCode(inviteParams, new ApiCallback() {

                                @Override
                                public String[] getErrorArgs(String tag,
                                                             ApiErrorInfo error) {

                                    return null;
                                }

                                @Override
                                public void onSuccess(String tag, JSONObject json) {
                                    closeProgressDialog();
                                    // A reply that is not a success leaves the user on this step
                                    // with no message; only the dialog is closed.
                                    if (!JsonResponses.isSuccess(json)) {
                                    } else if (JsonResponses
                                            .getStatus(json) == 0) {

                                        // Status 0 means the code is valid; all three values go
                                        // into params before the password step is shown.
                                        params.put("invitationCode", inviteCode);
                                        params.put("phone", phone);
                                        params.put("code", verifyCode);
                                        if (passwordFragment == null) {
                                            passwordFragment = new PasswordStep(RegisterUserActivity.this);
                                        }
                                        switchFragment(phoneFragment, passwordFragment);
                                    } else {

                                        // Status 1 means already used, 2 means expired, and any
                                        // other non-zero status is reported as a wrong code. In
                                        // every case the user may still go on.
                                        int statusCode = JsonResponses.getStatus(json);
                                        String tipsString = "邀请码错误，是否继续注册？";
                                        if (statusCode == 1) {
                                            tipsString = "邀请码已被使用，是否继续注册？";
                                        } else if (statusCode == 2) {
                                            tipsString = "邀请码已过期，是否继续注册？";
                                        }

                                        ConfirmDialog.Builder ConfirmRegisterDialog = new ConfirmDialog.Builder(
                                                mContext);
                                        // Re-enter: dismisses the dialog and keeps the user on
                                        // this step to edit the code.
                                        ConfirmRegisterDialog.setCancelButton("重新填写",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        dialog.dismiss();
                                                    }
                                                });
                                        // Continue: proceeds exactly as in the valid case and
                                        // still stores the rejected invitation code in params.
                                        ConfirmRegisterDialog.setConfirmButton("继续注册",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        dialog.dismiss();
                                                        params.put("invitationCode",
                                                                inviteCode);
                                                        params.put("phone", phone);
                                                        params.put("code", verifyCode);
                                                        if (passwordFragment == null) {
                                                            passwordFragment = new PasswordStep(RegisterUserActivity.this);
                                                        }
                                                        switchFragment(phoneFragment, passwordFragment);
                                                    }
                                                });

                                        ConfirmRegisterDialog.setMessage(tipsString);
                                        ConfirmRegisterDialog.setTitle("");
                                        ConfirmRegisterDialog.create().show();
                                    }
                                }

                                @Override
                                public void onError(String tag, VolleyError error) {

                                    closeProgressDialog();
                                    Controller.showNetworkError(
                                            getApplicationContext(), error);
                                }
                            });
                        }
                    } else {

                        // No invitation code: only phone and code are put here.
                        params.put("phone", phone);
                        params.put("code", verifyCode);
                        if (passwordFragment == null) {
                            passwordFragment = new PasswordStep(RegisterUserActivity.this);
                        }
                        switchFragment(phoneFragment, passwordFragment);
                    }
                }
            }
        }

        /**
         * Posts message 1 to countdownHandler about once per second until countingDown turns
         * false. It runs on its own thread so the sleep does not block the UI, and the handler
         * does the view work.
         */
        public class CountdownRunnable implements Runnable {

            @Override
            public void run() {

                while (countingDown) {
                    try {
                        Message msg = new Message();
                        msg.what = 1;
                        countdownHandler.sendMessage(msg);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Ends the countdown loop and restores the normal button states, including the "get code"
         * label.
         */
        private void resetCountdown() {
            countingDown = false;
            updateButtonStates();
        }

        /**
         * Loads a saved countdown start from the preferences into the activity's field, or -1 when
         * none is saved. countingDown stays false, so no countdown is running on entry. Also reads
         * is_campaign for the later steps.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            countingDown = false;

            if (getCountdownStartTime() > 0) {
                countdownStartTime = getCountdownStartTime();
            } else {
                countdownStartTime = -1;
            }

            Intent intent = getIntent();
            isCampaign = intent.getBooleanExtra("is_campaign", false);
        }

        /**
         * Disables the code button and labels it with the whole seconds left, computed as (60000 -
         * elapsed) / 1000 in long division. For example, 2500 ms after sending gives 57500 / 1000
         * = 57.
         */
        private void updateCountdownText() {
            if (getVerifyCodeButton != null && getActivity() != null) {

                getVerifyCodeButton.setEnabled(false);
                getVerifyCodeButton.setTextColor(getResources().getColor(
                        R.color.common_red));

                getVerifyCodeButton
                        .setText(String
                                .format(getString(R.string.str_get_verification_code_countdown),
                                        (1000 * 60 - (System.currentTimeMillis() - countdownStartTime)) / 1000));
            }
        }

        /**
         * Bound to the looper of the thread that creates it. It is built with the fragment during
         * the activity's onCreate, which runs on the main thread, so it may touch views. Each tick
         * either ends the countdown or redraws it.
         */
        class CountdownHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                // 60秒倒计时剩余不足200毫秒时结束
                if (1000 * 60 - (System.currentTimeMillis() - countdownStartTime) <= 200) {
                    // For example, a tick 59850 ms after sending leaves 150 ms, which is 200 or
                    // less, so the countdown ends instead of showing 0.
                    resetCountdown();
                } else {
                    updateCountdownText();
                }
            }
        }

        CountdownHandler countdownHandler = new CountdownHandler();

        /**
         * Handles both code requests, told apart by tag. A non-success reply gives a generic
         * failure toast; otherwise the status picks the message: 0 sent, 100 account already
         * exists, 110 account does not exist, 200 too many requests, and for SMS only, 121 device
         * user limit reached.
         */
        @Override
        public void onSuccess(String tag, JSONObject json) {
            closeProgressDialog();
            if (tag.equals("get_verificationcode_reset")) {

                if (!JsonResponses.isSuccess(json)) {
                    Toast.makeText(getApplicationContext(),
                            "获取验证码失败,请稍后再次尝试", Toast.LENGTH_SHORT).show();

                } else {

                    Integer statusCode = JsonResponses.getStatus(json);
                    if (statusCode == 0) {
                        Toast.makeText(getApplicationContext(),
                                "验证码已发送至您的手机", Toast.LENGTH_SHORT).show();
                        // The start time must be set and saved before the first label is drawn and
                        // before the thread starts, since both compute the remaining seconds from
                        // it.
                        countingDown = true;
                        countdownStartTime = System.currentTimeMillis();
                        saveCountdownStartTime();
                        updateCountdownText();

                        // Started only after countingDown is true; otherwise its loop would exit
                        // at once.
                        Thread countdownThread = new Thread(
                                new CountdownRunnable());
                        countdownThread.start();
                    } else if (statusCode == 100) {
                        Toast.makeText(getApplicationContext(),
                                "帐号已存在", Toast.LENGTH_SHORT).show();

                    } else if (statusCode == 110) {
                        Toast.makeText(getApplicationContext(),
                                "帐号不存在", Toast.LENGTH_SHORT).show();

                    } else if (statusCode == 200) {
                        Toast.makeText(getApplicationContext(),
                                "请求过于频繁", Toast.LENGTH_SHORT).show();

                    } else if (statusCode == 121) {
                        Toast.makeText(getApplicationContext(),
                                "超出设备限制的用户数量", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "获取验证码失败,请稍后再次尝试", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (tag.equals("get_voice_verificationcode_reset")) {

                if (!JsonResponses.isSuccess(json)) {
                    Toast.makeText(getApplicationContext(),
                            "获取语音验证码失败,请稍后再次尝试", Toast.LENGTH_SHORT).show();

                } else {

                    Integer statusCode = JsonResponses.getStatus(json);
                    if (statusCode == 0) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.str_get_voice_verification_done), Toast.LENGTH_SHORT).show();
                    } else if (statusCode == 100) {
                        Toast.makeText(getApplicationContext(),
                                "帐号已存在", Toast.LENGTH_SHORT).show();

                    } else if (statusCode == 110) {
                        Toast.makeText(getApplicationContext(),
                                "帐号不存在", Toast.LENGTH_SHORT).show();

                    } else if (statusCode == 200) {
                        Toast.makeText(getApplicationContext(),
                                "请求过于频繁", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "获取语音验证码失败,请稍后再次尝试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public String[] getErrorArgs(String tag, ApiErrorInfo error) {

            return null;
        }

        /**
         * Transport failures of either code request close the dialog and show a general network
         * error.
         */
        @Override
        public void onError(String tag, VolleyError error) {

            closeProgressDialog();
            Controller.showNetworkError(getApplicationContext(), error);
        }
    }

    @SuppressLint("ValidFragment")
    public class RegisterSecondFragment extends BaseFragment {

        private CustomEditTextWithClearButton passwordEdit;
        private CustomEditTextWithClearButton passwordAgainEdit;
        private Button completeButton;
        private ImageView showPasswordIcon;
        private ImageView showPasswordAgainIcon;
        private LinearLayout backLayout;
        private View rootView;

        @Override
        protected boolean skipStatistic() {
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_thirdpage_user_register, container, false);
            return rootView;
        }

        /**
         * Views are looked up and wired here rather than in onCreateView, so this runs each time
         * the fragment starts; hide and show between steps do not call onStart.
         */
        @Override
        public void onStart() {
            super.onStart();
            initViews();
        }

        private void initViews() {

            passwordEdit = (CustomEditTextWithClearButton) rootView.findViewById(R.id.password_et);
            passwordAgainEdit = (CustomEditTextWithClearButton) rootView.findViewById(R.id.password_again_et);
            completeButton = (Button) rootView.findViewById(R.id.complete_button);
            showPasswordIcon = (ImageView) rootView.findViewById(R.id.show_password_iv);
            showPasswordAgainIcon = (ImageView) rootView.findViewById(R.id.show_password_again_iv);
            backLayout = (LinearLayout) rootView.findViewById(R.id.register_back_layout);

            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    inputMethodManager.hideSoftInputFromWindow(passwordAgainEdit.getWindowToken(), 0);
                    switchFragment(passwordFragment, phoneFragment);
                }
            });

            // Tag 0 means hidden and 1 means shown; the toggle listeners read it back through
            // toString, so it must stay an integer.
            showPasswordIcon.setTag(0);
            showPasswordAgainIcon.setTag(0);
            // Disabled until both fields have text; the watchers below enable it.
            completeButton.setEnabled(false);

            completeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String passwd = passwordEdit.getText().toString();
                    String passwdAgain = passwordAgainEdit.getText().toString();
                    // Equality is checked before length, so mismatched passwords report the
                    // mismatch even when short. For example, "abc12" twice passes equality and
                    // then fails the 6-character minimum. Passwords are taken untrimmed.
                    if (!passwd.equals(passwdAgain)) {
                        Toast.makeText(getApplicationContext(), R.string.password_is_identical, Toast.LENGTH_SHORT).show();
                    } else if (passwd.length() < 6) {
                        Toast.makeText(getApplicationContext(), getString(R.string.password_lenth_limit_error, 6), Toast.LENGTH_SHORT).show();
                    } else {

                        params.put("password", passwd);
                        if (nicknameFragment == null) {
                            nicknameFragment = new NicknameStep(RegisterUserActivity.this);
                        }
                        switchFragment(passwordFragment, nicknameFragment);

                    }
                }
            });

            passwordEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The edited field counts only when non-blank after trimming, while the other
                    // field only needs to be non-empty; so typing only spaces here disables the
                    // button.
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        completeButton.setEnabled(false);
                    } else {
                        if (!TextUtils.isEmpty(passwordAgainEdit.getText().toString())) {
                            completeButton.setEnabled(true);
                        }
                    }
                }
            });

            passwordAgainEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        completeButton.setEnabled(false);
                    } else {
                        if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                            completeButton.setEnabled(true);
                        }
                    }
                }
            });

            showPasswordIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switches between the visible and the masked password input type and swaps
                    // the icon; the tag and the input type change together, so the next click
                    // inverts both.
                    if (Integer.valueOf(showPasswordIcon.getTag().toString()) == 0) {
                        showPasswordIcon.setImageResource(R.drawable.show_password);
                        showPasswordIcon.setTag(1);
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        showPasswordIcon.setImageResource(R.drawable.hide_password);
                        showPasswordIcon.setTag(0);
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });

            showPasswordAgainIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same toggle for the confirmation field, with its own tag.
                    if (Integer.valueOf(showPasswordAgainIcon.getTag().toString()) == 0) {
                        showPasswordAgainIcon.setImageResource(R.drawable.show_password);
                        showPasswordAgainIcon.setTag(1);
                        passwordAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        showPasswordAgainIcon.setImageResource(R.drawable.hide_password);
                        showPasswordAgainIcon.setTag(0);
                        passwordAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });

        }
    }

    @SuppressLint("ValidFragment")
    public class RegisterThirdFragment extends BaseFragment {
        private View rootView;
        private CustomEditTextWithClearButton nickNameEdit;
        private Button nextButton;
        private LinearLayout backLayout;

        @Override
        protected boolean skipStatistic() {
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_secondpage_user_register, container, false);
            initViews();
            return rootView;
        }

        private void initViews() {

            nickNameEdit = (CustomEditTextWithClearButton) rootView.findViewById(R.id.nick_name_et);
            nextButton = (Button) rootView.findViewById(R.id.next_step_button);
            nextButton.setEnabled(false);

            backLayout = (LinearLayout) rootView.findViewById(R.id.register_back_layout);

            nickNameEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any non-empty nickname enables next, including one of only spaces, since the
                    // text is not trimmed here.
                    if (TextUtils.isEmpty(s.toString())) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
            });

            nextButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Last field added before the request; stored untrimmed.
                    params.put("nickName", nickNameEdit.getText().toString());
                    inputMethodManager.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);

                    registerUser();
                }
            });

            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    inputMethodManager.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
                    // Back from here shows the password step with its earlier input.
                    switchFragment(nicknameFragment, passwordFragment);
                }
            });
        }

        private void loadCashCoupons() {
            // This local map hides the activity's params, so the coupon request carries an empty
            // map under the "get_new_cash_coupon" tag. Each callback closes the dialog and
            // continues to navigateAfterRegister, so a coupon failure does not keep the user in
            // the flow.
            HashMap<String, String> params = new HashMap<>();

            mHttpService.requestNewUserCashCoupon(params, "get_new_cash_coupon", new ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject json) {
                    // Coupons are cached only when the data has status 0, parses into at least one
                    // coupon and a user is logged in; the JSON array is stored under the user id
                    // followed by "cashCouponJson".
                    if (JsonResponses.isSuccess(json) && JsonResponses.getData(json) != null
                            && !JsonResponses.getData(json).equals("")) {

                        JSONObject result = JsonResponses.getData(json);
                        if (result.optInt("status") == 0) {
                            JSONArray couponJsonArray = result.optJSONArray("coupons");
                            List<CashCoupon> coupons = CashCoupon.getCashCouponLsit(couponJsonArray);
                            if (coupons.size() > 0 && mApplication.getAccountUser() != null) {
                                SharedPreferencesUtils.putString(mContext, mApplication.getAccountUser().getUserId() + "cashCouponJson", couponJsonArray.toString());
                            }
                        }
                    }
                    closeProgressDialog();
                    navigateAfterRegister();
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                    closeProgressDialog();
                    navigateAfterRegister();
                    return new String[0];
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    closeProgressDialog();
                    navigateAfterRegister();
                }
            });
        }

        /**
         * Campaign launches finish with RESULT_OK for the caller. Otherwise the main screen opens
         * on the product-recommendation module, passed as the enum's ordinal, and this activity is
         * not finished here.
         */
        private void navigateAfterRegister() {
            if (isCampaign) {

                setResult(RESULT_OK);
                finish();
            } else {

                startActivity(BusinessMainActivity.createIntent(RegisterUserActivity.this,
                        ModuleController.Module.financesProductRecommend.ordinal()));
            }
        }

        protected void registerUser() {

            // Posts params, then shows the progress dialog; onSuccess and onError both close it.
            mHttpService.register(params, new ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo error) {

                    return null;
                }

                @Override
                public void onSuccess(String tag, JSONObject json) {

                    closeProgressDialog();
                    if (!JsonResponses.isSuccess(json)) {

                    } else {
                        // Status 0 is success: the data object is saved as the logged-in user, the
                        // chat service starts and a login broadcast goes out before navigation. A
                        // null data object leaves the user here after the success toast.
                        Integer statusCode = JsonResponses.getStatus(json);
                        if (statusCode == 0) {

                            Toast.makeText(getApplicationContext(), "注册成功",
                                    Toast.LENGTH_SHORT).show();

                            JSONObject result = JsonResponses.getData(json);
                            if (result != null) {

                                //更新线上用户信息
                                Controller.getInstance().saveLoginUser(result);
                                ChatMessageManager.getInstance().startChatService();
                                mBroadcastController.sendLoginSuccessBroadcast(true);

                                // Coupons are fetched only when the data's register flag is 1; the
                                // dialog shown here is closed by loadCashCoupons' callbacks.
                                if (result.optInt("register") == 1) { // 需要加载现金券
                                    showProgressDialog();
                                    loadCashCoupons();
                                } else {
                                    navigateAfterRegister();
                                }

                            }
                        } else {
                            // Known failures: 201 invalid verification code, 100 phone number
                            // already registered, 121 device user limit. Any other status gets the
                            // generic failure text.
                            String errInfo = "注册失败，请稍后再次尝试";
                            if (statusCode == 201) {
                                errInfo = "验证码无效";
                            } else if (statusCode == 100) {
                                errInfo = "手机号码已被注册";
                            } else if (statusCode == 121) {
                                errInfo = "超出设备限制的用户数量";
                            }
                            Toast.makeText(getApplicationContext(), errInfo,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    closeProgressDialog();
                    Controller.showNetworkError(RegisterUserActivity.this, error);
                }
            });
            showProgressDialog();
        }
    }

    // The support library adds only fragments of public static classes; the three steps are inner
    // classes that share this activity's state, so they are added as these public static subclasses.
    public static class PhoneStep extends PhoneRegisterFragment {
        public PhoneStep(RegisterUserActivity activity) {
            // activity.super() runs the inner-class constructor with activity as the enclosing
            // instance, so the step's code reads and writes that activity's params, step fields
            // and keyboard manager.
            activity.super();
        }
    }

    public static class PasswordStep extends RegisterSecondFragment {
        public PasswordStep(RegisterUserActivity activity) {
            // Same binding for the password step, which the phone step creates on first use.
            activity.super();
        }
    }

    public static class NicknameStep extends RegisterThirdFragment {
        public NicknameStep(RegisterUserActivity activity) {
            // Same binding for the nickname step, which the password step creates on first use.
            activity.super();
        }
    }

    // Agreement fragment
    @SuppressLint("ValidFragment")
    class AgreementFragment extends BaseFragment {

        View rootView;
        /**
         * The activity this fragment reports to; onCreateView and the title bar's back button go
         * through it.
         */
        RegisterUserActivity parentActivity;
        private CommonTitleBar titleBar;

        @Override
        protected boolean skipStatistic() {
            return false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_agreement, container, false);
            // Marks itself as current so onKeyDown's agreement branch applies while it is shown.
            parentActivity.currentFragment = this;
            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The title bar is wired in onStart; its back button returns to the phone step.
            titleBar = (CommonTitleBar) rootView.findViewById(R.id.commonbar);
            titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON);
            titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
            titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentActivity.switchFragment(parentActivity.agreementFragment, parentActivity.phoneFragment);
                }
            });
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // JavaScript is enabled for the protocol page, an SSL error cancels the load, and the
            // page's title becomes the bar's title once it arrives.
            final WebView webView = (WebView) rootView.findViewById(R.id.wv_agreement);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    titleBar.setTitleText(title);
                }
            });
            webView.loadUrl(FinancingUrl.userProtocolUrl);
        }
    }

}
