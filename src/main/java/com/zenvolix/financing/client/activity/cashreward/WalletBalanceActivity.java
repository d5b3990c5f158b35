/*
 * Shows the cash-reward wallet balance, turns the submit button on once the balance reaches 10,
 * and on submit finds an account to withdraw to. onCreate finds the views, attaches listeners and
 * starts the balance request. A submit click goes straight to the withdraw screen when pfAccount
 * is cached. Otherwise it looks up bankId 7, then falls back to bankId 14, which either opens the
 * withdraw screen or offers the open-account dialog. Results from the open-account and withdraw
 * screens restart the account lookup or reload the balance. onDestroy cancels every request by its
 * tag.
 */
package com.zenvolix.financing.client.activity.cashreward;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.CmbcOpenAccountOneActivity;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现金奖励-账户余额
 */
public class WalletBalanceActivity extends BaseFragmentActivity
        implements View.OnClickListener {
    private CommonTitleBar titleBar;
    private TextView history;
    /**
     * onActivityResult matches this code to rerun loadAccount after the open-account screen
     * returns.
     */
    public final int openAccountRequestCode = 1001;
    /**
     * onActivityResult matches this code to reload the balance after the withdraw screen returns.
     */
    public final int withdrawRequestCode = 1002;
    private TextView tvSubmit;
    private TextView tvBalance;
    /**
     * Kept so showOpenAccountDialog does not stack a second dialog while one is showing, and so
     * onDestroy can cancel it.
     */
    private ConfirmDialog dialog;
    /**
     * Set only when the bankId 7 lookup returns status 0; while it is null, each submit click runs
     * the lookup again.
     */
    private AccountInfo pfAccount;
    /**
     * Set by the bankId 14 lookup and passed to the withdraw screen beside pfAccount.
     */
    private AccountInfo guangfaAccount;
    /**
     * Holds the last parsed balance, 0 until a response arrives, and is sent to the withdraw
     * screen as the "balance" extra.
     */
    private double balance = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallet_balance);
        findViews();
        initListeners();
    }

    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.commonbar);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvBalance = (TextView) findViewById(R.id.wallet_balance);
        history = (TextView) findViewById(R.id.wallet_history);
    }

    private void initListeners() {
        titleBar.showLeftButton();
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        tvSubmit.setOnClickListener(this);
        history.setOnClickListener(this);
        // Because loadBalance is started here, every onCreate issues a fresh balance request.
        loadBalance();
    }

    /**
     * 加载余额
     */
    private void loadBalance() {
        // The request has no parameters, and its tag lets onDestroy cancel it. onError is empty,
        // so a network failure leaves the balance text and the button in their layout state.
        mHttpService.getWalletBalance(new HashMap<String, String>(), "get_wallet_balance", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(final String requestTag, final JSONObject resultObject) {
                if (JsonResponses.isSuccess(resultObject) && JsonResponses.isSuccess(resultObject)) {
                    // 成功
                    JSONObject dataJson = JsonResponses.getData(resultObject);
                    if (dataJson != null) {
                        // A missing balance becomes 0, which keeps the submit button disabled.
                        balance = dataJson.optDouble("balance", 0);
                        // This format uses the default locale's symbols, so its text is only for
                        // display.
                        DecimalFormat df = new DecimalFormat("0.00");
                        tvBalance.setText(df.format(balance));
                        // The value checked against the threshold is rounded to two places with US
                        // symbols, so that the decimal separator is a period that
                        // Double.parseDouble accepts. For example, 9.996 formats as "10.00",
                        // parses to 10.0 and enables the button, even though the raw balance is
                        // below 10.
                        updateSubmitButton(Double.parseDouble(new DecimalFormat("0.00",
                                DecimalFormatSymbols.getInstance(Locale.US)).format(balance)));
                    }
                } else {
                    // The server's message is toasted only when it is non-empty; otherwise a
                    // failed response is silent.
                    String errorMsg = JsonResponses.getMessage(resultObject);
                    if (errorMsg != null && !errorMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(final String requestTag, final VolleyError error) {
            }

            @Override
            public String[] getErrorArgs(final String requestTag, final ApiErrorInfo errorInfo) {
                return new String[0];
            }
        });
    }

    /**
     * 更新按钮状态
     */
    private void updateSubmitButton(double value) {
        // The threshold is inclusive: 10.00 enables the button with the blue background, and 9.99
        // disables it and switches to the dark background.
        if (value >= 10) {
            tvSubmit.setEnabled(true);
            tvSubmit.setBackgroundResource(R.drawable.shape_radius_blue_5);
        } else {
            tvSubmit.setEnabled(false);
            tvSubmit.setBackgroundResource(R.drawable.shape_radius_blue_dark_5);
        }
    }

    /**
     * 显示开通账户
     */
    public void showOpenAccountDialog() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated failed lookups do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
            builder.setCancelButton("我知道了", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.setConfirmButton("立即开户", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    // The dialog is dismissed before the open-account screen starts, and that
                    // screen's result comes back through openAccountRequestCode.
                    openAccount();
                }
            });
            builder.setCancelTextColor(R.color.common_text_color8);
            builder.setConfirmTextColor(R.color.uni_rose);
            builder.setMessage("提取现金奖励需要开立浦发银行电子账户，\n开立成功后可以进行提取");
            builder.setTitle("系统提示");
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 加载账户数据(提现准备)
     */
    private void loadAccount() {
        // This progress dialog is closed in both callbacks of this request. The bankId 14 request
        // that may follow does not show its own.
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        // bankId可传7表示浦发电子账户
        params.put("bankId", String.valueOf(7));
        mHttpService.getAccount(params, "get_account", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(final String requestTag, final JSONObject resultObject) {
                Log.i("Test", "onRequestSuccess: " + resultObject);
                // 判断是否成功
                if (JsonResponses.isSuccess(resultObject)) {
                    // 成功
                    JSONObject jsonObject = JsonResponses.getData(resultObject);
                    if (jsonObject != null && !jsonObject.toString().equals("")) {
                        JSONObject dataJson = JsonResponses.getData(resultObject);
                        // Status 0 means the account exists, so its accountInfo is parsed, stored
                        // on the application and cached in pfAccount. Any other status stores the
                        // supportBanks list on the application instead.
                        if (dataJson.optInt("status") == 0) {
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.initByJson(JsonResponses.getData(resultObject).optJSONObject("accountInfo"));
                            mApplication.setAccountInfo(accountInfo);
                            pfAccount = accountInfo;
                        } else {
                            // 解析银行列表
                            JSONArray bankArray = dataJson.optJSONArray("supportBanks");
                            List<Bank> allBanks = Bank.initByJsonList(bankArray);
                            mApplication.setSupportBanks(allBanks);
                        }
                    }
                }
                // This check runs whether or not the response succeeded, so a failed response or a
                // non-zero status falls through to the bankId 14 lookup.
                if (pfAccount != null) {
                    goToWithdraw();
                } else {
                    loadGuangfaAccount();
                }
                closeProgressDialog();
            }

            @Override
            public void onError(final String requestTag, final VolleyError error) {
                // A network error shows the message and stops, without trying the bankId 14
                // lookup.
                Controller.showNetworkError(mContext, error);
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(final String requestTag, final ApiErrorInfo errorInfo) {
                return new String[0];
            }
        });
    }

    /**
     * 加载账户数据(显示开户选项)
     */
    private void loadGuangfaAccount() {
        Map<String, String> params = new HashMap<String, String>();
        // bankId可传14表示广发电子账户
        params.put("bankId", String.valueOf(14));
        // It uses the same "get_account" tag as loadAccount, so the single cancelAll in onDestroy
        // covers both lookups.
        mHttpService.getAccount(params, "get_account", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(final String requestTag, final JSONObject resultObject) {
                // 判断是否成功
                if (JsonResponses.isSuccess(resultObject)) {
                    // 成功
                    JSONObject jsonObject = JsonResponses.getData(resultObject);
                    if (jsonObject != null && !jsonObject.toString().equals("")) {
                        JSONObject dataJson = JsonResponses.getData(resultObject);
                        // Status 0 opens the withdraw screen only when the returned account id is
                        // non-zero; status 0 with id 0 does nothing. Any other status offers the
                        // open-account dialog. onError is empty, so failures are silent.
                        if (dataJson.optInt("status") == 0) {
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.initByJson(JsonResponses.getData(resultObject).optJSONObject("accountInfo"));
                            guangfaAccount = accountInfo;
                            if (guangfaAccount.getAccountId() != 0) {
                                goToWithdraw();
                            }
                        } else {
                            showOpenAccountDialog();
                        }
                    }
                }
            }

            @Override
            public void onError(final String requestTag, final VolleyError error) {
            }

            @Override
            public String[] getErrorArgs(final String requestTag, final ApiErrorInfo errorInfo) {
                return new String[0];
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // Only the history text and the submit button route here, because the title bar's back
        // button has its own listener.
        switch (v.getId()) {
            case R.id.wallet_history:
                // 历史记录
                openHistory();
                break;
            case R.id.tv_submit:
                // 提交按钮
                onSubmitClick();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转
     */
    private void onSubmitClick() {
        // A cached pfAccount skips the network round trip; otherwise the bankId 7 then bankId 14
        // chain decides where the user goes.
        if (pfAccount == null) {
            loadAccount();
        } else {
            goToWithdraw();
        }
    }

    /**
     * 跳转开户
     */
    private void openAccount() {
        final Intent intent = new Intent(mContext, CmbcOpenAccountOneActivity.class);
        intent.putExtra("IsMyAccount", true);
        startActivityForResult(intent, openAccountRequestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling closes any dialog that is still showing as the activity goes away.
        if (dialog != null) dialog.cancel();
        // Cancelling by tag stops pending Volley responses from being delivered to this destroyed
        // screen.
        mHttpService.cancelAll("get_wallet_balance");
        mHttpService.cancelAll("get_account");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK acts, so backing out of either screen leaves the cached accounts and the
        // balance as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == openAccountRequestCode) {
                // 开户操作
                loadAccount();
            } else if (requestCode == withdrawRequestCode) {
                // 提现成功
                loadBalance();
            }
        }
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * 跳转到提现
     */
    private void goToWithdraw() {
        final Intent intent = new Intent(mContext, WalletWithdrawActivity.class);
        // pfAccount is sent under both "account_info" and "pfAccount", and it can be null when
        // this is reached from the bankId 14 path.
        intent.putExtra("account_info", pfAccount);
        intent.putExtra("balance",balance);
        intent.putExtra("pfAccount", pfAccount);
        intent.putExtra("guangfaAccount", guangfaAccount);
        startActivityForResult(intent, withdrawRequestCode);
    }

    /**
     * 跳转到历史记录
     */
    private void openHistory() {
        startActivity(new Intent(mContext, WalletHisortyActivity.class));
    }
}
