/*
 * Moves money from an electronic account balance to the first bank card bound to it. The account
 * comes in the "account_info" intent extra; without a bank and a usable bound card the screen
 * closes at once. The confirm button is enabled only while the amount is above zero, at most the
 * balance, and an encrypted password exists. The password comes from a secure keyboard that needs
 * a server random value first. Submitting makes two requests in order: a route query that returns
 * payPath, then the withdrawal itself. The amount, random values and ciphertext are shared fields
 * written by the input handlers and read by the requests.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.keyboard.PasswordKeyboard;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 民生电子账户 提现Activity
 */
public class CmbcAccountWithdrawActivity extends BaseFragmentActivity {
    /**
     * 布局
     */
    private View contentView;
    @Bind(R.id.common_title_bar) CommonTitleBar mCommonTitle;
    @Bind(R.id.bank_withdraw_explain) TextView mBankWithdrawExplain;
    @Bind(R.id.bank_icon) ImageView mBankIcon;
    @Bind(R.id.bank_name) TextView mBankName;
    @Bind(R.id.bank_no) TextView mBankNo;
    @Bind(R.id.account_bank_icon) ImageView mAccountBankIcon;
    @Bind(R.id.account_bank_name) TextView mAccountBankName;
    @Bind(R.id.account_bank_no) TextView mAccountBankNo;
    @Bind(R.id.recharge_amount) EditText mRechargeAmount;
    @Bind(R.id.single_lowest) TextView mSingleLowest;
    @Bind(R.id.ok_button) Button mOkBuuton;
    @Bind(R.id.account_pwd) TextView mAccountPwd;


    /**
     * 可提现金额（账户余额）
     */
    private double maxAmount;

    /**
     * 民生支付加密键盘
     */
    private PasswordKeyboard keyboard;

