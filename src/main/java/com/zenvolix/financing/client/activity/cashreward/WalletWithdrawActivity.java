/*
 * Lets the user withdraw a wallet balance either to an electronic bank account or to a bound
 * savings card. The launching intent supplies the account and the balance. showAccount decides
 * whether the electronic account is the destination (bankBound). loadAccount and then
 * loadBindCardInfo fetch the account state and the savings-card details into cardNo, bankId,
 * cardLogo and cardBankName. showCardInfo renders whichever destination bankBound selects, and
 * submitWithdraw checks the typed amount against a floor of 10 and the balance before posting it.
 * A card chosen in the chooser screen comes back as a type that switches bankBound and re-renders.
 */
package com.zenvolix.financing.client.activity.cashreward;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.CmbcOpenAccountTwoActivity;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.GlideManager;
import com.zenvolix.financing.client.utils.PrintUtil;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletWithdrawActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View chooseBankLayout;
    private ImageView bankIcon;
    private TextView bankNameView;
    private TextView bankNoView;
    private TextView withdrawMoneyView;
    private TextView mayWithdrawView;
    private TextView submitView;
    private TextView remindView;

    private ImageView arrowRight;//箭头

    private ConfirmDialog accountDialog;

    /**
     * Read from the "pfAccount" extra and may be null; submitWithdraw calls getBank() on it only
     * when bankBound is true, and showAccount sets bankBound only after checking that getBank() is
     * non-null.
     */
    private AccountInfo accountInfo;

    private CommonTitleBar titleBar;

    /**
     * All four are filled only by a successful loadBindCardInfo response. Until then they stay
     * null, the choose-bank row ignores clicks, and a savings-card withdrawal returns without
     * sending anything.
     */
    private String cardLogo, cardNo, bankId, cardBankName;//银行卡的url，卡号，银行id，银行名字
    /**
     * Taken from the "balance" extra with a default of 0. submitWithdraw uses it as the upper
     * bound, and the all-balance button copies it into the amount field.
     */
    private double balance = 0.00;//可用余额
    /**
     * True selects the electronic account as the destination and false selects the savings card;
     * it is set by showAccount and switched by onActivityResult.
     */
    private boolean bankBound = false;//是否绑卡

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallet_withdraw);
        initViews();
    }

    private void initViews() {
        chooseBankLayout = findViewById(R.id.rl_chose_bank);
        titleBar = (CommonTitleBar) findViewById(R.id.commonbar);
        arrowRight = (ImageView) findViewById(R.id.iv_arrow_right);
        bankIcon = (ImageView) findViewById(R.id.account_bank_icon);//银行卡的图标
        submitView = (TextView) findViewById(R.id.tv_submit);
        remindView = (TextView) findViewById(R.id.tv_remind);
        TextView allBalanceView = (TextView) findViewById(R.id.all_balance);
        withdrawMoneyView = (TextView) findViewById(R.id.withdraw_money);//提现金额
        mayWithdrawView = (TextView) findViewById(R.id.may_withdraw_money);//可用余额
        bankNameView = (TextView) findViewById(R.id.account_bank_name);//银行名字
        bankNoView = (TextView) findViewById(R.id.account_bank_no);//银行卡号

        allBalanceView.setOnClickListener(this);
        chooseBankLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        remindView.setOnClickListener(this);

        // If the extras are absent, accountInfo is null and balance is 0, so showAccount leaves
        // bankBound false and only the network load fills the screen.
        if (getIntent() != null) {
            accountInfo = getIntent().getParcelableExtra("pfAccount");
            balance = getIntent().getDoubleExtra("balance", 0.00);//获取余额
            // The red part of this text is the call to action; tapping remindView opens the
            // bind-card screen with request code 2.
            remindView.setText(Html.fromHtml("您的浦发银行电子账户还没有绑定储蓄卡，无法提取。可通过绑定储蓄卡进行提取，<font color='#ff5050'>立即绑定</font>！"));
            showAccount(accountInfo);//显示银行卡信息
        }
    }

    // 显示已绑定的浦发账户
    private void showAccount(AccountInfo accountInfo) {
        //如果已开通
        if (accountInfo != null) {
            // The electronic account counts as bound only when a bank, a non-empty bound-card list
            // and a first card with a card number are all present.
            if (accountInfo.getBank() != null && accountInfo.getBindBankCards() != null && accountInfo.getBindBankCards().size() > 0) {
                BindBankCard card = accountInfo.getBindBankCards().get(0);
                if (card != null && card.getCardNo() != null) {
                    bankBound = true;
                    bankNameView.setText("浦发银行");//替换成浦发
                    // Bound-card type 0 hides the reminder and type 1 shows it; any other value
                    // leaves the visibility set by the layout.
                    if (accountInfo.getBindedCardType() == 0) {
                        remindView.setVisibility(View.INVISIBLE);
                    } else if (accountInfo.getBindedCardType() == 1) {
                        remindView.setVisibility(View.VISIBLE);
                    }
                    showCardInfo(accountInfo);
                }
            }
        }
        // Runs whether or not accountInfo was usable, so the server state is always fetched on
        // start.
        loadAccount();
    }

    private void showCardInfo(AccountInfo accountInfo) {
        StringBuilder builder = new StringBuilder("尾号");
        //如果已开通浦发并绑定了储蓄卡
        if (accountInfo != null && bankBound) {
            String card = accountInfo.getWebAccount();
            // The account number must be longer than four characters. For example,
            // "6225880012345678" gives "电子账户-尾号5678", while a value of exactly four characters
            // leaves the label ending in the bare prefix.
            if (card != null && card.length() > 4) {
                builder.append(card.substring(card.length() - 4, card.length()));
            }
            String bankNo = "电子账户-" + builder.toString();
            bankNoView.setText(bankNo);
            bankIcon.setImageResource(R.drawable.icon_mine_account_bank);//小电子卡图标
        } else {
            // The savings branch shows the last four digits of cardNo; "6222001234" becomes "储蓄账户-尾号1234".
            if (cardNo != null && cardNo.length() >= 4) {
                builder.append(cardNo.substring(cardNo.length() - 4, cardNo.length()));
            }
            String bankNo = "储蓄账户-" + builder.toString();
            bankNoView.setText(bankNo);
            bankNameView.setText(cardBankName);//显示从网络获取到的银行名字
            GlideManager.loadImage(this, cardLogo, bankIcon);//从网络获取到的银行卡的logo
        }
        // The "0.00" pattern always shows two decimals, so a balance of 1234.5 is shown as
        // "可提取金额1234.50元".
        String remain = "可提取金额" + new DecimalFormat("0.00").format(balance) + "元";
        mayWithdrawView.setText(remain);//显示可提取金额

        // The submit button's enabled state follows the amount field only after showCardInfo has
        // run at least once.
        withdrawMoneyView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        });//监听输入框内容变化

        // The title bar's left button closes the screen without returning a result.
        titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        titleBar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void submitWithdraw() {
        double amount = 0.0;
        try {
            // A parse failure leaves amount at 0, so input such as "abc" is reported by the
            // minimum-amount check below and not as an error.
            amount = Double.parseDouble(withdrawMoneyView.getText().toString().trim());//截取输入的金额
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The minimum is 10 inclusive; "9.99" is rejected with the minimum-amount toast, while
        // "10" passes on to the balance check.
        if (amount < 10) {
            ToastUtil.showToast(mContext, "单次提取最低金额为10元", Toast.LENGTH_SHORT);
            return;
        }
        if (amount > balance) {
            ToastUtil.showToast(mContext, "余额不足", Toast.LENGTH_SHORT);
            return;
        }
        // The progress dialog opens before the card checks, so each early return below has to
        // close it again.
        showProgressDialog();

        Map<String, String> params = new HashMap<>();
        // The savings-card path needs both a card number and a bank id from loadBindCardInfo; if
        // either is empty, the method returns with no message.
        if (!bankBound) {
            if (TextUtils.isEmpty(cardNo)) {
                closeProgressDialog();
                return;
            }
            params.put("cardNo", cardNo);//储蓄卡卡号
        }
        if (bankBound) {
            // For the electronic account, the bank id comes from accountInfo's bank and not from
            // the bankId field.
            params.put("bankId", String.valueOf(accountInfo.getBank().getBankId()));
        } else {
            if (TextUtils.isEmpty(bankId)) {
                closeProgressDialog();
                return;
            }
            params.put("bankId", bankId);//储蓄卡所属银行
        }
        // String.valueOf on a double always gives a decimal form, so an input of "100" is sent as
        // "100.0".
        params.put("amount", String.valueOf(amount));
        // The "wallet_withdraw" tag is the one onDestroy cancels.
        mHttpService.walletWithdraw(params, "wallet_withdraw", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject obj = JsonResponses.getData(response);
                    if (obj != null) {
                        // A missing status defaults to 1 and counts as rejected. Only status 0
                        // reports success and returns RESULT_OK to the caller.
                        if (obj.optInt("status", 1) == 0) {
                            ToastUtil.showToast(mContext, "提取申请已提交", Toast.LENGTH_SHORT);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // optString gives an empty string for a missing key, so a rejection
                            // without statusMsg closes the dialog and shows nothing.
                            String msg = obj.optString("statusMsg");
                            if (msg != null && !msg.isEmpty()) {
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } else {//提现失败
                    String msg = JsonResponses.getMessage(response);
                    if (msg != null && !msg.isEmpty()) {
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // Closing the dialog here too means a structured API error does not leave the
                // spinner on screen.
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    private void loadAccount() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        // Sends the same fixed bankId value that loadBindCardInfo uses.
        params.put("bankId", String.valueOf(14));
        mHttpService.getAccount(params, "get_account", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).toString().equals("")) {

                    // Unlike submitWithdraw, optInt without a default returns 0 here, so a
                    // response with no status is treated as success.
                    if (JsonResponses.getData(response).optInt("status") == 0) {
                        AccountInfo info = new AccountInfo();
                        info.initByJson(JsonResponses.getData(response).optJSONObject("accountInfo"));
                        // The choose-bank row and its arrow are enabled only when the server
                        // reports a bound card and the electronic account is selected. Every other
                        // path hides the arrow and disables the row, and the savings-card query
                        // runs only in the bound-card case.
                        if (info.getBank() != null && info.getBindBankCards() != null && info.getBindBankCards().size() > 0) {
                            if (bankBound) {
                                arrowRight.setVisibility(View.VISIBLE);
                                chooseBankLayout.setEnabled(true);
                            } else {
                                arrowRight.setVisibility(View.INVISIBLE);
                                chooseBankLayout.setEnabled(false);
                            }
                            loadBindCardInfo();//查询绑定的储蓄卡
                        } else {
                            arrowRight.setVisibility(View.INVISIBLE);
                            chooseBankLayout.setEnabled(false);
                        }
                    } else {
                        arrowRight.setVisibility(View.INVISIBLE);
                        chooseBankLayout.setEnabled(false);
                    }
                } else {
                    arrowRight.setVisibility(View.INVISIBLE);
                    chooseBankLayout.setEnabled(false);
                }
                // The dialog opened in loadAccount is closed here on success and in onError on
                // failure.
                closeProgressDialog();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                return new String[0];
            }
        });
    }

    //输入金额非空时才可提交
    private void refreshSubmitState() {
        // Trimming first means input made only of spaces still leaves submit disabled.
        if (withdrawMoneyView.getText().toString().trim().length() > 0) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                //如果绑卡了，并且accountId不为0，并且绑定类型为1，弹出提示框
                if (bankBound && accountInfo != null && accountInfo.getAccountId() != 0 && accountInfo.getBindedCardType() == 1) {
                    showOpenAccountDialog();
                } else {
                    submitWithdraw();
                }
                break;
            case R.id.rl_chose_bank:
                // Passes the current electronic account and savings-card details to the chooser,
                // whose reply under request code 1 is handled in onActivityResult.
                Intent intent = new Intent(WalletWithdrawActivity.this, WalletBankChoseActivity.class);
                intent.putExtra("pufaAccount", accountInfo);
                intent.putExtra("mCardLogo", cardLogo);
                intent.putExtra("mCardNo", cardNo);
                intent.putExtra("mCardName", cardBankName);
                PrintUtil.logI("==================>mCardLogo", cardLogo);
                PrintUtil.logI("==================>mCardNo", cardNo);
                PrintUtil.logI("==================>mCardName", cardBankName);
                // The chooser opens only after loadBindCardInfo has supplied a bank name.
                if (!TextUtils.isEmpty(cardBankName)) {
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.all_balance:
                // Fills in the whole balance, for example 88 becomes "88.00". The text watcher
                // then enables submit.
                withdrawMoneyView.setText(new DecimalFormat("0.00").format(balance));
                break;
            case R.id.tv_remind:
                Intent bindCardIntent = new Intent(this, CmbcOpenAccountTwoActivity.class);
                bindCardIntent.putExtra("isBindingSaveCard", true);
                bindCardIntent.putExtra("IsMyAccount", true);
                // Request code 2 is not handled in onActivityResult here and passes straight to
                // the superclass.
                startActivityForResult(bindCardIntent, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned type of 1 switches to the electronic account and 2 to the savings card; a
        // missing type reads as -1 and changes nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {//绑定了储蓄卡或者电子账户
            if (data != null) {
                if (data.getIntExtra("type", -1) == 1) {
                    bankBound = true;
                    showCardInfo(accountInfo);
                } else if (data.getIntExtra("type", -1) == 2) {
                    bankBound = false;
                    // Passing null sends showCardInfo into its savings-card branch, which uses the
                    // fields loaded by loadBindCardInfo.
                    showCardInfo(null);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending withdrawal posted under the tag used in submitWithdraw.
        mHttpService.cancelAll("wallet_withdraw");
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    //提示对话框
    public void showOpenAccountDialog() {
        // Stops a second prompt from stacking on one already showing; a dismissed dialog is
        // rebuilt on the next call.
        if (accountDialog == null || !accountDialog.isShowing()) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContext);
            builder.setCancelButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setConfirmButton("立即绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses request code 2 for the same bind-card screen that the reminder text
                    // opens.
                    dialog.dismiss();
                    Intent intent = new Intent(WalletWithdrawActivity.this, CmbcOpenAccountTwoActivity.class);
                    intent.putExtra("isBindingSaveCard", true);
                    intent.putExtra("IsMyAccount", true);
                    startActivityForResult(intent, 2);
                }
            });
            builder.setCancelTextColor(R.color.common_text_color8);//我知道了的TextColor
            builder.setConfirmTextColor(R.color.uni_rose);//立即绑定的TextColor
            builder.setMessage("提取现金奖励需要开立浦发银行电子账户，\n开立成功后可以进行提取");
            builder.setTitle("系统提示");
            accountDialog = builder.create();
            accountDialog.show();
        }
    }

    //查询绑定卡
    private void loadBindCardInfo() {
        Map<String, String> params = new HashMap<String, String>();
        // Same fixed bankId as loadAccount; this call has no progress dialog of its own.
        params.put("bankId", "14");

        mHttpService.getMyBindedCard(params, "get_bind_card_info", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).toString().equals("")) {
                    JSONObject obj = JsonResponses.getData(response);
                    if (obj != null) {
                        // optString turns a missing cardNo into an empty string rather than null,
                        // and submitWithdraw treats that as no card.
                        cardNo = obj.optString("cardNo");
                        if (obj.optJSONObject("bankInfo") != null) {
                            cardLogo = obj.optJSONObject("bankInfo").optString("icon");//获取银行logo的url
                            bankId = obj.optJSONObject("bankInfo").optString("id");
                            cardBankName = obj.optJSONObject("bankInfo").optString("name");//获取银行名字
                        }
                        // Savings details are shown only when the electronic account is not
                        // selected, so this late response cannot overwrite the electronic display.
                        if (!bankBound) {//如果没有绑定电子账户，显示储蓄卡信息
                            showCardInfo(null);
                        }
                    }
                } else {
                    // On failure, the top-level "msg" is shown when present; otherwise the failure
                    // stays silent.
                    if (response != null && !response.optString("msg").isEmpty()) {
                        ToastUtil.showToast(mContext, response.optString("msg"), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                return new String[0];
            }
        });
    }
}
