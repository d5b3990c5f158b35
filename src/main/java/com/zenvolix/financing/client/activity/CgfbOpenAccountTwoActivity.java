/*
 * Runs the second step of opening an electronic account with the bank given by guangfaBankId. On
 * start it fetches the supported-bank list; the user then picks an opening bank, enters a savings
 * card number, phone number and SMS code, and submits. A successful code request stores the
 * serialNo that the submit posts, together with the name and ID number taken from the launching
 * intent. The submit response opens CmbcResultActivity with request code 1002, and an OK result
 * from that screen sets this activity's result to OK and closes it. The Next button is enabled
 * only while all three fields hold text and a bank is chosen.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.business.product.ProductSpecificationActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 广发银行开户第二页
 */
public class CgfbOpenAccountTwoActivity extends BaseFragmentActivity  implements View.OnClickListener {

    /***
     * 广发银行Id
     ***/
    public static final int guangfaBankId = 14 ;

    /***
     * 选择开户行 请求码
     **/
    public static final int SHOW_VALIDATE_REQUEST =1001;


    /**
     * Set only from the bank picker's result. While it is null, the Next button stays disabled and
     * validateInput shows a toast instead of submitting.
     */
    private Bank selectedBank ;
    @Bind(R.id.common_title) CommonTitleBar mTitleBar ;
    @Bind(R.id.bank_name) TextView mBankName ; // 开户行

    @Bind(R.id.bank_card_no) EditText mBankCardNo ; // 储蓄卡号
    @Bind(R.id.user_phone) EditText mUserPhone ; // 手机号码
    @Bind(R.id.user_ipone_code) EditText mUserIponeCode ; // 验证码
    @Bind(R.id.send_code) TextView mSendCode ; // 发送验证码
    @Bind(R.id.next_button) Button mNextButton ;

    @Bind(R.id.cmbc_open_account_pact) TextView mCmbcOpenAccountPact ; //  《广发银行电子账户服务协议》


    /**
     * validateInput fills these just before submitOpenAccount reads them. sendVerificationCode
     * also stores the phone and card number here when a code is sent.
     */
    private String bankCardNo = "";
    private String phone = "";
    private String verifyCode = "" ;

    /**
     * setupViews fills userName and idNo from the "user_name" and "user_no" intent extras.
     * getStringExtra yields null for a missing extra, which replaces these empty defaults.
     */
    private String userName = "" ;
    private String idNo = "" ;
    /**
     * Filled by a successful code request and posted with the account submit. It stays empty until
     * a code has been sent successfully.
     */
    private String serialNo = "" ;

