/*
 * Screen for buying one fixed-period product through the user's bank electronic account. onCreate
 * reads the product from the intent and starts four server calls: account info, the period-trade
 * check, cash coupons and the coupon count. Their callbacks fill fields and views, and each
 * callback reports to onRequestFinished, which closes the shared progress dialog on the fourth
 * report. Every typed amount, picked coupon or entered password goes through updateAmount. That
 * method checks the amount against the product's limits, recomputes the earnings labels and
 * decides whether buying is enabled. Password entry first fetches a random factor, then shows
 * PasswordKeyboard, and submitBuy sends everything and opens the investment detail on success.
 */
package com.zenvolix.financing.client.business.product;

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
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.keyboard.PasswordKeyboard;
import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.product.Protocols;
import com.zenvolix.financing.client.activity.AppIntmentDatilActivity;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.CmbcAccountRechargeActivity;
import com.zenvolix.financing.client.activity.SelectCashCouponActivit;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.bean.product.FundProduct;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.dialogs.CmbcNoSupportDialog;
import com.zenvolix.financing.client.controller.Controller;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own clicks in onClick. initViews registers it on the coupon row, both
 * redemption rows, the buy button, the password field, the earn-coupon link and both recharge
 * links.
 */
public class BuyCmbcDhbProductActivity extends BaseFragmentActivity implements View.OnClickListener {
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.product_name)
    TextView mProductName;
    @Bind(R.id.prduct_rate_income)
    TextView mProductRateIncome;
    /**
     * The only input on the screen. Its text is parsed as a yuan amount on every change and again
     * on the Done action.
     */
    @Bind(R.id.product_start_money)
    EditText mProductStartMoney;
    @Bind(R.id.account_no)
    TextView mAccountNo;
    @Bind(R.id.account_blance)
    TextView mAccountBlance;
    @Bind(R.id.balance_recharge)
    TextView mBalanceRecharge;
    @Bind(R.id.immediate_recharge)
    TextView mImmendiateRecharge;
    @Bind(R.id.product_limit_day)
    TextView mProductLimiDay;
    @Bind(R.id.product_limit_day_unit)
    TextView mProductLimiDayUnit;
    @Bind(R.id.product_estab_date)
    TextView mProductEstabDate;
    @Bind(R.id.total_earings)
    TextView mTotalEarings;
    @Bind(R.id.bank_earings)
    TextView mBankearings;
    @Bind(R.id.cash_coupon_layout)
    RelativeLayout mCashCouponLayout;
    @Bind(R.id.cash_coupon)
    TextView mCashCouponEarings;
    @Bind(R.id.coupon_earings_layout)
    RelativeLayout mCouponEaringsLayout;
    @Bind(R.id.coupon_earings)
    TextView mCouponEarings;
    @Bind(R.id.coupon_text)
    TextView mCouponText;
    @Bind(R.id.earn_coupon)
    TextView mEarnCoupon;

    @Bind(R.id.cmbc_dhb_maturity)
    LinearLayout mCmbcDhbMaturity;
    @Bind(R.id.cmbc_dhb_maturity_lins)
    View mCmbcDhbMaturityLins;
    @Bind(R.id.cmbc_dhb_maturity_lin)
    View mCmbcDhbMaturityLin;

    @Bind(R.id.automatic_next_layout)
    LinearLayout mAutomaticNextLayout;
    @Bind(R.id.automatic_next_icon)
    ImageView mAutomaticNextIcon;
    @Bind(R.id.automatic_next)
    TextView mAutomaticNext;

    @Bind(R.id.maturity_ransom_layout)
    LinearLayout mMaturityRansomLayout;
    @Bind(R.id.maturity_ransom_icon)
    ImageView mMaturityRansomIcon;
    @Bind(R.id.maturity_ransom)
    TextView mMaturityRansom;

    @Bind(R.id.queding_xiyi)
    TextView mQueDingXiyi;
    @Bind(R.id.buy_button)
    Button mBuyButton;
    @Bind(R.id.account_pwd)
    TextView mAccountPwd;

    /**
     * Built in onCreate with this activity; requestPassword shows it, passing keyboardView.
     */
    private PasswordKeyboard passwordKeyboard;
    /**
     * Root view inflated in onCreate and set as content. It is kept so it can be handed to
     * PasswordKeyboard.show.
     */
    private View keyboardView;
    /**
     * Created in onCreate once the product is known. updateAmount uses it for bank yield, tiered
     * coupon earnings and coupon units.
     */
    ProductCalculator productCalculator;

    /**
     * Set only when checkPeriodTrade gets result 1. updateAmount uses it only to choose the
     * wording of the below-minimum toast.
     */
    private boolean periodTradeAllowed;

    /**
     * Request code for the recharge screen; an OK result for it triggers an account reload. The
     * coupon picker uses the literal 1001 instead.
     */
    public final int rechargeRequestCode = 1005;

    /**
     * rateFormat gives two decimals (3.256 becomes 3.26). profitFormat gives four decimals.
     * moneyFormat gives two decimals with thousands grouping (12345.6 becomes 12,345.60).
     */
    private DecimalFormat rateFormat = new DecimalFormat("0.00");
    private DecimalFormat profitFormat = new DecimalFormat("0.0000");
    private DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");

    /**
     * Holds only the coupons that CashCouponListUtils puts in its "avaiable" group.
     * loadCashCoupons refills this same list object in place.
     */
    private List<CashCoupon> cashCoupons = new ArrayList<>();
    private FinancesProduct product;
    /**
     * 0 means withdraw at maturity and 1 means roll into the next period, matching the two rows in
     * onClick. The value is sent as redemptionType by submitBuy.
     */
    private int redemptionType = 0;      //回款方式
    /**
     * The last amount passed through updateAmount, even an invalid one; submitBuy sends it as
     * stored.
     */
    private double buyAmount = 0.00;
    /**
     * Copied from accountInfo in showAccountInfo. It stays 0 until the account loads, and while it
     * is 0 no positive amount can enable the buy button.
     */
    private double accountBalance = 0.00;
    private AccountInfo accountInfo;
    /**
     * The coupon sent with the purchase. updateAmount reassigns it on every call, possibly to
     * null.
     */
    private CashCoupon selectedCashCoupon;
    /**
     * Number of coupons reported by loadCouponCount; it stays 0 if that call fails.
     */
    private int couponCount;
    /**
     * The string returned by PasswordKeyboard. It is empty before entry and after any reset, and a
     * non-empty value is one condition for enabling the buy button.
     */
    private String password = "";
    /**
     * Random factor from requestRandomKey; it configures the keyboard and is sent as pwRandom.
     * submitBuy empties it so each attempt needs a new one, while randomNo is kept.
     */
    private String randomNumber = "";
    private String randomNo = "";
    /**
     * Filled by loadCouponCount; openCampaign does nothing while it is empty.
     */
    private String campaignUrl = "";

    /**
     * Starts at 1 and is raised by every onRequestFinished call; the dialog-closing rule is worked
     * through at that method.
     */
    private int pendingRequests = 1;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is set, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        keyboardView = LayoutInflater.from(mContext).inflate(R.layout.activity_buy_cmbc_dhb_product, null);
        setContentView(keyboardView);
        passwordKeyboard = new PasswordKeyboard(this);
        // Binding needs the content view already set, because the generated binder looks up each
        // field's id in this activity.
        ButterKnife.bind(this);
        product = (FinancesProduct) getIntent().getSerializableExtra("product");
        // Without a product extra the screen closes and nothing else runs, so the rest of the
        // class assumes product is non-null.
        if (product == null) {
            finish();
        } else {
            productCalculator = new ProductCalculator(mContext, product);
            // loadAccountInfo, checkPeriodTrade and loadCashCoupons call showProgressDialog, but
            // loadCouponCount does not. All four report to onRequestFinished from each of their
            // callbacks. initViews runs right after the requests are started.
            loadAccountInfo();
            checkPeriodTrade();
            loadCashCoupons();
            loadCouponCount();
            initViews();
        }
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

        StringBuffer sb = new StringBuffer("7日年化收益率：");
        try {
            // The seven-day rate comes as a fraction in text, so 0.0325 becomes 3.25 after the
            // label. An unparsable rate is swallowed and leaves only the label.
            double rate = (Double.valueOf(product.getSevenDayRate()) * 100);
            sb.append(rateFormat.format(rate));
        } catch (Exception e) {
        }

        // The extra yield is appended as raw text after a plus sign. The coupon-earnings row is
        // shown only when such a value exists.
        if (product.getExtraYield() == null || "".equals(product.getExtraYield())) {
            mCouponEaringsLayout.setVisibility(View.GONE);
        } else {
            sb.append("+" + product.getExtraYield());
            mCouponEaringsLayout.setVisibility(View.VISIBLE);
        }

        sb = sb.append("    万份收益：").append(profitFormat.format(product.getProfitPer())).append("元");
        sb = sb.append("    产品周期：").append(product.getInvestGap().toString()).append("天");
        mProductRateIncome.setText(sb.toString());

        double minAmount = 0.0;
        try {
            // The hint divides the step by 10000 but passes the start money unscaled, so a 1000
            // step shows as 0.1. updateAmount instead multiplies the start money by 10000 and uses
            // the step as is, so the two fields are in different units.
            minAmount = Double.parseDouble(product.getIncreaseAmount()) / 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sMoney = getString(R.string.cmbc_product_start_money,
                ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()),
                ProductAmountUtils.getAmountUnitStrings(String.valueOf(minAmount)));
        mProductStartMoney.setHint(sMoney);

        // The daily limit is shown in ten-thousands: 50000 becomes 5.0, which ProductAmountUtils
        // splits into a number and a unit, with 元 appended.
        double max = product.getBuyLimitDay() / 10000.0;
        mProductLimiDay.setText(ProductAmountUtils.getAmountStrings(String.valueOf(max)));
        mProductLimiDayUnit.setText(ProductAmountUtils.getAmountUnits(String.valueOf(max)) + "元");
        mProductEstabDate.setText(product.getEstabDate().toString("yyyy-MM-dd") + "开始计息");

        mCouponText.setText(getString(R.string.coupon_product, ProductAmountUtils.getAmountUnitStrings(String.valueOf(product.getRedeemBase()))));

        String autoString = "（到期后本金及收益继续封闭" + product.getInvestGap().toString() + "天，收益不间断）";
        sb = new StringBuffer("到期后自动买入下一期");
        sb.append(autoString);

        SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
        // The span starts right after the fixed opening phrase and runs to the end, so only the
        // bracketed period note is recoloured. Its start offset is the length of the same literal
        // that begins sb, so changing one literal means changing the other.
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color8)), "到期后自动买入下一期".length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAutomaticNext.setText(style);

        // Three spans colour, in turn, the opening bracket phrase, the expiry date and the closing
        // phrase; the leading account phrase keeps the default colour. Each offset is a sum of
        // literal lengths, so they line up only while maturity is built from exactly these pieces
        // in this order.
        String expireText = product.getExpireDate().toString("yyyy年MM月dd日") + "24:00";
        String maturity = "到期后取出至民生银行电子账户" + "（预期" + expireText + "到账）";
        style = new SpannableStringBuilder(maturity);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color8)),
                "到期后取出至民生银行电子账户".length(), "到期后取出至民生银行电子账户".length() + "（预期".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.uni_rose)),
                "到期后取出至民生银行电子账户".length() + "（预期".length(), "到期后取出至民生银行电子账户".length() + "（预期".length() + expireText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color8)),
                "到期后取出至民生银行电子账户".length() + "（预期".length() + expireText.length(), "到期后取出至民生银行电子账户".length() + "（预期".length() + expireText.length() + "到账）".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMaturityRansom.setText(style);


        mProductStartMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, or a plain Enter arriving as IME_NULL, hides the soft keyboard and
                // validates with toasts. An empty or unparsable entry throws in parseDouble, is
                // swallowed, and leaves the previous state.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mProductStartMoney.getApplicationWindowToken(), 0);
                    }
                    String amountText = mProductStartMoney.getText().toString().trim();
                    try {
                        updateAmount(Double.parseDouble(amountText), true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Other IME actions may arrive with a null event, which is not consumed.
                return event != null && event.isShiftPressed();
            }
        });
        mProductStartMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String amountText = mProductStartMoney.getText().toString().trim();
                try {
                    // Typing validates silently because isNotice is false. An empty field counts
                    // as 0, which disables buying and restores the default coupon text. With a
                    // null coupon, each keystroke also reselects the largest coupon.
                    updateAmount(amountText.isEmpty() ? 0 : Double.parseDouble(amountText), false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Protocol links are built after the listeners; they depend only on the product code.
        showProtocols();

        mCashCouponLayout.setOnClickListener(this);
        mAutomaticNextLayout.setOnClickListener(this);
        mMaturityRansomLayout.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mAccountPwd.setOnClickListener(this);
        mEarnCoupon.setOnClickListener(this);
        mBalanceRecharge.setOnClickListener(this);
        mImmendiateRecharge.setOnClickListener(this);
    }

    private void showProtocols() {
        // When the application has no entry for this product code, the agreement line stays as the
        // layout defines it.
        final FundProduct fundProduct = mApplication.getAdItem(product.getProductCode());
        if (fundProduct != null) {
            final List<Protocols> list = fundProduct.getProtocols();
            StringBuffer sb = new StringBuffer("我已阅读并同意本产品相关协议：");
            // The first pass builds text from entries that have both a name and a doc. The second
            // pass must apply the same filter in the same order, because span offsets are tracked
            // by adding up segment lengths.
            for (int i = 0; i < list.size(); i++) {
                Protocols protocols =
                        list.get(i);
                if (protocols != null && !protocols.getName().isEmpty()
                        && !protocols.getDoc().isEmpty()) {
                    sb.append("《" + protocols.getName() + "》 ");
                }

            }
            SpannableStringBuilder ss = new SpannableStringBuilder(sb.toString());

            // mark starts after the fixed prefix of length p. With names A and BC, the segments
            // "《A》 " (4 chars) and "《BC》 " (5 chars) get spans [p, p+4) and [p+4, p+9), each
            // including its trailing space.
            int mark = "我已阅读并同意本产品相关协议：".length();
            for (int i = 0; i < list.size(); i++) {
                final Protocols protocol = list.get(i);
                if (protocol != null && !protocol.getName().isEmpty()
                        && !protocol.getDoc().isEmpty()) {
                    String spString = "《" + protocol.getName() + "》 ";
                    // Each doc path is joined to a base URL from FinancingUrl with a slash, then
                    // opened in ProductSpecificationActivity under the protocol's name.
                    final String docUrl = FinancingUrl.httpsBasePufaWebUrl + "/" + protocol.getDoc();
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openProtocol(protocol.getName(), docUrl);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(mContext.getResources().getColor(R.color.color_1e91eb));
                        }
                    }, mark, mark + spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mark += spString.length();
                }
            }
            // LinkMovementMethod is what lets taps reach the ClickableSpans; without it the spans
            // render but do not respond.
            mQueDingXiyi.setMovementMethod(LinkMovementMethod.getInstance());
            mQueDingXiyi.setText(ss);
            // Visibility follows the raw list size, so a list whose entries were all filtered out
            // still shows the bare prefix.
            if(list.size()>0){
                mQueDingXiyi.setVisibility(View.VISIBLE);
            }else{
                mQueDingXiyi.setVisibility(View.GONE);
            }
        }

    }

    private void openProtocol(String pageTitle, String url) {
        Intent intent = new Intent(mContext, ProductSpecificationActivity.class);
        intent.putExtra("sepecifiction_url", url);
        intent.putExtra("title_name", pageTitle);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1001 is the coupon picker started in openCashCouponPicker. The returned coupon is
            // applied to the current amount with toasts on. If the extra is missing the coupon is
            // null, and updateAmount picks the largest coupon again.
            if (requestCode == 1001) {//返回现金红包
                if (data != null) {
                    CashCoupon cashCoupon = (CashCoupon) data.getSerializableExtra("cash_coupon");
                    updateAmount(buyAmount, true, cashCoupon);
                }
            } else if (requestCode == rechargeRequestCode) {
                showProgressDialog();
                loadAccountInfo();
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Both recharge links share one handler. The automatic-next row selects type 1 and the
        // maturity row selects type 0.
        switch (v.getId()) {
            case R.id.cash_coupon_layout:
                openCashCouponPicker();
                break;
            case R.id.account_pwd:
                requestPassword(false);
                break;
            case R.id.balance_recharge:
            case R.id.immediate_recharge:
                recharge();
                break;
            case R.id.buy_button:
                submitBuy();
                break;
            case R.id.earn_coupon:
                openCampaign();
                break;
            case R.id.automatic_next_layout:
                selectRedemptionType(1);
                break;
            case R.id.maturity_ransom_layout:
                selectRedemptionType(0);
                break;
        }
    }

    private void openCampaign() {
        // An empty campaignUrl, which is what a failed or blank coupon-count reply leaves, makes
        // the tap do nothing.
        if (!campaignUrl.isEmpty()) {
            Intent intent = new Intent(mContext, CampaignActivity.class);
            intent.putExtra("url", campaignUrl);
            mContext.startActivity(intent);
        }
    }


    private void recharge() {
        // Nothing happens until the account has loaded.
        if (accountInfo != null) {
            boolean isGoRecharge = true;
            // Only the first bound card is inspected. A bank id of 6, 12, 39 or 40 opens
            // CmbcNoSupportDialog instead of the recharge screen. Any other id, a missing card or
            // a missing bank id goes to recharge.
            if (accountInfo.getBindBankCards() != null && accountInfo.getBindBankCards().size() > 0) {
                BindBankCard bindBankCard = (BindBankCard) accountInfo.getBindBankCards().get(0);
                if (bindBankCard != null && bindBankCard.getBank() != null) {
                    Bank bankInfo = bindBankCard.getBank();
                    if (bankInfo.getBankId() != null && (bankInfo.getBankId() == 6 || bankInfo.getBankId() == 12 ||
                            bankInfo.getBankId() == 39 || bankInfo.getBankId() == 40)) {
                        isGoRecharge = false;
                        showRechargeBankDialog();
                    }
                }
            }
            if (isGoRecharge) {
                Intent intent = new Intent(mContext, CmbcAccountRechargeActivity.class);
                intent.putExtra("account_info", accountInfo);
                // The screen is started for result so the balance can be reloaded when recharge
                // returns OK.
                startActivityForResult(intent, rechargeRequestCode);
            }
        }
    }

    private void openCashCouponPicker() {
        // A zero amount only shows a prompt toast. With an amount but no usable coupons, the tap
        // is silently ignored.
        if (buyAmount > 0) {
            if (cashCoupons.size() > 0) {
                Intent intent = new Intent(mContext, SelectCashCouponActivit.class);
                // The list and amount go to the picker, together with the current coupon id when
                // there is one. The choice comes back through onActivityResult under 1001.
                intent.putExtra("cashCoupons", (Serializable) cashCoupons);
                intent.putExtra("ammount", buyAmount);
                if (selectedCashCoupon != null) {
                    //原来有选择过
                    intent.putExtra("cashCouponId", selectedCashCoupon.getId());
                }
                startActivityForResult(intent, 1001);
            }
        } else {
            ToastUtil.showToast(mContext, "请输入购买金额", Toast.LENGTH_SHORT);
        }
    }

    private void selectRedemptionType(int type) {
        // Selecting the already active type does nothing. Otherwise both icons reset to normal and
        // only the chosen one is marked pressed, so exactly one row shows as selected.
        if (type != redemptionType) {
            mAutomaticNextIcon.setImageResource(R.drawable.icon_cmbc_dhb_expire_normal);
            mMaturityRansomIcon.setImageResource(R.drawable.icon_cmbc_dhb_expire_normal);
            if (type == 0) {
                mMaturityRansomIcon.setImageResource(R.drawable.icon_cmbc_dhb_expire_pressed);
            } else {
                mAutomaticNextIcon.setImageResource(R.drawable.icon_cmbc_dhb_expire_pressed);
            }
            redemptionType = type;
        }
    }


    private void showAccountInfo() {
        if (accountInfo != null) {
            StringBuffer sb = new StringBuffer("民生电子账户可用余额：");
            mAccountNo.setText(sb.toString());
            // accountBalance is cached here for the buy-button and recharge-link checks in
            // updateAmount. Those views change only on the next updateAmount call, not here.
            accountBalance = accountInfo.getBalance();
            mAccountBlance.setText(moneyFormat.format(accountInfo.getBalance()));
        }
    }

    /**
     * Central recalculation step. It validates the amount, picks the coupon, fills the bank,
     * coupon and total earnings, records buyAmount, and sets the buy button and recharge link.
     * isNotice turns on a toast for the first failed rule, and a null cashCoupon means the coupon
     * is chosen automatically.
     */
    private void updateAmount(double amount, boolean isNotice, CashCoupon cashCoupon) {
        boolean isRightAmount = true;
        double thresholdAmount = 0;
        double increaseAmount = 0;
        // The start money is stored in ten-thousands and multiplied out, so "0.1" gives a 1000
        // threshold, while the step is already in yuan. If parsing throws, any value not yet
        // parsed stays 0.
        try {
            String startMoneyText = product.getStartMoney();
            String increaseAmountText = product.getIncreaseAmount();
            thresholdAmount = Double.parseDouble(startMoneyText) * 10000;
            increaseAmount = Double.parseDouble(increaseAmountText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rules are checked in order and only the first failure toasts. With threshold 1000 and
        // step 100: 1250 fails the step rule (250 % 100 is 50), 1300 passes, 900 fails the
        // minimum. A step of 0 makes the remainder NaN, which never equals 0, so every amount
        // above the threshold fails.
        if (amount > thresholdAmount && ((amount - thresholdAmount) % increaseAmount) != 0) {
            if (isNotice) {
                Toast.makeText(mContext, "购买金额递增单位为" + increaseAmount + "元", Toast.LENGTH_LONG).show();
            }
            isRightAmount = false;
        } else if (amount < thresholdAmount) {
            if (isNotice) {
                if (periodTradeAllowed) {
                    Toast.makeText(mContext, "请输入大于或等于" + thresholdAmount + "的金额", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "起购金额为" + thresholdAmount + "元", Toast.LENGTH_LONG).show();
                }
            }
            isRightAmount = false;
        } else if (amount > product.getBuyLimitDay()) {
            if (isNotice) {
                Toast.makeText(mContext, "购买金额超过了本期最高限额", Toast.LENGTH_LONG).show();
            }
            isRightAmount = false;
        } else if (amount > product.getAmountBal()) {
            if (isNotice) {
                Toast.makeText(mContext, "该产品可售额度只有" + product.getAmountBal() + "元", Toast.LENGTH_LONG).show();
            }
            isRightAmount = false;
        }
        // Earnings are computed even for an invalid amount, so the labels always follow the field.
        // A calculator failure leaves bank earnings at 0.
        double bankEarings = 0.00;
        try {
            bankEarings = productCalculator.calcYieldInWan(amount, (double) product.getInvestGap().intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Coupon earnings depend on both the amount and how many coupons the user owns.
        double cumsumEarings = productCalculator.calcTieredAmount(amount, couponCount);
        double couponPrice = 0.00;
        // A null coupon replaces any earlier choice, so typing discards a coupon picked in the
        // picker. Callers that want to keep the choice pass selectedCashCoupon.
        if (cashCoupon == null) {
            //默认选择价值最大的优惠券
            selectedCashCoupon = CashCouponListUtils.getMaximumCashCoupons(cashCoupons, amount);
        } else {
            selectedCashCoupon = cashCoupon;
        }

        // Without a coupon, the cash-coupon label keeps its previous text and couponPrice stays 0
        // in the total.
        if (selectedCashCoupon != null) {
            couponPrice = selectedCashCoupon.getPrice();
            mCashCouponEarings.setText(selectedCashCoupon.getPrice() + "元");
        }
        mBankearings.setText(rateFormat.format(bankEarings) + "元");
        // The total is bank earnings plus coupon earnings plus coupon price; for example 12.50 +
        // 1.20 + 5 shows 18.70元.
        mTotalEarings.setText(rateFormat.format(bankEarings + cumsumEarings + couponPrice) + "元");

        buyAmount = amount;
        //计算增收劵总的算法
        double redeemUnits = productCalculator.getRedeemUnits(buyAmount);
        // fmt truncates the unit count, so 2.9 units display as 2.
        DecimalFormat fmt = new DecimalFormat("#0");
        fmt.setRoundingMode(RoundingMode.DOWN);
        double usableUnits;
        // Usable units are capped at the coupons owned. With 3 owned, 5 units use 3 and show the
        // earn-coupon link, while 2 units use 2 and hide it. With none owned, the link shows and
        // usable units equal the raw units.
        if (redeemUnits > couponCount) {
            usableUnits = couponCount;
            mEarnCoupon.setVisibility(View.VISIBLE);
        } else if (couponCount == 0) {
            mEarnCoupon.setVisibility(View.VISIBLE);
            usableUnits = redeemUnits;
        } else {
            mEarnCoupon.setVisibility(View.INVISIBLE);
            usableUnits = redeemUnits;
        }
        // The coupon-earnings label shows an amount only when some unit is usable; otherwise it
        // shows the no-coupon text.
        if (usableUnits > 0) {
            mCouponEarings.setText(getString(R.string.coupon_incomes,
                    rateFormat.format(cumsumEarings)));
        } else {
            mCouponEarings.setText("无可用增收券");
        }
        mCouponText.setText(mContext.getString(R.string.coupon_number_no, String.valueOf(couponCount), fmt.format(redeemUnits)));

        // Buying needs all four conditions: a positive amount, no more than the loaded balance,
        // every rule passed, and a password entered. For example, a balance of 2000 with a valid
        // 3000 amount stays disabled and shows the recharge link.
        if (buyAmount > 0 && buyAmount <= accountBalance && isRightAmount && !password.isEmpty()) {
            mBuyButton.setEnabled(true);
        } else {
            mBuyButton.setEnabled(false);
        }

        if (buyAmount > accountBalance) {
            mBalanceRecharge.setVisibility(View.VISIBLE);
        } else {
            mBalanceRecharge.setVisibility(View.INVISIBLE);
        }
        // A zero amount replaces the coupon text set above with a prompt based on the product's
        // redeem base.
        if (buyAmount == 0) {
            mCouponText.setText(getString(R.string.buy_product_coupon_money, ProductAmountUtils.getAmountUnitStrings(product.getRedeemBase() + "")));
        }
    }

    public void submitBuy() {
        // No validation happens here. The method relies on the buy button being enabled only after
        // updateAmount approved the amount and a password exists.
        Map<String, String> params = new HashMap<String, String>();
        params.put("productId", product.getProductId().toString());
        params.put("amount", String.valueOf(buyAmount));
        params.put("redemptionType", String.valueOf(redemptionType));
        if (selectedCashCoupon != null) {
            params.put("couponId", selectedCashCoupon.getId());
        }
        params.put("password", password);
        params.put("pwRandom", randomNumber);
        params.put("pwRandomNo", randomNo);
        // The random factor is single-use. Clearing it makes the next password tap fetch a new one
        // through requestRandomKey, while randomNo and password stay until the response.
        randomNumber = "";
        showProgressDialog();
        mHttpService.minshengDhbBuy(params, "buy_dhb_prdouct",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response)
                                && JsonResponses.hasData(response)) {
                            JSONObject jsonObject = JsonResponses.getData(response);
                            // A missing status defaults to 1, so only an explicit 0 counts as a
                            // completed purchase, and then the detail screen replaces this one.
                            int buyStatus = jsonObject.optInt("status", 1);
                            if (buyStatus == 0) {
                                Investment investment = new Investment();
                                JSONObject investmentJson = jsonObject.optJSONObject("investment");
                                investment.initFromJson(investmentJson);
                                Intent intent = new Intent(mContext, AppIntmentDatilActivity.class);
                                intent.putExtra("investment", investment);
                                intent.putExtra("buy_product", true);
                                startActivity(intent);
                                finish();
                            } else {
                                // Every failure path clears the password, which disables buying
                                // until a new password is entered.
                                resetPassword();
                                String statusMsg = jsonObject.optString("statusMsg");
                                if (statusMsg != null && !statusMsg.isEmpty()) {
                                    ToastUtil.showToast(mContext, statusMsg, Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            String errorMsg = JsonResponses.getMessage(response);
                            if (errorMsg != null && !errorMsg.isEmpty()) {
                                ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_SHORT);
                            }
                            resetPassword();
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        // The error-args path also resets the password and closes the dialog, as
                        // onError does, and returns no message arguments.
                        resetPassword();
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        resetPassword();
                        closeProgressDialog();
                        Controller.showNetworkError(mContext, error);
                    }
                });
    }

    /**
     * Restores the prompt and its hint colour, empties password and disables buying; randomNumber
     * and randomNo are left as they are.
     */
    private void resetPassword() {
        mAccountPwd.setText("请输入电子银行交易密码");
        mAccountPwd.setTextColor(getResources().getColor(R.color.common_text_color8));
        password = "";
        mBuyButton.setEnabled(false);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void requestPassword(final boolean keyboardError) {
        hideKeyboard();
        // The keyboard cannot be configured without a random factor. The first attempt fetches
        // one, and that fetch calls back with keyboardError true. If the factor is still empty on
        // that second call, a toast is shown instead of fetching again, so the two methods cannot
        // loop.
        if (randomNumber.isEmpty()) {
            if (keyboardError) {
                ToastUtil.showToast(mContext, "初始化键盘失败", Toast.LENGTH_SHORT);
            } else {
                requestRandomKey(true);
            }
        } else {
            // The keyboard configuration holds the field id, the random factor, and a fixed length
            // of exactly six characters.
            JSONObject parJsonObject = new JSONObject();
            try {
                parJsonObject.put("id", "pwd");
                parJsonObject.put("randomNumber", randomNumber);
                parJsonObject.put("max", "6");//密码字符最大长度
                parJsonObject.put("min", "6");//密码字符最小长度
            } catch (JSONException je) {
                je.printStackTrace();
            }

            passwordKeyboard.show(parJsonObject.toString(), 1, keyboardView, new PasswordKeyboard.KeyboardCallback() {
                @Override
                public void onSuccess(String r) {
                    // The keyboard's output is stored as password and the amount is re-validated
                    // with toasts, keeping the current coupon, so the buy button can turn on.
                    password = r;
                    mAccountPwd.setText("******");
                    mAccountPwd.setTextColor(getResources().getColor(R.color.common_text_color5));
                    updateAmount(buyAmount, true, selectedCashCoupon);
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the password is cleared and buying is disabled before the toast.
                    resetPassword();
                    ToastUtil.showToast(mContext, "密码加密失败" + msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void requestRandomKey(final boolean request) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");//1 是获取随机因子
        mHttpService.getRandomMinshengCodes(params, "get_random", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                // Both values are kept: random configures the keyboard and becomes pwRandom, and
                // randomNo becomes pwRandomNo. Only a non-empty random continues to the keyboard,
                // and only when request is true.
                if (JsonResponses.hasData(response)
                        && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    JSONObject resultObj = JsonResponses.getData(response);
                    randomNumber = resultObj.optString("random");
                    randomNo = resultObj.optString("randomNo");
                    if (!randomNumber.isEmpty()) {
                        if (request) {
                            requestPassword(true);
                        }
                    } else {
                        ToastUtil.showToast(mContext, "键盘初始化失败", Toast.LENGTH_SHORT);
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

    private void showRechargeBankDialog() {
        CmbcNoSupportDialog dialog = new CmbcNoSupportDialog(mContext, accountInfo);
        dialog.show();
    }

    private void loadAccountInfo() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("bankId", String.valueOf(8));
        mHttpService.getAccount(params, "get_account_cmbc", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                Log.i("Test", "onRequestSuccess");
                if (JsonResponses.isSuccess(response)
                        && JsonResponses.hasData(response)) {
                    // optInt returns 0 for a missing status, so a data object without a status is
                    // treated as a loaded account.
                    int status = JsonResponses.getData(response).optInt("status");
                    if (status == 0) {
                        // A new AccountInfo is built and then stored through the outer this,
                        // because this local has the same name as the field and hides it.
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.initByJson(JsonResponses.getData(response).optJSONObject(
                                "accountInfo"));
                        BuyCmbcDhbProductActivity.this.accountInfo = accountInfo;
                        showAccountInfo();
                    }
                } else {
                    String error = JsonResponses.getMessage(response);
                    if (error != null && !error.isEmpty()) {
                        ToastUtil.showToast(mContext, error, Toast.LENGTH_SHORT);
                    }
                }
                // Reported on every path, including a non-zero status, so the progress count still
                // advances.
                onRequestFinished();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                onRequestFinished();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                Controller.showNetworkError(mContext, error);
                onRequestFinished();
            }
        });
    }

    private void loadCashCoupons() {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        mHttpService.getAllCashCoupons(params, "get_cash_coupon", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.hasData(response)
                        && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    JSONObject data = JsonResponses.getData(response);
                    JSONArray arrays = data.optJSONArray("coupons");
                    // The list is cleared only when data arrived, so a failed or empty response
                    // keeps the previous coupons.
                    cashCoupons.clear();
                    List<CashCoupon> coupons = CashCoupon.getCashCouponLsit(arrays);
                    // Only the coupons that CashCouponListUtils places under the "avaiable" key
                    // are kept.
                    Map map = CashCouponListUtils.getCashCouponAvaiable(coupons);
                    cashCoupons.addAll((Collection) map.get("avaiable"));
                }
                // Labels are refreshed on every outcome so the coupon rows never keep the layout's
                // placeholder text.
                refreshCouponCounts();
                onRequestFinished();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                onRequestFinished();
                refreshCouponCounts();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                refreshCouponCounts();
                onRequestFinished();
            }
        });
    }

    private void loadCouponCount() {
        // This call does not open the progress dialog itself, but it still counts as one of the
        // four reports.
        HashMap<String, String> params = new HashMap<>();
        mHttpService.getCouponCount(params, "get_coupon_count",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        // count and url are read from the top level of the response, not from its
                        // data object. Missing keys give 0 and an empty url.
                        couponCount = response.optInt("count");
                        campaignUrl = response.optString("url");
                        refreshCouponCounts();
                        onRequestFinished();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        refreshCouponCounts();
                        onRequestFinished();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        onRequestFinished();
                        refreshCouponCounts();
                        ToastUtil.showToast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * These labels are shared with updateAmount, which overwrites them with coupon price and
     * earnings, so whichever runs last decides the text.
     */
    private void refreshCouponCounts() {
        if (cashCoupons.size() > 0) {
            mCashCouponEarings.setText(cashCoupons.size() + "张");
        } else {
            mCashCouponEarings.setText("无可用红包");
        }

        if (couponCount > 0) {
            mCouponEarings.setText(couponCount + "张");
        } else {
            mCouponEarings.setText("无可用增收劵");
        }
    }

    private void checkPeriodTrade() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("productId", product.getProductId().toString());
        mHttpService.checkMinshengCurPeriodTrade(params, "check_cmbc_period_Trade", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // Only a success response that carries a result object is read.
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject object = JsonResponses.getData(response);
                    int result = object.optInt("result", 0);
                    // Result 1 takes the server's redemptionType (default 1) and shows only the
                    // matching row, with its selection icon hidden, so the type cannot be
                    // switched. Any other result leaves both rows visible and redemptionType at 0.
                    if (result == 1) {
                        periodTradeAllowed = true;
                        redemptionType = object.optInt("redemptionType", 1);
                        //修改可选展期或者不展期
                        if (redemptionType == 0) {
                            mAutomaticNextLayout.setVisibility(View.GONE);
                            mMaturityRansomLayout.setVisibility(View.VISIBLE);
                            mMaturityRansomIcon.setVisibility(View.GONE);
                        } else {
                            mAutomaticNextLayout.setVisibility(View.VISIBLE);
                            mMaturityRansomLayout.setVisibility(View.GONE);
                            mAutomaticNextIcon.setVisibility(View.GONE);
                        }


                        // mCmbcDhbMaturityLin is hidden as well whenever one row is forced.
                        mCmbcDhbMaturityLin.setVisibility(View.GONE);
                    }
                }
                onRequestFinished();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                onRequestFinished();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                onRequestFinished();
            }
        });
    }

    /**
     * The counter is checked before it is incremented, so from the starting value 1 the reports
     * see 1, 2, 3 and 4, and the dialog closes on the fourth. Every later report closes it at
     * once. synchronized makes the check and the increment one step.
     */
    private synchronized void onRequestFinished() {
        if (pendingRequests >= 4) {
            closeProgressDialog();
        }
        pendingRequests++;
    }

}
