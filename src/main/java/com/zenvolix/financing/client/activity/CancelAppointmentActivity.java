/*
 * Shows one investment's details and lets the user cancel it, with the password step chosen by
 * product category. onCreate reads the Investment extra and sets keyboard mode for category 2,
 * then setupViews fills the labels and shows either a tap-to-enter field or a plain EditText. In
 * keyboard mode, tapping the field first needs a server random value from fetchRandomNumber;
 * PasswordKeyboard is then opened with that value, and its encrypted output is stored in
 * cmbcPassword. The cancel button is enabled only while the active password source is non-empty.
 * onClick sends one of three cancel requests, and a response whose data status is 0 finishes the
 * screen with RESULT_OK.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.keyboard.PasswordKeyboard;
import com.android.volley.VolleyError;
import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.SignatureHelper;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelAppointmentActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Bind(R.id.common_title_bar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.product_name)
    TextView mProductName;
    @Bind(R.id.investment_order_no)
    TextView mInvestnetOrderNo;
    @Bind(R.id.investment_time)
    TextView mInvestmentTime;
    @Bind(R.id.investment_amount)
    TextView mInvestmentAmount;
    @Bind(R.id.cmbc_pwd)
    TextView mCmbcPwd;
    @Bind(R.id.cancel_button)
    TextView mCancelButton;
    @Bind(R.id.account_pwd)
    EditText mAccountPwd;

    /**
     * True only for category 2. It decides which input is visible and which value
     * updateCancelButtonState checks.
     */
    private boolean isCmbcMode;
    /**
     * Transforms the typed account password before it is sent in the two account-password cancel
     * requests.
     */
    private SignatureHelper passwordCipher;

    private Investment investment;
    private FinancesProduct product;
    private ProductCalculator productHelper;

    private PasswordKeyboard secureKeyboard;
    private View contentView;

    /**
     * Encrypted output of the secure keyboard. An empty string means no keyboard password has been
     * entered yet, which keeps the button disabled in keyboard mode.
     */
    private String cmbcPassword = "";
    /**
     * Server random that the keyboard and the keyboard-mode cancel request both use. When it is
     * empty, tapping the password field fetches a new one before the keyboard opens.
     */
    private String randomValue = "";
    /**
     * Sent as pwRandomNo alongside randomValue. Each successful random fetch overwrites it.
     */
    private String randomNo = "";

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout is inflated by hand so the root view can be kept. secureKeyboard.show later
        // receives it as its anchor.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_cancel_appointment, null, false);
        setContentView(contentView);
        // Binding has to follow setContentView, because the required-view lookups search the
        // installed layout.
        ButterKnife.bind(this);

        // Without an investment, or without its product, the screen closes. The returns stop setup
        // from touching null fields.
        investment = getIntent().getParcelableExtra("investment");
        if (investment == null) {
            finish();
            return;
        }
        product = investment.getProduct();
        if (product == null) {
            finish();
            return;
        }
        // Only category 2 uses the keyboard flow. Every other category uses the EditText, although
        // onClick sends a request only for categories 2, 4 and 5.
        if (product.getCategory() == 2) {
            isCmbcMode = true;
        } else {
            isCmbcMode = false;
        }
        productHelper = new ProductCalculator(mContext, product);

        secureKeyboard = new PasswordKeyboard(this);
        passwordCipher = SignatureHelper.getInstance(mContext);

        // setupViews depends on investment, product, productHelper and the bound views, all of
        // which are ready at this point.
        setupViews();
    }

    private void setupViews() {
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.hideRightButton();

        mProductName.setText(productHelper.getFullDisplayName());

        double investAmount = investment.getPurchasedAmount();
        // The pattern groups thousands and always shows two decimals. For example, 12345.6 becomes
        // "12,345.60" and 0 becomes "0.00", and the yuan sign is appended after the number.
        DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");
        mInvestmentAmount.setText(decimalFormat.format(investAmount) + "元");

        mInvestnetOrderNo.setText(investment.getOrderId());

        // The purchase time is parsed using the pattern "yyyy-MM-dd HH:mm:ss". Only the date part
        // is shown, in a Chinese year-month-day format.
        DateTime investmentTime = new DateTime(DateParseUtil.parse(investment.getPurchasedTime(), "yyyy-MM-dd HH:mm:ss"));
        mInvestmentTime.setText(investmentTime.toString("yyyy年MM月dd日"));

        // A placeholder prompt in a muted color, identical to the state that resetCmbcPassword
        // restores.
        mCmbcPwd.setText("请输入电子银行交易密码");
        mCmbcPwd.setTextColor(getResources().getColor(R.color.common_text_color8));
        mCmbcPwd.setOnClickListener(this);

        mCancelButton.setOnClickListener(this);
        // At this point both password sources are empty, so this starts the button disabled.
        updateCancelButtonState();
        mAccountPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the button after every edit, so clearing the field disables cancel
                // again.
                updateCancelButtonState();
            }
        });

        // Only one password input is visible at a time, matching the source that
        // updateCancelButtonState checks.
        if (isCmbcMode) {
            mCmbcPwd.setVisibility(View.VISIBLE);
            mAccountPwd.setVisibility(View.GONE);
        } else {
            mCmbcPwd.setVisibility(View.GONE);
            mAccountPwd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the encrypted keyboard password, restores the placeholder and re-evaluates the button.
     * The keyboard-mode error paths call it, and so do the account-password flows when the status
     * is non-zero; in account mode it only changes hidden state and re-checks the EditText.
     */
    private void resetCmbcPassword() {
        mCmbcPwd.setText("请输入电子银行交易密码");
        mCmbcPwd.setTextColor(getResources().getColor(R.color.common_text_color8));
        cmbcPassword = "";
        updateCancelButtonState();
    }

    /**
     * In keyboard mode the stored encrypted string decides the button state. Otherwise the trimmed
     * EditText text decides, so an input of "   " trims to "" and leaves the button disabled.
     */
    private void updateCancelButtonState() {
        if (isCmbcMode) {
            if (cmbcPassword == null || cmbcPassword.isEmpty()) {
                mCancelButton.setEnabled(false);
            } else {
                mCancelButton.setEnabled(true);
            }
        } else {
            String accountPwd = mAccountPwd.getText().toString().trim();
            if (accountPwd == null || accountPwd.length() <= 0) {
                mCancelButton.setEnabled(false);
            } else {
                mCancelButton.setEnabled(true);
            }
        }
    }

    // Cmbc dhb password
    private void fetchEncryptedPassword() {
        // With no random stored, this fetches one with submitAfter set to true. The fetch callback
        // then calls back into this method, so the first tap opens the keyboard only after a
        // network round trip.
        if (randomValue.isEmpty()) {
            fetchRandomNumber(true);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // The keyboard configuration carries the server random and fixes the password
                // length at exactly 6, because max and min are equal.
                jsonObject.put("id", "pwd");
                jsonObject.put("randomNumber", this.randomValue);
                jsonObject.put("max", "6");
                jsonObject.put("min", "6");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On success the encrypted string replaces cmbcPassword and the label is masked in a
            // darker color. That enables the cancel button.
            secureKeyboard.show(jsonObject.toString(), 1, contentView, new PasswordKeyboard.KeyboardCallback() {
                @Override
                public void onSuccess(String pwdEncrypted) {
                    cmbcPassword = pwdEncrypted;
                    mCmbcPwd.setText("******");
                    mCmbcPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                    updateCancelButtonState();
                }

                @Override
                public void onFailure(String errorMsg) {
                    // A failed encryption discards any earlier keyboard password and shows the
                    // keyboard's error text after a fixed prefix.
                    resetCmbcPassword();
                    ToastUtil.showToast(mContext, "密码加密失败" + errorMsg, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Requests a random pair using type "1" and the "get_random" tag, showing a progress dialog
     * while it waits. Every callback path closes the dialog.
     */
    private void fetchRandomNumber(final boolean submitAfter) {
        showProgressDialog();
        HashMap<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("type", "1");
        mHttpService.getRandomMinshengCodes(apiParams, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject responseObject) {
                closeProgressDialog();
                // The data object must be present before random and randomNo are read. Otherwise a
                // keyboard-failure toast is shown and the stored values stay unchanged.
                if (JsonResponses.isSuccess(responseObject) && JsonResponses.getData(responseObject) != null && !JsonResponses.getData(responseObject).equals("")) {
                    JSONObject dataObject = JsonResponses.getData(responseObject);
                    randomValue = dataObject.optString("random");
                    randomNo = dataObject.optString("randomNo");
                    // With submitAfter set, the keyboard flow continues as soon as the random is
                    // stored, so the user does not have to tap again.
                    if (submitAfter) {
                        fetchEncryptedPassword();
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取键盘失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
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
     * Sends the investment id, the random pair and the encrypted keyboard password as the cancel
     * request for category 2.
     */
    private void cancelInvestmentWithKeyboard() {
        showProgressDialog();

        Map<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("investmentId", String.valueOf(investment.getInvestmentId()));
        apiParams.put("pwRandom", randomValue);
        apiParams.put("pwRandomNo", randomNo);
        apiParams.put("password", cmbcPassword);

        // The random is cleared right after being copied into the request. Any later keyboard
        // entry therefore fetches a new random first.
        randomValue = "";

        mHttpService.minshengDhbCancel(apiParams, "cancel_dhb_investment", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject responseObject) {
                if (JsonResponses.isSuccess(responseObject) && JsonResponses.isSuccess(responseObject)) {
                    JSONObject dataObject = JsonResponses.getData(responseObject);
                    // A missing status defaults to 1, so only an explicit 0 counts as a successful
                    // cancel. RESULT_OK then tells the caller, and the screen closes.
                    int result = dataObject.optInt("status", 1);
                    if (result == 0) {
                        ToastUtil.showToast(mContext, "撤销订单成功", Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A rejected cancel clears the keyboard password. The user must enter it
                        // again, and because randomValue is now empty, that entry uses a newly
                        // fetched random.
                        resetCmbcPassword();
                        String errorMsg = dataObject.optString("statusMsg");
                        if (errorMsg != null && !errorMsg.isEmpty()) {
                            ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    // When the top-level response is not a success, its message is shown only if
                    // it is non-empty.
                    String errorMsg = JsonResponses.getMessage(responseObject);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                    }
                    resetCmbcPassword();
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                // Every failure path in this flow also clears the keyboard password, and it keeps
                // the progress dialog from staying open.
                resetCmbcPassword();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                resetCmbcPassword();
                Controller.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * The category 5 cancel. The trimmed account password is passed through computeSign, so "  abc
     * " is signed as "abc", and the request goes out with an empty tag.
     */
    private void cancelInvestmentWithAccountPwd() {
        showProgressDialog();

        Map<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("investmentId", String.valueOf(investment.getInvestmentId()));
        apiParams.put("password", passwordCipher.computeSign(mAccountPwd.getText().toString().trim()));

        mHttpService.guangfaGfyCancel(apiParams, "", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject responseObject) {
                if (JsonResponses.isSuccess(responseObject) && JsonResponses.isSuccess(responseObject)) {
                    JSONObject dataObject = JsonResponses.getData(responseObject);
                    // Uses the same status rule as the keyboard flow: only 0 closes the screen
                    // with RESULT_OK.
                    int result = dataObject.optInt("status", 1);
                    if (result == 0) {
                        ToastUtil.showToast(mContext, "撤销订单成功", Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        resetCmbcPassword();
                        String errorMsg = dataObject.optString("statusMsg");
                        if (errorMsg != null && !errorMsg.isEmpty()) {
                            ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    String errorMsg = JsonResponses.getMessage(responseObject);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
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
     * The category 4 cancel. It is built exactly like the category 5 request but sent through
     * guangfaYyyCancel.
     */
    private void cancelInvestmentWithAccountPwdAlt() {
        showProgressDialog();

        Map<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("investmentId", String.valueOf(investment.getInvestmentId()));
        apiParams.put("password", passwordCipher.computeSign(mAccountPwd.getText().toString().trim()));

        mHttpService.guangfaYyyCancel(apiParams, "", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject responseObject) {
                if (JsonResponses.isSuccess(responseObject) && JsonResponses.isSuccess(responseObject)) {
                    JSONObject dataObject = JsonResponses.getData(responseObject);
                    // A missing status again defaults to 1, so only an explicit 0 counts as
                    // success.
                    int result = dataObject.optInt("status", 1);
                    if (result == 0) {
                        ToastUtil.showToast(mContext, "撤销订单成功", Toast.LENGTH_SHORT);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        resetCmbcPassword();
                        String errorMsg = dataObject.optString("statusMsg");
                        if (errorMsg != null && !errorMsg.isEmpty()) {
                            ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    String errorMsg = JsonResponses.getMessage(responseObject);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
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

    @Override
    public void onClick(View v) {
        // The password field starts the keyboard flow. The cancel button picks its request by
        // reading the product category directly, and a category other than 2, 4 or 5 sends
        // nothing.
        switch (v.getId()) {
            case R.id.cmbc_pwd:
                fetchEncryptedPassword();
                break;

            case R.id.cancel_button:
                if (product.getCategory() == 2) {
                    cancelInvestmentWithKeyboard();
                } else if (product.getCategory() == 4) {
                    cancelInvestmentWithAccountPwdAlt();
                } else if (product.getCategory() == 5) {
                    cancelInvestmentWithAccountPwd();
                }
                break;

            default:
                break;
        }
    }
}