    /**
     * 有效的银行列表
     **/
    private List<Bank> supportedBanks = new ArrayList<Bank>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cgfb_open_two);
        // Fills the @Bind fields through the generated ViewBinder; setupViews needs them to be
        // non-null.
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
        // Starts the bank-list request at once so the picker has data. The progress dialog it
        // opens is closed by its callbacks.
        loadSupportedBanks();

        userName = getIntent().getStringExtra("user_name");
        idNo = getIntent().getStringExtra("user_no");

        mBankName.setOnClickListener(this);

        // A single watcher is shared by all three inputs and re-checks the Next button on every
        // edit.
        FieldTextWatcher fieldTextWatcher = new FieldTextWatcher();
        mBankCardNo.addTextChangedListener(fieldTextWatcher);
        mUserIponeCode.addTextChangedListener(fieldTextWatcher);
        mUserPhone.addTextChangedListener(fieldTextWatcher);

        AccountUser accountUser = mApplication.getAccountUser();
        if (accountUser != null) {
            // The watchers are already attached, so filling the phone triggers
            // updateNextButtonState. With no bank chosen yet, the button stays disabled.
            mUserPhone.setText(accountUser.getPhone());
        }


        SpannableStringBuilder spannable = new SpannableStringBuilder("开户即表示同意" + "《广发银行电子账户服务协议》");
        // The clickable span covers only the agreement title. The prefix is 7 characters and the
        // title is 14, so the span runs from index 7 to 21.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openProductSpecification("", FinancingUrl.guangfaUserProtocolUrl);
            }

            // Overriding without calling super skips ClickableSpan's default link color and
            // underline, so the title is drawn only in this color.
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(mContext.getResources().getColor(R.color.common_text_color15));
            }
        }, "开户即表示同意".length(), "开户即表示同意".length() + "《广发银行电子账户服务协议》".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the title would
        // not respond to clicks.
        mCmbcOpenAccountPact.setMovementMethod(LinkMovementMethod.getInstance());
        mCmbcOpenAccountPact.setText(spannable);

        mSendCode.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
    }

    /**
     * Opens a page in ProductSpecificationActivity, passing its address and a title; the agreement
     * link passes an empty title.
     */
    private void openProductSpecification(String name, String url) {
        Intent intent = new Intent(mContext, ProductSpecificationActivity.class);
        intent.putExtra("sepecifiction_url", url);
        intent.putExtra("title_name", name);
        startActivity(intent);
    }

    /**
     * Counts down the wait before another code can be requested, shown on the send-code label. It
     * is started for 60 seconds with 1-second ticks after a code is sent, shows the seconds left,
     * and re-enables the label when it ends.
     */
    public class SendCodeTimer extends CountDownTimer {


        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The label was disabled when the timer started; enabling it here is what allows
            // another code request.
            mSendCode.setEnabled(true);
            mSendCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42,700 ms left shows as "42s".
            long timeLeft = millisUntilFinished / 1000;
            mSendCode.setText(timeLeft + "s");
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered with this listener in setupViews; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.bank_name:
                openBankPicker();
                break;
            case R.id.send_code:
                sendVerificationCode();
                break;
            case R.id.next_button:
                validateInput();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the tags given to the bank-list and send-code requests.
        mHttpService.cancelAll("get_support_bank");
        mHttpService.cancelAll("send_cgfb_code");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled bank picker leaves the earlier choice and
        // button state as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == SHOW_VALIDATE_REQUEST ) {
                if (data != null) {
                    // The picker returns the chosen Bank as a Serializable "bank" extra; a null
                    // extra is ignored.
                    Bank bank = (Bank) data.getSerializableExtra("bank");
                    if (bank != null) {
                        selectedBank = bank;
                        mBankName.setText(selectedBank.getBankName());
                        // Switches the label to the selected-state color, then re-checks the Next
                        // button, since the bank may have been the last missing condition.
                        mBankName.setTextColor(mContext.getResources().getColor(R.color.common_text_color5));
                        updateNextButtonState();
                    }
                }
            } else if (requestCode == 1002 ) {
                    // 1002 is the request code used by startResultActivity. An OK result from the
                    // result screen is passed back to this screen's caller before closing.
                    setResult(RESULT_OK);
                    finish();
            }
        }
    }


    /**
     * Only afterTextChanged does anything; TextWatcher requires the other two callbacks, and they
     * are left empty.
     */
    class FieldTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    }


    /**
     * Each input is trimmed, so whitespace-only text counts as empty; for example, a card number
     * of three spaces keeps the button disabled.
     */
    private void updateNextButtonState() {
        String bankCardNo = mBankCardNo.getText().toString().trim();
        String phone = mUserPhone.getText().toString().trim();
        String code = mUserIponeCode.getText().toString().trim();

        if (bankCardNo.length() > 0 && phone.length() > 0 && code.length() > 0 && selectedBank != null) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }

    }

    /**
     * Reads and trims all inputs into the fields, then checks them in a fixed order: bank, card
     * number, code, phone. Only the first missing item gets a toast, and the request is sent only
     * when all four pass.
     */
    private void validateInput() {
        // 下一步前验证
        verifyCode = mUserIponeCode.getText().toString().trim();
        phone = mUserPhone.getText().toString().trim();
        bankCardNo = mBankCardNo.getText().toString().trim();
        if (selectedBank == null) {
            Toast.makeText(this, "请选择开户行", Toast.LENGTH_SHORT).show();
        }  else if (bankCardNo.isEmpty()) {
            Toast.makeText(this, "请输入储蓄卡号", Toast.LENGTH_SHORT).show();
        } else if (verifyCode.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (phone.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            submitOpenAccount();
        }
    }

    /**
     * Posts the name and ID number from the intent, the fields set by validateInput, the selected
     * bank's id, and the serialNo from the last successful code request. Each of the three
     * callbacks closes the progress dialog opened here.
     */
    private void submitOpenAccount() {
        showProgressDialog();
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("name", userName);
        postParams.put("idNo", idNo);
        postParams.put("cardNo", bankCardNo);
        postParams.put("bankId", String.valueOf(selectedBank.getBankId()));
        postParams.put("phone", phone);
        postParams.put("code", verifyCode);
        postParams.put("serialNo", serialNo);
        mHttpService.openGuangfaAccount(postParams, "open_account", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String tag, JSONObject json) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(json) && JsonResponses.getData(json) != null
                        && !JsonResponses.getData(json).equals("")) {
                    JSONObject result = JsonResponses.getData(json);
                    // A missing status reads as 1. Only status 1 carries statusMsg forward as the
                    // error text; other statuses reach the result screen with an empty message.
                    int status = result.optInt("status", 1);
                    AccountInfo accountInfo = new AccountInfo();
                    // Without an accountInfo object, the AccountInfo stays as constructed and its
                    // values are passed on as they are.
                    if (result.has("accountInfo")) {
                        accountInfo.initByJson(result.optJSONObject("accountInfo"));
                    }
                    String cardNo = "";
                    // Only the first bound card's number is used; with no bound cards an empty
                    // string is passed.
                    if (accountInfo.getBindBankCards().size() > 0) {
                        cardNo = accountInfo.getBindBankCards().get(0).getCardNumber();
                    }
                    String errsMsg = "";
                    if (status == 1 && result.has("statusMsg")) {
                        errsMsg = result.optString("statusMsg");
                    }
                    startResultActivity(status, accountInfo.getAccountName(), accountInfo.getWebAccount(), cardNo, errsMsg);
                } else {
                    // On a failed or empty response, a toast appears only when "msg" is non-empty;
                    // otherwise the dialog just closes.
                    if (json != null && !json.optString("msg").isEmpty()) {
                        ToastUtil.showToast(mContext, json.optString("msg"), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                // Network failures are reported through the shared controller.
                mController.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();

                return new String[0];
            }

        });

    }

    /**
     * Opens the shared result screen with request code 1002, so onActivityResult can close this
     * step when that screen returns OK. The status goes in as "type" and the account number as
     * "weAccount".
     */
    private void startResultActivity(int status, String userName,
                                     String accountNo, String cardNo, String errMsg) {
        Intent intent = new Intent(mContext, CmbcResultActivity.class);
        // bankType tells the shared result screen which bank flow it came from.
        intent.putExtra("bankType", guangfaBankId);
        intent.putExtra("type", status);
        intent.putExtra("name", userName);
        intent.putExtra("weAccount", accountNo);
        intent.putExtra("cardNumber", cardNo);
        intent.putExtra("errMsg", errMsg);

        startActivityForResult(intent, 1002);

    }


    /**
     * Fetches the banks offered for this flow, sending an empty parameter map, and adds them to
     * supportedBanks. On failure it only closes the progress dialog, so the list stays as it was.
     */
    private void loadSupportedBanks() {
        showProgressDialog();
        HashMap<String, String> postData = new HashMap<String, String>();
        mHttpService.getSupportedBankGf(postData, "get_support_bank", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (JsonResponses.isSuccess(json) && JsonResponses.isSuccess(json)) {
                    JSONObject jo = JsonResponses.getData(json);
                    JSONArray bankList = jo.optJSONArray("supportedBanks");
                    // Appends to the list; setupViews runs this load once per activity.
                    supportedBanks.addAll(Bank.getSupportedBanks(bankList));
                }
                closeProgressDialog();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }
        });
    }



    /**
     * Needs a card number and a phone before requesting an SMS code for them and the ID number.
     * The card is checked first, so when both are empty only the card-number toast appears.
     */
    private void sendVerificationCode() {
        final String phone = mUserPhone.getText().toString().trim();
        final String cardNo = mBankCardNo.getText().toString().trim();
        if (cardNo.length() <= 0) {
            ToastUtil.showToast(mContext, "请输入绑定卡号", Toast.LENGTH_SHORT);
            return;
        }
        if (phone.length() <= 0) {
            ToastUtil.showToast(mContext, "请输入手机号", Toast.LENGTH_SHORT);
            return;
        }
        showProgressDialog();
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("cardNo", cardNo);
        params.put("idNo", idNo);
        params.put("phone", phone);
        mHttpService.guangfaCreateCodes(params, "send_cgfb_code", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String tag, JSONObject json) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(json) && JsonResponses.getData(json) != null
                        && !JsonResponses.getData(json).equals("")) {
                    JSONObject result = JsonResponses.getData(json);
                    // Only status 0 counts as sent. A missing status defaults to -1 and falls
                    // through to the statusMsg branch.
                    if (result.optInt("status", -1) == 0) {
                        // Keeps the serial number for submitOpenAccount and records the phone and
                        // card number the code was sent for.
                        serialNo = result.optString("serialNo");
                        CgfbOpenAccountTwoActivity.this.phone = phone;
                        CgfbOpenAccountTwoActivity.this.bankCardNo = cardNo;
                        // Disables the label before starting the 60-second timer, so no further
                        // request can be made until onFinish enables it again.
                        mSendCode.setEnabled(false);
                        sendCodeTimer = new SendCodeTimer(1000 * 60, 1000);
                        sendCodeTimer.start();

                        ToastUtil.showToast(mContext, "验证码已发送至您的手机", Toast.LENGTH_SHORT);
                    } else if (!result.optString("statusMsg").isEmpty()) {
                        ToastUtil.showToast(mContext, result.optString("statusMsg"), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (json != null && !json.optString("msg").isEmpty()) {
                        ToastUtil.showToast(mContext, json.optString("msg"), Toast.LENGTH_SHORT);
                    }
                }

            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                mController.showNetworkError(mContext, error);

            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

        });

    }

    /**
     * Holds the latest countdown; each successful code request replaces it with a new timer.
     */
    private SendCodeTimer sendCodeTimer = null;

    /**
     * Opens SupportBankActivity for a result with the bank id and the loaded list; the chosen bank
     * comes back through onActivityResult under SHOW_VALIDATE_REQUEST.
     */
    private void openBankPicker() {
        if (supportedBanks != null || supportedBanks.size() > 0) {
            Intent intent = new Intent(mContext, SupportBankActivity.class);
            intent.putExtra("bankId", guangfaBankId);
            Bundle bundle = new Bundle();
            // The cast relies on the list being an ArrayList, which is Serializable.
            bundle.putSerializable("bankList", (Serializable) supportedBanks);
            intent.putExtras(bundle);
            startActivityForResult(intent, SHOW_VALIDATE_REQUEST);
        }

    }
}
