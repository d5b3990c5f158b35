package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.SignatureHelper;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Purchase screen for a Guangfa (bank 14) product passed in the "product" extra, with the optional
 * "manager" whose id is sent as managerId. It loads the Guangfa account balance, checks the amount
 * against the start amount, the step, the limits and the balance, takes the account password (sent
 * signed, as the other Guangfa screens do) and buys through the yyy endpoint for category 4 and the
 * gfy endpoint otherwise. A successful buy opens the order detail page.
 */
public class BuyCgfbProductActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CommonTitleBar mTitleBar;
    private EditText mProductStartMoney;
    private TextView mAccountBlance;
    private TextView mBalanceRecharge;
    private EditText mAccountPwd;
    private Button mBuyButton;

    private FinancesProduct product;
    private Manager manager;
    private AccountInfo accountInfo;
    /**
     * Stays 0 until the account loads, so until then the buy button stays disabled and recharge
     * shows for any positive amount.
     */
    private double accountBalance = 0.00;
    private double buyAmount = 0.00;

    /**
     * Matches the recharge screen's result in onActivityResult.
     */
    private final int rechargeRequestCode = 1005;
    /**
     * Groups thousands and keeps two decimals, e.g. 12345.6 shows as 12,345.60.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_cgfb_product);
        // Without a product there is nothing to buy, so the screen closes before any view is
        // wired.
        product = (FinancesProduct) getIntent().getSerializableExtra("product");
        if (product == null) {
            finish();
            return;
        }
        // May be null; submitBuy then sends no managerId.
        manager = (Manager) getIntent().getSerializableExtra("manager");
        mTitleBar = (CommonTitleBar) findViewById(R.id.commonbar);
        mProductStartMoney = (EditText) findViewById(R.id.product_start_money);
        mAccountBlance = (TextView) findViewById(R.id.account_blance);
        mBalanceRecharge = (TextView) findViewById(R.id.balance_recharge);
        mAccountPwd = (EditText) findViewById(R.id.account_pwd);
        mBuyButton = (Button) findViewById(R.id.buy_button);
        initViews();
        loadAccountInfo();
    }

    private void initViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.product_name)).setText(product.getProductName());

        // Same wording as the product page: the whole-yuan step is added only when it is not 0.
        String hint = ProductAmountUtils.getAmountStrings(product.getStartMoney()) + "元起购";
        String increase = product.getIncreaseAmount();
        // Keeps the whole-yuan part: "100.00" becomes "100" and "0.00" becomes "0", which adds no
        // step text. A value that starts with "." is left as it is.
        if (increase != null && increase.indexOf(".") > 0) {
            increase = increase.substring(0, increase.indexOf("."));
        }
        if (increase != null && !increase.isEmpty() && !increase.equals("0")) {
            hint += "，" + increase + "元整数倍递增";
        }
        mProductStartMoney.setHint(hint);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAmount(false);
            }
        };
        mProductStartMoney.addTextChangedListener(watcher);
        // The password field shares the watcher because the button also needs a non-empty
        // password.
        mAccountPwd.addTextChangedListener(watcher);
        // Finishing the amount entry re-runs the check with toasts, so the user sees which rule failed.
        mProductStartMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    updateAmount(true);
                }
                // Returning false leaves the event unconsumed, so the keyboard's default action
                // still runs.
                return false;
            }
        });
        // Stays disabled until updateAmount finds a valid amount and a password.
        mBuyButton.setEnabled(false);
        mBuyButton.setOnClickListener(this);
        mBalanceRecharge.setOnClickListener(this);
    }

    /**
     * Rules are checked in order and the first failure wins: minimum (start money is in units of
     * 10000 yuan), step (in yuan, skipped when 0), per-purchase limit and remaining quota (each
     * skipped when 0). The buy button needs a valid amount within the balance and a password.
     */
    private void updateAmount(boolean isNotice) {
        // Empty or unparseable input counts as 0, which fails the minimum unless the start money
        // is 0.
        double amount = 0;
        try {
            amount = Double.parseDouble(mProductStartMoney.getText().toString().trim());
        } catch (Exception e) {
        }
        double startAmount = 0;
        double increaseAmount = 0;
        try {
            // A start money of "1" means 10000 yuan. If it does not parse, the step is not read
            // either and both stay 0, so only the limits apply.
            startAmount = Double.parseDouble(product.getStartMoney()) * 10000;
            increaseAmount = Double.parseDouble(product.getIncreaseAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String error = null;
        if (amount < startAmount) {
            error = "起购金额为" + startAmount + "元";
        } else if (increaseAmount > 0 && (amount - startAmount) % increaseAmount != 0) {
            error = "购买金额递增单位为" + increaseAmount + "元";
        } else if (product.getBuyLimitDay() > 0 && amount > product.getBuyLimitDay()) {
            error = "单笔买入不超过" + product.getBuyLimitDay() + "元";
        } else if (product.getAmountBal() > 0 && amount > product.getAmountBal()) {
            error = "该产品可售额度只有" + product.getAmountBal() + "元";
        }
        if (error != null && isNotice) {
            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
        }
        // buyAmount is kept even when a rule fails; the disabled button is what stops it from
        // being sent.
        buyAmount = amount;
        // Recharge appears whenever the amount exceeds the balance, even if another rule fails.
        // INVISIBLE keeps its layout space, so the screen does not shift.
        mBalanceRecharge.setVisibility(buyAmount > accountBalance ? View.VISIBLE : View.INVISIBLE);
        mBuyButton.setEnabled(buyAmount > 0 && buyAmount <= accountBalance && error == null
                && mAccountPwd.getText().toString().trim().length() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_button:
                submitBuy();
                break;
            case R.id.balance_recharge:
                // Recharge needs the loaded account; before that a tap does nothing.
                if (accountInfo != null) {
                    Intent intent = new Intent(mContext, CgfbAccountRecargeActivity.class);
                    intent.putExtra("account_info", accountInfo);
                    startActivityForResult(intent, rechargeRequestCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The recharge screen reports OK after its result page, and the balance is loaded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == rechargeRequestCode) {
            loadAccountInfo();
        }
    }

    private void loadAccountInfo() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("bankId", String.valueOf(14));
        mHttpService.getAccount(params, "get_account_cgfb", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    // Only status 0 updates the account; any other status leaves the balance and
                    // button unchanged and shows no message.
                    if (JsonResponses.getData(response).optInt("status") == 0) {
                        AccountInfo info = new AccountInfo();
                        info.initByJson(JsonResponses.getData(response).optJSONObject("accountInfo"));
                        accountInfo = info;
                        accountBalance = info.getBalance();
                        mAccountBlance.setText(moneyFormat.format(accountBalance));
                        // Re-checks the amount already typed against the new balance.
                        updateAmount(false);
                    }
                } else {
                    String error = JsonResponses.getMessage(response);
                    if (error != null && !error.isEmpty()) {
                        ToastUtil.showToast(mContext, error, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                closeProgressDialog();
                // Closes the dialog on API errors too, so it does not stay up.
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }
        });
    }

    private void submitBuy() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("productId", product.getProductId().toString());
        // String.valueOf on a double sends e.g. "12000.0", not "12000".
        params.put("amount", String.valueOf(buyAmount));
        // Only the computed sign goes into the params, never the typed password itself.
        params.put("password", SignatureHelper.getInstance(mContext).computeSign(mAccountPwd.getText().toString().trim()));
        // A manager with user id 0 counts as no manager, as on the product page.
        if (manager != null && manager.getUserId() != 0) {
            params.put("managerId", String.valueOf(manager.getUserId()));
        }
        showProgressDialog();
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    // A missing status defaults to 1, which is treated as a failure.
                    if (data.optInt("status", 1) == 0) {
                        Investment investment = new Investment();
                        investment.initFromJson(data.optJSONObject("investment"));
                        Intent intent = new Intent(mContext, AppIntmentDatilActivity.class);
                        intent.putExtra("investment", investment);
                        // The same extra makes BusinessMainActivity open the myInfoStatus tab when
                        // it receives it.
                        intent.putExtra("buy_product", true);
                        startActivity(intent);
                        // Finishing here means Back does not return to a completed purchase form.
                        finish();
                    } else {
                        // A failed attempt clears the password, so it must be typed again.
                        mAccountPwd.setText("");
                        String statusMsg = data.optString("statusMsg");
                        if (statusMsg != null && !statusMsg.isEmpty()) {
                            ToastUtil.showToast(mContext, statusMsg, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    mAccountPwd.setText("");
                    String message = JsonResponses.getMessage(response);
                    if (message != null && !message.isEmpty()) {
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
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
        };
        // Category 4 goes to the yyy endpoint, all others to gfy. Both calls share one tag, so
        // onDestroy cancels either.
        if (product.getCategory() == 4) {
            mHttpService.guangfaYyyBuy(params, "buy_cgfb_product", callback);
        } else {
            mHttpService.guangfaGfyBuy(params, "buy_cgfb_product", callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps the callbacks of pending requests from running after the screen
        // is gone.
        mHttpService.cancelAll("get_account_cgfb");
        mHttpService.cancelAll("buy_cgfb_product");
    }
}
