/*
 * Moves the account balance to the user's first bound bank card. onCreate binds the views, and
 * loadAccountInfo reads the cached account info, closing the screen when the bank or card data is
 * missing. initViews fills in the card, account and balance text. It also adds an input watcher
 * that enables the confirm button only for an amount above zero and within the balance. The button
 * posts the two-decimal amount to the withdraw endpoint, whose reply carries a URL that is opened
 * in PufaWebViewActivity. When that page returns RESULT_OK under request code 1001, this screen
 * also finishes with RESULT_OK.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountWithdrawActivity extends BaseFragmentActivity {
    /**
     * The bound fields are package-private, not private, because the companion binder assigns them
     * directly. Each id must match the one the binder looks up.
     */
    @Bind(R.id.account_bank_name)
    TextView mAccountBankName;
    @Bind(R.id.account_bank_no)
    TextView mAccountBankNo;
    @Bind(R.id.bank_withdraw_explain)
    TextView mBankWithdrawExplain;
    @Bind(R.id.bank_icon)
    ImageView mBankIcon;
    @Bind(R.id.account_bank_icon)
    ImageView mAccountBankIcon;
    @Bind(R.id.bank_name)
    TextView mBankName;
    @Bind(R.id.bank_no)
    TextView mBankNo;
    @Bind(R.id.recharge_amount)
    EditText mRechargeAmount;
    @Bind(R.id.single_lowest)
    TextView mSingleLowest;
    @Bind(R.id.ok_button)
    Button mOkBuuton;
    @Bind(R.id.common_title_bar)
    CommonTitleBar mCommonTitle;

    /**
     * Set to the first card in the account's bound-card list. Its bank supplies the icon and name
     * shown.
     */
    private BindBankCard bindBankCard;
    private Bank bank;
    /**
     * Always formats with two decimals, for example 1234.5 becomes "1234.50". It is used both for
     * the balance prompt and for the amount sent to the server.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Holds the last value parsed from the input field. submitWithdraw sends this value, so it
     * matches whatever text last enabled the button.
     */
    private double withdrawAmount = 0;
    private double balance;
    private AccountInfo accountInfo;
    /**
     * Chooses which electronic-account label and icon are shown. Only the 0 branch submits a
     * withdrawal when the button is pressed.
     */
    private int accountType = 0;


    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_withdraw);
        ButterKnife.bind(this);
        // loadAccountInfo can call finish() and return early; in that case initViews is skipped
        // and no listeners are attached.
        loadAccountInfo();

    }

    /**
     * Guards the dereferences that follow: initViews reads accountInfo, bindBankCard and bank
     * without null checks. Any missing piece closes the screen instead of crashing.
     */
    private void loadAccountInfo() {
        accountInfo = mApplication.getAccountInfo();
        if (null == accountInfo
                || accountInfo.getBank() == null
                || accountInfo.getBindBankCards() == null || accountInfo.getBindBankCards().size() <= 0) {
            finish();
            return;
        }
        // Only the first card is used. An empty list has already returned above.
        bindBankCard = accountInfo.getBindBankCards().get(0);
        if (bindBankCard == null || bindBankCard.getBank() == null){
            finish();
            return;
        }
        bank = bindBankCard.getBank();
        initViews();
    }

    private void initViews() {
        mCommonTitle.hideRightButton();
        mCommonTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Glide.with(mContext).load(bank.getBankIconUrl()).into(mBankIcon);
        mBankName.setText(bank.getBankName());
        String cardNo = bindBankCard.getCardNo();
        // A null or empty card number is replaced by a masked placeholder after the label.
        if (cardNo == null || cardNo.isEmpty()) {
            cardNo = "****";
        }
        mBankNo.setText("尾号" + cardNo);
        if (accountType == 0) {
            mAccountBankName.setText("浦发电子账户");
            mAccountBankIcon.setImageResource(R.drawable.icon_mine_account_bank);
        } else {
            mAccountBankName.setText("民生电子账户");
            mAccountBankIcon.setImageResource(R.drawable.icon_account_cmbc_logo);
        }
        // Appends the last four characters of the web account, so "6225880012345678" shows as
        // "5678". A null account, or one of four characters or fewer, leaves only the label.
        StringBuffer sb = new StringBuffer("尾号");
        String accountNo = accountInfo.getWebAccount();
        if (accountNo != null && accountNo.length() > 4) {
            sb.append(accountNo.substring(accountNo.length() - 4, accountNo.length()));
        }
        mAccountBankNo.setText(sb.toString());
        // The balance is cached in a field so the text watcher can compare each entry against it.
        balance = accountInfo.getBalance();
        mBankWithdrawExplain.setText(getString(R.string.account_withdraw_prompt, decimalFormat.format(balance)));

        mRechargeAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String temp = s.toString();

                    int posDot = temp.indexOf(".");

                    // 限制最多两位小数
                    if (posDot > 0) {
                        // Example: for "12.345", posDot is 2 and three digits follow, so the
                        // character at index 5 is deleted, giving "12.34". The delete fires this
                        // watcher again with the shorter text. A leading dot (posDot 0) skips the
                        // trim.
                        if (temp.length() - posDot - 1 > 2) {
                            s.delete(posDot + 3, posDot + 4);
                        }
                    }

                    // Reads the field again rather than temp, so it sees the text after any
                    // deletion. Empty or non-numeric text makes parseDouble throw, and the catch
                    // below disables the button.
                    withdrawAmount = Double.parseDouble(mRechargeAmount.getText().toString().trim());
                    // Three outcomes. A positive amount within the balance enables the button and
                    // hides the warning. One above the balance disables the button and shows the
                    // warning. Zero or a negative amount disables the button and hides the
                    // warning.
                    if (withdrawAmount > 0) {
                        if (withdrawAmount <= balance) {
                            mOkBuuton.setEnabled(true);
                            mSingleLowest.setVisibility(View.GONE);
                        } else {
                            mOkBuuton.setEnabled(false);
                            mSingleLowest.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mOkBuuton.setEnabled(false);
                        mSingleLowest.setVisibility(View.GONE);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mOkBuuton.setEnabled(false);
                    mSingleLowest.setVisibility(View.GONE);
                }
            }
        });

        mOkBuuton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other account types do nothing on click.
                if (accountType == 0) {
                    submitWithdraw();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 is the one openWebView uses. Any other code, or a result other than
        // OK, leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    private void openWebView(String url) {
        Intent intent = new Intent(mContext, PufaWebViewActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests under the "account_withdraw" tag, the same tag submitWithdraw
        // uses, so their callbacks are dropped once the screen is gone.
        mHttpService.cancelAll("account_withdraw");
    }

    private void submitWithdraw() {
        // Every callback below closes this dialog.
        showProgressDialog();

        Map<String, String> params = new HashMap<>();
        // The amount is sent in two-decimal form, so a withdrawAmount of 100.5 goes out as
        // "100.50".
        params.put("amount", decimalFormat.format(withdrawAmount));
        params.put("redirectURL", "mslcaction://ActivityResultOk?");

        mHttpService.withdrawAccount(params, "account_withdraw", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String apiName, JSONObject json) {
                closeProgressDialog();
                // Success requires error code 0 and a data object containing a non-empty url. An
                // empty url gets a generic failure toast, and any other reply shows the server's
                // msg text.
                if (json != null && JsonResponses.getErrorCode(json) == 0 && JsonResponses.getData(json) != null) {
                    String url = JsonResponses.getData(json).optString("url");
                    if (url != null && !url.isEmpty()) {
                        openWebView(url);
                    } else {
                        ToastUtil.showToast(mContext, "提现失败", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, json.optString("msg"), Toast.LENGTH_SHORT);
                }


            }

            @Override
            public String[] getErrorArgs(String apiName, ApiErrorInfo errCode) {
                // The dialog is closed on this path too, so an API error does not leave it on
                // screen.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String apiName, VolleyError errMsg) {
                closeProgressDialog();
                ToastUtil.showToast(mContext, errMsg.getMessage(), Toast.LENGTH_SHORT);
            }

        });
    }
}