    /**
     * Always two decimals, so a balance of 1234.5 is shown as "1234.50".
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.00");
    private Bank bank;
    /**
     * Rewritten on every text change; when parsing fails the previous value is kept, but the
     * button is disabled then.
     */
    private double withdrawAmount = 0;
    /**
     * Empty means the secure keyboard has no random value yet; fetchRandomKey fills it and
     * submitWithdraw clears it, so each submission needs a fresh one.
     */
    private String randomNumber = "";
    /**
     * Identifier sent to the server alongside randomNumber; both come from the same fetch.
     */
    private String randomNo = "";
    /**
     * Holds keyboard ciphertext, never plain text; empty means no password was entered.
     */
    private String password = "";
    private AccountInfo accountInfo;
    private BindBankCard bindBankCard;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The inflated root is kept because the secure keyboard is shown against it.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_account_cmbc_withdraw, null, false);
        setContentView(contentView);
        // Binding needs the layout already set, or the required-view lookups fail.
        ButterKnife.bind(this);
        initAccount();
    }

    private void initAccount() {
        // Only the first bound card is used. The account, its bank, a non-empty card list, the
        // card and the card's bank must all be non-null, or the views are never set up.
        accountInfo = getIntent().getParcelableExtra("account_info");
        if (accountInfo != null && accountInfo.getBank() != null && accountInfo.getBindBankCards() != null && accountInfo.getBindBankCards().size() > 0) {
            bindBankCard = accountInfo.getBindBankCards().get(0);
            if (bindBankCard != null && bindBankCard.getBank() != null) {
                bank = bindBankCard.getBank();
                initViews();
                return;
            }
        }
        // Reached when any check fails; the activity closes without showing a half-filled form.
        finish();
    }

    private void initViews() {
        mCommonTitle.hideRightButton();
        keyboard = new PasswordKeyboard(CmbcAccountWithdrawActivity.this);
        mCommonTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Glide loads the icon asynchronously, so the image may appear after the rest of the form.
        Glide.with(mContext).load(bank.getBankIconUrl()).into(mBankIcon);
        mBankName.setText(bank.getBankName());
        String cardNo = bindBankCard.getCardNo();
        // A missing or empty card number becomes "****", so the label reads "尾号****".
        if (cardNo == null || cardNo.isEmpty()) {
            cardNo = "****";
        }
        mBankNo.setText("尾号" + cardNo);
        mAccountBankName.setText("民生电子账户");
        mAccountBankIcon.setImageResource(R.drawable.icon_account_cmbc_logo);
        StringBuffer sb = new StringBuffer("尾号");
        String webAccount = accountInfo.getWebAccount();
        // Only accounts longer than four characters show a suffix: "6226001234" yields "尾号1234",
        // while a four-character account shows just "尾号".
        if (webAccount != null && webAccount.length() > 4) {
            sb.append(webAccount.substring(webAccount.length() - 4, webAccount.length()));
        }
        mAccountBankNo.setText(sb.toString());

        // Read once from the intent; the limit is not refreshed while the screen is open.
        maxAmount = accountInfo.getBalance();
        mBankWithdrawExplain.setText(getString(R.string.account_withdraw_prompt, amountFormat.format(maxAmount)));
        mRechargeAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                int pos = string.indexOf(".");
                // pos > 0 skips a leading dot. For "12.345", pos is 2 and 6 - 2 - 1 = 3 > 2, so
                // delete(5, 6) drops the "5" to give "12.34". Editing the Editable fires this
                // callback again, so longer tails are trimmed one character per pass.
                if (pos > 0) {
                    if (string.length() - pos - 1 > 2) {
                        s.delete(pos + 3, pos + 4);
                    }
                }
                // The button state is recomputed on every change, including the trimmed one.
                refreshButtonState();
            }
        });
        mAccountPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false lets a missing random value trigger a fetch before the keyboard opens.
                showPasswordKeyboard(false);
            }
        });
        mOkBuuton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses withdrawAmount as last parsed by refreshButtonState.
                requestPayPath();
            }
        });
    }

    /**
     * An empty or non-numeric amount throws and lands in the catch, disabling the button. NaN also
     * fails the > 0 test, so it is disabled too.
     */
    private void refreshButtonState() {
        String amountString = mRechargeAmount.getText().toString().trim();
        try {
            withdrawAmount = Double.parseDouble(amountString);
            if (!(withdrawAmount > 0)) {
                mOkBuuton.setEnabled(false);
                mSingleLowest.setVisibility(View.GONE);
            } else {
                if (withdrawAmount <= maxAmount) {
                    mSingleLowest.setVisibility(View.GONE);
                    // Also called after a password is entered, so amount and password can be
                    // supplied in either order.
                    if (!password.isEmpty()) {
                        mOkBuuton.setEnabled(true);
                    } else {
                        mOkBuuton.setEnabled(false);
                    }
                } else {
                    // Above the balance the limit hint is shown and the button is disabled.
                    mSingleLowest.setVisibility(View.VISIBLE);
                    mOkBuuton.setEnabled(false);
                }
            }

        } catch (Exception ex) {
            // Parse failures hide the limit hint as well, since there is no amount to compare.
            ex.printStackTrace();
            mOkBuuton.setEnabled(false);
            mSingleLowest.setVisibility(View.GONE);
        }

    }


    /**
     * 键盘显示
     */
    private void showPasswordKeyboard(boolean showNow) {
        // The system soft keyboard is hidden first so it does not cover the secure keyboard.
        hideKeyboard();
        // With showNow false a fetch is started that calls back with true. The true path never
        // fetches, so one tap causes at most one request.
        if (randomNumber.isEmpty()) {
            if (showNow) {
                ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
            } else {
                fetchRandomKey(true);
            }
        } else {
            // Configures a password of exactly six characters (min and max both "6"), tied to the
            // fetched random value.
            JSONObject keyboardObject = new JSONObject();
            try {
                keyboardObject.put("id", "pwd");
                keyboardObject.put("randomNumber", randomNumber);
                keyboardObject.put("max", "6");
                keyboardObject.put("min", "6");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            keyboard.show(keyboardObject.toString(), 1, contentView, new PasswordKeyboard.KeyboardCallback() {
                @Override
                public void onSuccess(String ciphertext) {
                    //密码输入成功
                    password = ciphertext;
                    mAccountPwd.setText("******");
                    mAccountPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                    mAccountPwd.setText("******");
                    mAccountPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                    // Re-evaluates the button now that a password exists.
                    refreshButtonState();
                }

                @Override
                public void onFailure(String message) {
                    Log.i("", "onPwdSucess: " + message);
                    ToastUtil.showToast(mContext, "密码加密失败" + message, Toast.LENGTH_SHORT);

                }
            });
        }
    }

    /**
     * 软件键盘隐藏
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 获取加密键盘随机数
     */
    private void fetchRandomKey(final boolean showNow) {
        // The progress dialog is closed in every callback path below.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", 1 + "");
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestTag, JSONObject responseJson) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(responseJson) && JsonResponses.getData(responseJson) != null &&
                        !JsonResponses.getData(responseJson).equals("")) {
                    JSONObject data = JsonResponses.getData(responseJson);
                    // optString returns "" for a missing key, so the emptiness check below also
                    // covers an absent "random".
                    randomNumber = data.optString("random");
                    randomNo = data.optString("randomNo");
                    if (!randomNumber.isEmpty()) {
                        // Only a fetch started from a tap opens the keyboard; otherwise the value
                        // is just stored.
                        if (showNow) {
                            showPasswordKeyboard(true);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "键盘初始化失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取键盘失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public String[] getErrorArgs(String requestTag, ApiErrorInfo errorInfo) {
                // Closes the dialog and supplies no extra error arguments.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String requestTag, VolleyError error) {
                // Network failures are reported through the controller; randomNumber stays empty,
                // so the next tap fetches again.
                mController.showNetworkError(mContext, error);
                closeProgressDialog();
            }
        });
    }

    /**
     * 重置密码输入框
     */
    private void resetPasswordField() {
        // Restores the hint text and colour and clears the ciphertext. It is called after every
        // failed withdrawal, so the user must enter the password again.
        mAccountPwd.setText("请输入电子银行交易密码");
        mAccountPwd.setTextColor(getResources().getColor(R.color.common_text_color8));
        password = "";
        mOkBuuton.setEnabled(false);
    }

    /**
     * 选择支付通道
     */
    private void requestPayPath() {
        // The amount is sent as String.valueOf(double), so 100 becomes "100.0".
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(withdrawAmount));
        mHttpService.queryMinshengBankRouter(params, "cmbc_bank_router", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String requestTag, JSONObject responseJson) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(responseJson) && JsonResponses.getData(responseJson) != null &&
                        !JsonResponses.getData(responseJson).equals("")) {
                    JSONObject data = JsonResponses.getData(responseJson);
                    if (data != null) {
                        // The default of -1 treats a missing status as failure; only 0 moves on to
                        // submission.
                        int status = data.optInt("status", -1);
                        if (status == 0) {
                            // payPath defaults to 0 when absent and is passed through unchanged.
                            int payPath = data.optInt("payPath");
                            submitWithdraw(payPath);
                        } else {
                            ToastUtil.showToast(mContext, "提现失败", Toast.LENGTH_SHORT);
                            resetPasswordField();
                        }
                    } else {
                        ToastUtil.showToast(mContext, "提现失败", Toast.LENGTH_SHORT);
                        resetPasswordField();
                    }
                } else {
                    ToastUtil.showToast(mContext, "提现失败", Toast.LENGTH_SHORT);
                    resetPasswordField();
                }
            }

            @Override
            public String[] getErrorArgs(String requestTag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String requestTag, VolleyError error) {
                // A network error only closes the dialog; the password stays entered.
                closeProgressDialog();
            }
        });
    }

    /**
     * 提现提交请求
     */
    private void submitWithdraw(int payPath) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(withdrawAmount));
        params.put("password", password);
        params.put("pwRandom", randomNumber);
        params.put("pwRandomNo", randomNo);
        params.put("payPath", "" + payPath);
        // Cleared right after being copied into the request, so the next keyboard opening fetches
        // a new random value.
        randomNumber = "";
        mHttpService.withdrawMinshengAccount(params, "cmbc_withdraw",new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestTag, JSONObject responseJson) {
                if (JsonResponses.isSuccess(responseJson) && JsonResponses.isSuccess(responseJson)) {
                    JSONObject json = JsonResponses.getData(responseJson);
                    int status = json.optInt("status");
                    // Both 0 and 1 count as an accepted request; any other status resets the
                    // password and shows the server's statusMsg when present.
                    if (status == 0 || status == 1) {
                        // 提现申请成功
                        Intent intent = new Intent(mContext, CmbcResultActivity.class);
                        intent.putExtra("type", 6);
                        // Type 6 selects the result screen's mode; 1001 is matched in
                        // onActivityResult.
                        startActivityForResult(intent, 1001);
                    } else {
                        String statusMsg = json.optString("statusMsg");
                        resetPasswordField();
                        if (statusMsg != null && !statusMsg.isEmpty()) {
                            ToastUtil.showToast(mContext, statusMsg, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    // 提现提交失败
                    String error = JsonResponses.getMessage(responseJson);
                    resetPasswordField();
                    if (error != null && !error.isEmpty()) {
                        ToastUtil.showToast(mContext, error, Toast.LENGTH_SHORT);
                    }
                }
                // Closed only after the response has been handled.
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String requestTag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String requestTag, VolleyError error) {
                closeProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the result screen started with 1001 passes OK back and closes this
        // screen; other results leave it open.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending withdraw and route requests are cancelled by tag so their callbacks do not run
        // against a destroyed activity.
        mHttpService.cancelAll("cmbc_withdraw");
        mHttpService.cancelAll("cmbc_bank_router");
    }
}
