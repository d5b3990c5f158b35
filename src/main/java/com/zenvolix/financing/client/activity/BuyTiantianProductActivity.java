/*
 * Lets the user enter an amount for the product passed in the intent and checks it against the
 * product's start and step amounts and the account balance. It previews product income, coupon
 * earnings and a cash coupon, then submits the purchase and opens the returned URL. onCreate fires
 * four requests whose callbacks fill the shared fields balance, cashCoupons, couponCount and
 * holding. updateAmount reads those fields each time the amount changes. onRequestDone closes the
 * progress dialog on the fourth completed callback, and results from the recharge and
 * coupon-picker screens return through onActivityResult.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.Protocols;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.CashCouponListUtils;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the purchase state in fields shared between the network callbacks and the input listeners;
 * updateAmount recomputes every earnings line and the buy button state from them.
 */
public class BuyTiantianProductActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;

    @Bind(R.id.product_name)
    TextView mProductName;

    @Bind(R.id.buy_rule_description)
    TextView mBuyRuleDescription;

    @Bind(R.id.balance_recharge)
    TextView mBalanceRecharge;

    @Bind(R.id.product_rate)
    TextView mProductRate;

    /**
     * Typed amount in yuan. Its editor action validates with toasts, while its text watcher runs
     * the same checks silently on every edit.
     */
    @Bind(R.id.product_start_money)
    EditText mProductStartMoney;

    @Bind(R.id.account_balance)
    TextView mAccountBalance;

    @Bind(R.id.immediate_recharge)
    TextView mImmediateRecharge;

    @Bind(R.id.estab_layout)
    LinearLayout mEstabLayout;

    @Bind(R.id.product_estab_date)
    TextView mProductEstabDate;

    @Bind(R.id.total_earings)
    TextView mTotalEarings;

    @Bind(R.id.bank_earings)
    TextView mBankEarings;

    @Bind(R.id.bank_earings_tv)
    TextView mBankEaringsTv;

    /**
     * Bound to cash_coupon. It shows the count of usable cash coupons from updateCouponSummary
     * until updateAmount selects one and replaces the text with its price.
     */
    @Bind(R.id.cash_coupon)
    TextView mCashCouponEarings;

    @Bind(R.id.coupon_earings)
    TextView mCouponEarings;

    @Bind(R.id.cash_coupon_layout)
    RelativeLayout mCashCouponLayout;

    @Bind(R.id.total_earings_layout)
    RelativeLayout mTotalEaringsLayout;

    @Bind(R.id.bank_earings_layout)
    RelativeLayout mBankEaringsLayout;

    @Bind(R.id.coupon_earings_layout)
    RelativeLayout mCouponEaringsLayout;

    @Bind(R.id.coupon_text)
    TextView mCouponText;

    @Bind(R.id.earn_coupon)
    TextView mEarnCoupon;

    /**
     * Shows the agreement sentence built in showProtocols, with one clickable span per protocol
     * name.
     */
    @Bind(R.id.queding_xiyi)
    TextView mQuedingXiyi;

    @Bind(R.id.buy_button)
    Button mBuyButton;
    @Bind(R.id.coupon_menoy_layout)
    LinearLayout mCouponMenoyLayout;

    /**
     * Created in readIntent from the intent's product; used for the period text, income and
     * coupon-unit figures.
     */
    ProductCalculator productCalculator;
    private FinancesProduct product;

    /**
     * Last amount passed to updateAmount; the coupon picker and buyProduct send this value, not
     * the raw text field.
     */
    private double amount = 0;
    /**
     * Above zero once loadHoldings reports a position. It switches both the hint and the
     * validation from the start-amount rule to the top-up step rule.
     */
    private double holding = 0;
    /**
     * Stays 0 until account info loads, so no positive amount can enable the buy button before
     * then.
     */
    private double balance = 0;
    /**
     * Empty until the coupon count response supplies a URL; the earn_coupon click does nothing
     * while it is empty.
     */
    private String earnCouponUrl = "";
    private String managerId;
    private int couponCount;
    private AccountInfo accountInfo;
    /**
     * Sent as couponId at purchase. updateAmount either picks one for the amount or keeps the one
     * chosen in the picker.
     */
    private CashCoupon selectedCashCoupon;
    private List<CashCoupon> cashCoupons = new ArrayList<CashCoupon>();
    private DecimalFormat balanceFormat = new DecimalFormat("#,##0.00");
    private DecimalFormat rateFormat = new DecimalFormat("0.00");

    /**
     * Starts at 1 so the fourth completion sees 4: calls one to three find 1, 2 and 3 and only
     * increment, and the fourth closes the dialog. Once four completions are counted, any later
     * one, such as the account refresh after recharge, finds 5 or more and closes the dialog at
     * once.
     */
    private int finishedRequestCount = 1;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buy_tiantian_product);
        ButterKnife.bind(this);

        readIntent();
        // readIntent finishes the activity when the product extra is missing. Returning here keeps
        // the loaders and initViews, which all read product, from running.
        if (product == null) {
            return;
        }
        // Only loadAccountInfo and loadCashCoupons show the progress dialog, but all four loaders
        // report to onRequestDone, which closes it after the fourth.
        loadAccountInfo();
        loadCashCoupons();
        loadCouponCount();
        loadHoldings();
        initViews();
    }

    private void readIntent() {
        product = (FinancesProduct) getIntent().getSerializableExtra("product");
        if (product == null) {
            finish();
            return;
        }

        productCalculator = new ProductCalculator(mContext, product);
        // managerId is optional; buyProduct adds it only when non-empty.
        managerId = getIntent().getStringExtra("managerId");
    }

    private void initViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mProductName.setText(product.getProductName());

        StringBuffer stringBuffer = new StringBuffer("预期年化收益率：");

        try {
            // The rate is divided by 100 and shown with two decimals, so 450 becomes 4.50. If this
            // throws, the rate is left out and the period text still follows.
            stringBuffer.append(rateFormat.format(product.getProductExpectedRate() / 100f));
        } catch (Exception e) {
        }
        // The initial coupon line shows the redeem base as an amount string; updateAmount restores
        // this text whenever the amount returns to 0.
        mCouponText.setText(getString(R.string.buy_product_coupon_money, ProductAmountUtils.getAmountUnitStrings(product.getRedeemBase() + "")));

        mTotalEaringsLayout.setVisibility(View.VISIBLE);
        // An extra yield, when present, is appended to the rate text and also reveals the coupon
        // earnings row; otherwise that row is hidden.
        if (product.getExtraYield() != null && !"".equals(product.getExtraYield())) {
            stringBuffer.append("+");
            stringBuffer.append(product.getExtraYield());
            stringBuffer.append("%");
            mCouponEaringsLayout.setVisibility(View.VISIBLE);
        } else {
            mCouponEaringsLayout.setVisibility(View.GONE);
        }
        stringBuffer.append("    产品周期：")
                .append(productCalculator.getInvestGapText())
                .append("天");

        mProductRate.setText(stringBuffer.toString());

        updateStartMoneyHint();

        mProductEstabDate.setText(product.getEstabDate().toString("yyyy-MM-dd") + "开始计息(节假日顺延)");

        mEstabLayout.setVisibility(View.VISIBLE);

        mProductStartMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Actions other than Done or unspecified are not handled; they are reported as
                // consumed only for a non-null event with shift pressed.
                if ((actionId != EditorInfo.IME_ACTION_DONE)
                        && (actionId != EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    return event != null && event.isShiftPressed();
                }
                InputMethodManager inputMethodManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(mProductStartMoney.getApplicationWindowToken(), 0);
                }

                String amountStr = mProductStartMoney.getText().toString().trim();
                try {
                    // Confirming the amount re-runs validation with toasts shown. Text that isn't
                    // a number leaves the previous state unchanged.
                    updateAmount(Double.parseDouble(amountStr), true, null);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return true;
            }

        });
        mProductStartMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String amountStr = mProductStartMoney.getText().toString().trim();
                try {
                    // Each edit re-validates silently and auto-picks a cash coupon, since null is
                    // passed. An empty or non-numeric field is treated as 0, which disables the
                    // buy button and restores the initial coupon text.
                    updateAmount(Double.parseDouble(amountStr), false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    updateAmount(0, false, null);

                }
            }
        });

        mBalanceRecharge.setOnClickListener(this);
        mImmediateRecharge.setOnClickListener(this);
        mBuyRuleDescription.setOnClickListener(this);
        mEarnCoupon.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mCashCouponLayout.setOnClickListener(this);

        showProtocols();
    }

    private void showProtocols() {
        List<Protocols> protocolsList = product.getProtocolsList();
        StringBuffer stringBuffer = new StringBuffer("我已阅读并同意本产品相关协议：");
        // The first pass builds the sentence: the fixed prefix followed by every protocol whose
        // name and doc are both non-empty, with no separator.
        for (int i = 0; i < protocolsList.size(); i++) {
            final Protocols protocols = protocolsList.get(i);
            if (protocols != null && !protocols.getName().isEmpty() && !protocols.getDoc().isEmpty()) {
                stringBuffer.append(protocols.getName());
            }
        }
        SpannableStringBuilder style = new SpannableStringBuilder(stringBuffer.toString());
        // Span offsets start after the 15-character prefix. For example, names of 4 and 6
        // characters get spans 15 to 19 and 19 to 25.
        int start = "我已阅读并同意本产品相关协议：".length();
        // The second pass applies the same filter as the first, so each span lines up with the
        // name that pass appended.
        for (int i = 0; i < protocolsList.size(); i++) {
            final Protocols protocols = protocolsList.get(i);
            if (protocols != null && !protocols.getName().isEmpty() && !protocols.getDoc().isEmpty()) {
                final String name = protocols.getName();
                final String doc = protocols.getDoc();
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ProductController.openProductUrl(mContext, protocols.getName(), doc);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Only the colour is set and super isn't called, so the link text is drawn
                        // without the default underline.
                        ds.setColor(mContext.getResources().getColor(R.color.color_1e91eb));
                    }
                }, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = start + name.length();
            }
        }
        // LinkMovementMethod routes taps to the ClickableSpans; without it the names would not
        // respond.
        mQuedingXiyi.setMovementMethod(LinkMovementMethod.getInstance());
        mQuedingXiyi.setText(style);
        // Visibility follows the raw list size, so a list whose entries were all filtered out
        // still shows the prefix alone.
        if (protocolsList.size() > 0) {
            mQuedingXiyi.setVisibility(View.VISIBLE);
        } else {
            mQuedingXiyi.setVisibility(View.GONE);
        }
    }

    private void updateStartMoneyHint() {
        String hint;
        double increaseAmount = 0;

        try {
            // The increase amount is divided by 10000 to match startMoney, which updateAmount
            // treats as a count of 10000; for example, 1000 becomes 0.1.
            increaseAmount = Double.parseDouble(product.getIncreaseAmount()) / 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With an existing holding only the step is shown; a new purchase also shows the start
        // amount.
        if (holding > 0) {
            hint = ProductAmountUtils.getAmountUnitStrings(String.valueOf(increaseAmount)) + "整数倍递增";
        } else {
            hint = getString(R.string.cmbc_product_start_money,
                    ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()),
                    ProductAmountUtils.getAmountUnitStrings(String.valueOf(increaseAmount)));
        }

        mProductStartMoney.setHint(hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the recharge screen, after which the balance is reloaded. 1002 is the
        // cash-coupon picker, whose choice is applied to the current amount with toasts on.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                loadAccountInfo();
            } else if (requestCode == 1002) {
                if (data != null) {
                    CashCoupon cashCoupon = (CashCoupon) data.getSerializableExtra("cash_coupon");
                    updateAmount(amount, true, cashCoupon);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_rule_description:
                openUrl(FinancingUrl.tiantianRulePageUrl);
                break;
            case R.id.immediate_recharge:
            case R.id.balance_recharge:
                openRecharge();
                break;

            case R.id.cash_coupon_layout:
                // The picker opens only for a positive amount and a non-empty coupon list. An
                // empty list does nothing, while a zero amount prompts for an amount.
                if (amount > 0) {
                    if (cashCoupons.size() > 0) {
                        Intent intent = new Intent(mContext, SelectCashCouponActivit.class);
                        intent.putExtra("cashCoupons", (Serializable) cashCoupons);
                        intent.putExtra("ammount", amount);
                        if (selectedCashCoupon != null) {
                            // The current selection's id goes along so the picker receives the
                            // current choice.
                            intent.putExtra("cashCouponId", selectedCashCoupon.getId());
                        }
                        startActivityForResult(intent, 1002);

                    }
                } else {
                    ToastUtil.showToast(mContext, "请输入购买金额", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.earn_coupon:
                if (!earnCouponUrl.isEmpty()) {
                    Intent intent = new Intent(mContext, CampaignActivity.class);
                    intent.putExtra("url", earnCouponUrl);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.buy_button:
                buyProduct();
                break;
            default:
                break;
        }
    }

    private void openRecharge() {
        Intent intent = new Intent(mContext, AccountRechargeActivity.class);
        // Recharge receives the current account info, which is null until loadAccountInfo
        // succeeds.
        intent.putExtra("account_info", accountInfo);
        startActivityForResult(intent, 1001);
    }

    private void openUrl(String url) {
        // Used both for the rule page and for the purchase redirect; an empty URL gets the
        // purchase-failed toast in either case.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(mContext, PufaWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("needAppendix", false);
            startActivity(intent);
        } else {
            ToastUtil.showToast(mContext, "购买失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 输入金额改变
     *
     * @param amount
     * @param showToast
     */
    private void updateAmount(double amount, boolean showToast, CashCoupon cashCoupon) {
        // isBalanceOk tracks only the amount rules; the balance check happens later against
        // this.amount.
        boolean isBalanceOk = true;
        double startMoney = 0;
        double increaseAmount = 0;
        try {
            String startMoneyStr = product.getStartMoney();
            String increaseAmountStr = product.getIncreaseAmount();
            // startMoney is read as a count of 10000 yuan and the step as yuan, so "1" and "1000"
            // give 10000 and 1000. If parsing fails, any value not yet parsed stays 0.
            startMoney = Double.parseDouble(startMoneyStr) * 10000;
            increaseAmount = Double.parseDouble(increaseAmountStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Top-ups only need a multiple of the step: with step 1000, 3000 passes and 2500 fails. A
        // step of 0 skips the check.
        if (holding > 0) {
            // 支持追加
            if (increaseAmount > 0) {
                if (amount % increaseAmount != 0) {
                    isBalanceOk = false;
                    if (showToast) {
                        Toast.makeText(mContext, "追加金额递增单位为" + increaseAmount + "元", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // 新申购
            if (amount > startMoney) {
                // New purchases measure the step from the start amount. With 10000 and 1000, 15000
                // passes and 15500 fails, and exactly 10000 skips both branches and passes.
                if ((amount - startMoney) % increaseAmount != 0) {
                    isBalanceOk = false;
                    if (showToast) {
                        Toast.makeText(mContext, "购买金额递增单位为" + increaseAmount + "元", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (amount < startMoney) {
                isBalanceOk = false;
                if (showToast) {
                    Toast.makeText(mContext, "起购金额为" + startMoney + "元", Toast.LENGTH_LONG).show();
                }
            }
        }

        double bankEarings = 0;

        try {
            // Product income for the period comes back as a formatted string and is parsed back to
            // a double; a parse failure shows 0.
            bankEarings = Double.parseDouble(productCalculator.formatExpectedIncome(amount, product.getInvestGap()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Coupon earnings use the full couponCount, not the capped redeemUnits computed below.
        double  couponEarings = productCalculator.calcEarnings(amount, couponCount);
        double cashCoupon1 = 0;
        // Null means no explicit choice, so getMaximumCashCoupons picks one for this amount.
        // Because the text watcher passes null, each edit replaces an earlier manual pick.
        if(cashCoupon == null){
            selectedCashCoupon = CashCouponListUtils.getMaximumCashCoupons(cashCoupons, amount);
        }else{
            selectedCashCoupon  = cashCoupon;
        }

        // When no coupon is selected, the text from updateCouponSummary stays and the coupon adds
        // 0 to the total.
        if(selectedCashCoupon != null){
            cashCoupon1 = selectedCashCoupon.getPrice();
            mCashCouponEarings.setText(selectedCashCoupon.getPrice() + "元");
        }

        mBankEarings.setText(rateFormat.format(bankEarings) + "元");
        // Total = product income + coupon earnings + cash-coupon price, so 12.50 + 3.00 + 10 shows
        // 25.50.
        mTotalEarings.setText(rateFormat.format(bankEarings + couponEarings+cashCoupon1) + "元");

        // Stored only after earnings are computed; the button and recharge checks below read this
        // field.
        this.amount = amount;

        double resultMinUnits = productCalculator.getRedeemUnits(amount);
        DecimalFormat unitsFormat = new DecimalFormat("#0");
        // Units are truncated for display, so 2.7 shows as 2.
        unitsFormat.setRoundingMode(RoundingMode.DOWN);

        double redeemUnits;
        // Units are capped at the coupons held. With 3 coupons and 5 units, 3 are used and the
        // earn link shows; with 3 coupons and 2 units, 2 are used and it hides. INVISIBLE keeps
        // its space in the layout.
        if (resultMinUnits > couponCount) {
            redeemUnits = couponCount;
            mEarnCoupon.setVisibility(View.VISIBLE);
        } else if (couponCount == 0) {
            redeemUnits = resultMinUnits;
            mEarnCoupon.setVisibility(View.VISIBLE);
        } else {
            redeemUnits = resultMinUnits;
            mEarnCoupon.setVisibility(View.INVISIBLE);
        }

        if (redeemUnits > 0) {
            // Coupon earnings are shown only when some units apply.
            mCouponEarings.setText(getString(com.fenvanex.android.licaiclient.R.string.coupon_incomes, rateFormat.format(couponEarings)));
        } else {
            mCouponEarings.setText("无可用增收券");
        }

        mCouponText.setText(
                mContext.getString(com.fenvanex.android.licaiclient.R.string.coupon_number_no, String.valueOf(couponCount), unitsFormat.format(resultMinUnits)));

        // Buy needs a positive amount within the balance that also passed the rules above; with a
        // balance of 8000, a valid 10000 stays disabled.
        if (this.amount > 0 && this.amount <= balance && isBalanceOk) {
            mBuyButton.setEnabled(true);
        } else {
            mBuyButton.setEnabled(false);
        }

        //余额不足
        if (this.amount > balance) {
            // The recharge link appears exactly when the amount exceeds the balance.
            mBalanceRecharge.setVisibility(View.VISIBLE);
        } else {
            mBalanceRecharge.setVisibility(View.INVISIBLE);
        }

        // At 0 the coupon line reverts to the initial redeem-base text set in initViews.
        if (this.amount == 0) {
            mCouponText.setText(getString(R.string.buy_product_coupon_money, ProductAmountUtils.getAmountUnitStrings(product.getRedeemBase() + "")));
        }
    }

    /**
     * Shows counts before any amount is entered. updateAmount later overwrites these same views
     * with amounts, so whichever runs last wins.
     */
    private void updateCouponSummary() {
        if (cashCoupons.size() > 0) {
            mCashCouponEarings.setText(cashCoupons.size() + "个");
        } else {
            mCashCouponEarings.setText("无可用红包");
        }

        if (couponCount > 0) {
            mCouponEarings.setText(couponCount + "张");
        } else {
            mCouponEarings.setText("无可用增收劵");
        }
    }

    private void updateBalance() {
        if (accountInfo != null) {
            // Updates the balance but does not re-evaluate the buy button; that waits for the next
            // updateAmount call.
            balance = accountInfo.getBalance();
            mAccountBalance.setText(balanceFormat.format(accountInfo.getBalance()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request this screen starts, using the same tags buyProduct and the four
        // loaders pass.
        mHttpService.cancelAll("buy_tiantian_product");
        mHttpService.cancelAll("get_account_cmbc");
        mHttpService.cancelAll("get_cash_coupon");
        mHttpService.cancelAll("get_coupon_count");
        mHttpService.cancelAll("get_holdings");
    }

    private void buyProduct() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        // productId must be set; managerId and couponId are sent only when present.
        params.put("productId", product.getProductId().toString());
        if (managerId != null && !managerId.isEmpty()) {
            params.put("managerId", managerId);
        }
        if (selectedCashCoupon != null) {
            params.put("couponId", selectedCashCoupon.getId());
        }
        params.put("amount", String.valueOf(amount));
        params.put("redirectURL", "mslcaction://buyProductResult");
        mHttpService.pufaTiantianBuy(params, "buy_tiantian_product", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject data = JsonResponses.getData(response);

                    // Only status 0 with a non-empty buyUrl opens the purchase page; any other
                    // status closes the dialog without a message.
                    if (data.optInt("status") == 0) {
                        String redirectUrl = data.optString("buyUrl");
                        if (redirectUrl != null && !redirectUrl.isEmpty()) {
                            openUrl(redirectUrl);
                        } else {
                            ToastUtil.showToast(mContext, "购买失败", Toast.LENGTH_SHORT);
                        }
                    }

                } else {
                    String message = JsonResponses.getMessage(response);

                    if (message != null && !message.isEmpty()) {
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }

                }
                closeProgressDialog();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(mContext, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                return new String[0];
            }
        });

    }

    private void loadAccountInfo() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();

        params.put("bankId", String.valueOf(7));
        mHttpService.getAccount(params, "get_account_cmbc", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                Log.i("Test", "onRequestSuccess: " + response);
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {


                    if (JsonResponses.getData(response).optInt("status") == 0) {
                        AccountInfo accountInfo = new AccountInfo();
                        // The account is stored both on the application and in this activity
                        // before the balance is shown.
                        accountInfo.initByJson(JsonResponses.getData(response).optJSONObject("accountInfo"));
                        mApplication.setAccountInfo(accountInfo);
                        BuyTiantianProductActivity.this.accountInfo = accountInfo;
                        updateBalance();
                    }

                } else {
                    String message = JsonResponses.getMessage(response);

                    if (message != null && !message.isEmpty()) {
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }

                }
                // Each callback path reports to onRequestDone so the dialog counter advances.
                onRequestDone();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                Controller.showNetworkError(mContext, error);
                onRequestDone();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                onRequestDone();
                return new String[0];
            }
        });
    }

    private void loadCashCoupons() {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        mHttpService.getAllCashCoupons(params, "get_cash_coupon", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // A response without data leaves the previous list untouched; the summary and
                // counter still update.
                if (JsonResponses.hasData(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")) {
                    JSONArray jsonArray = JsonResponses.getData(response).optJSONArray("coupons");

                    cashCoupons.clear();

                    List<CashCoupon> cashCoupons1 = CashCoupon.getCashCouponLsit(jsonArray);

                    // Only the entries under the "avaiable" key of the split are kept.
                    cashCoupons.addAll(CashCouponListUtils.getCashCouponAvaiable(cashCoupons1).get("avaiable"));
                }
                updateCouponSummary();
                onRequestDone();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                updateCouponSummary();
                onRequestDone();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                onRequestDone();
                updateCouponSummary();
                return new String[0];
            }
        });
    }

    private void loadCouponCount() {
        HashMap<String, String> params = new HashMap<String, String>();
        mHttpService.getCouponCount(params, "get_coupon_count", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject jsonObject) {
                // Reads count and url from the top-level object, not a data wrapper; missing keys
                // give 0 and an empty string.
                couponCount = jsonObject.optInt("count");
                earnCouponUrl = jsonObject.optString("url");
                updateCouponSummary();
                onRequestDone();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                onRequestDone();
                updateCouponSummary();
                ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);

            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                updateCouponSummary();
                onRequestDone();
                return new String[0];
            }
        });
    }

    private void loadHoldings() {
        Map<String, String> params = new HashMap<String, String>();
        if (product.getProductId() != null) {
            params.put("productId", product.getProductId().toString());
        }

        mHttpService.getPufaHolding(params, "get_holdings", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject data = JsonResponses.getData(response);

                    // holding changes only when the key is present, and the hint is refreshed
                    // right away, switching to the top-up wording when holding is positive.
                    if (data != null && data.has("holding")) {
                        holding = data.optDouble("holding");
                        updateStartMoneyHint();
                    }

                } else {
                    String message = JsonResponses.getMessage(response);

                    if (message != null && !message.isEmpty()) {
                        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
                    }

                }
                onRequestDone();
            }

            // These error paths also call onRequestDone, like the other loaders.
            @Override
            public void onError(String tag, VolleyError error) {
                updateStartMoneyHint();
                ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                onRequestDone();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                updateStartMoneyHint();
                onRequestDone();
                return new String[0];
            }
        });

    }

    /**
     * synchronized guards the counter; the dialog closes when the count before the increment is 4
     * or more.
     */
    private synchronized void onRequestDone() {
        if (finishedRequestCount >= 4) {
            closeProgressDialog();
        }
        ++finishedRequestCount;
    }

}
