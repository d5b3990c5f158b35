/*
 * Shows the detail screen for one investment that arrives as the parcelable "investment" extra,
 * filling amounts, rates, dates, a status line and the order history from it and its product.
 * initData checks the extra, fills the amounts, starts loadInvestmentOrders and chooses a layout
 * by product category: showDhbDetails for categories 2 and 4, and showStandardDetails for the
 * rest, with a tabbed order/redemption panel added for category 3. When the server replies, the
 * callback refreshes investment from the JSON and runs the same view methods again. It then fills
 * either the plain order list or, for category 3, the tianTianOrders and redemptions lists behind
 * the tabs. Child screens opened with request codes 1001 and 1002 report back through
 * onActivityResult, which redraws or reloads.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.adapter.InvestmentAndRansomNotesAdApter;
import com.zenvolix.financing.client.bean.EarningRecord;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.TabLayout;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

/**
 * mContext, mApplication, mHttpService, showProgressDialog and closeProgressDialog are not
 * declared here, so they come from BaseFragmentActivity.
 */
public class MyInvestmentDetailActivity extends BaseFragmentActivity {
    @Bind(R.id.common_title)
    CommonTitleBar mCommonTitle;

    @Bind(R.id.investment_number)
    TextView mInvestmentNumber;

    @Bind(R.id.product_name)
    TextView mProductName;

    @Bind(R.id.earnings_number)
    TextView mEarningsNumber;

    @Bind(R.id.earnings_number_tv)
    TextView mEarningsNumberTv;

    @Bind(R.id.total_earings_number)
    TextView mTotalEarningsNumber;

    @Bind(R.id.total_earings_number_tv)
    TextView mTotalEarningsNumberTv;

    @Bind(R.id.product_duration)
    TextView mProductDuration;


    @Bind(R.id.product_duration_tv)
    TextView mProductDurationTv;

    @Bind(R.id.product_rate)
    TextView mProductRate;

    @Bind(R.id.product_start_rate)
    TextView mProductStartRate;

    @Bind(R.id.product_end_rate)
    TextView mProductEndRate;

    @Bind(R.id.product_purchase_time)
    TextView mProductPuechaseTime;

    @Bind(R.id.product_coupon_number)
    TextView mProductCouponNumber;

    @Bind(R.id.investment_order_no)
    TextView mInvestmentOrderNo;

    @Bind(R.id.coupon_layout)
    LinearLayout mCouponLayout;

    @Bind(R.id.coupon_menoy_layout)
    RelativeLayout mCouponMenoyLayout;

    @Bind(R.id.coupon_number_layout)
    RelativeLayout mCouponNumberLayout;

    @Bind(R.id.product_coupon_menoy)
    TextView mProductCouponMenoy;

    @Bind(R.id.investment_time_layout)
    LinearLayout mInvestmentTimeLayout;

    @Bind(R.id.investment_time)
    TextView mInvsetmenTime;

    @Bind(R.id.product_income_layout)
    RelativeLayout mProductIncomLayout;

    @Bind(R.id.product_income)
    TextView mProductIncome;

    @Bind(R.id.cash_coupon_layout)
    RelativeLayout mCashCouponLayout;

    @Bind(R.id.cash_coupon)
    TextView mCashCoupon;


    @Bind(R.id.change_expire_layout)
    LinearLayout mChangeExpireLayout;

    @Bind(R.id.change_expire)
    TextView mChangeExpire;

    @Bind(R.id.change_expire_mode)
    TextView mChangeExpireMode;


    @Bind(R.id.order_detail_layout)
    LinearLayout mOrderDetailLayout;

    @Bind(R.id.recycler_view)
    RecyclerView mRecycleView;

    @Bind(R.id.tiantian_order_detail_layout)
    LinearLayout mTiantianOrderLayout;

    @Bind(R.id.tiantian_order_tab)
    TabLayout mTinaTianTab;

    @Bind(R.id.tiantian_recycler_view)
    RecyclerView mTianTianRecyclerView;


    @Bind(R.id.ransom_button)
    TextView mRansomButton;

    @Bind(R.id.ransom_time)
    TextView mRansomTime;

    @Bind(R.id.ransom_button_layout)
    RelativeLayout mRansomButtonLayout;


    @Bind(R.id.msg_perform)
    TextView mMsgPerform;

    /**
     * Money format with grouping and exactly two decimals, e.g. 12345.6 becomes "12,345.60". It is
     * also reused for the expected-rate text in showStandardDetails.
     */
    DecimalFormat amountFormat = new DecimalFormat("###,##0.00");
    /**
     * No grouping and exactly four decimals, e.g. 3.25 becomes "3.2500". Used for the seven-day
     * rate and the per-unit income.
     */
    DecimalFormat rateFormat = new DecimalFormat("0.0000");

    /**
     * Taken from the intent in initData and then changed in place by initFromJson and
     * onActivityResult. Every method after initData assumes it is non-null.
     */
    private Investment investment;

    private FinancesProduct product; // 资产对应的产品

    /**
     * Built once in initData from the starting product. Reloads update investment but never
     * reassign product or this helper, so the name and date texts always come from the original
     * product object.
     */
    ProductCalculator productHelper;

    InvesmentDetailOrderAdapter orderAdapter; // 资产详情馆的订单列表适配器

    /**
     * Reused list for orders outside category 3. It is cleared and refilled on each successful
     * load and then handed to orderAdapter.
     */
    private List<Investment> orderList = new ArrayList<>();
    /**
     * Only setupTianTabs creates this adapter. It stays null for categories 2 and 4, and for other
     * non-3 categories until the first successful reload. Only the category-3 branch of the load
     * callback reads it.
     */
    private InvestmentAndRansomNotesAdApter notesAdapter;

    @Override
    protected boolean skipStatistic() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content is set. ButterKnife.bind has to come after setContentView, because
        // initData writes to the bound views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_investment_detail);
        ButterKnife.bind(this);
        initData();
    }

    /**
     * finish() alone would not stop this method, so each check also returns. This guarantees that
     * investment and product are non-null in everything that runs later.
     */
    private void initData() {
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

        // mContext comes from the base class and is used here to build the helper for the display
        // name, the gap text and the date texts.
        productHelper = new ProductCalculator(mContext, product);

        mCommonTitle.hideRightButton();
        mCommonTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCommonTitle.setTitleText("资产详情");

        // The category branch below creates orderAdapter and, for category 3, notesAdapter. The
        // load callback uses these adapters when the response carries no investment object,
        // because in that case it does not run the view methods that create new ones.
        updateAmountViews();
        loadInvestmentOrders();

        // Category 4 reuses the category 2 layout but hides the change-maturity link and uses its
        // own bottom message, which showDhbDetails also picks for category 4.
        if (product.getCategory() == 2
                || product.getCategory() == 4) {
            showDhbDetails();
            if (product.getCategory() == 4) {
                mChangeExpire.setVisibility(View.GONE);
                mMsgPerform.setText(mContext.getString(R.string.cmbc_investment_txt));
            }
        } else if (product.getCategory() == 3) {
            // Only category 3 makes the ransom button row visible. showStandardDetails then
            // decides whether the row is enabled.
            mRansomButtonLayout.setVisibility(View.VISIBLE);
            showStandardDetails();
            setupTianTabs();
        } else {
            showStandardDetails();
        }

        // Registered for every category, but for category 4 the view was hidden above.
        // showDhbDetails never changes that view's visibility, so it stays hidden across redraws.
        // Request code 1001 is handled in onActivityResult.
        mChangeExpire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UpdateDhbInvestmentActivity.class);
                intent.putExtra("investment", investment);
                startActivityForResult(intent, 1001);
            }
        });
    }

    /**
     * Invested amount is principal plus earnings: category 3 adds getRealEarning2 and the others
     * add getRealEarning, e.g. 1000 + 12.5 gives "1,012.50". A zero principal shows "0.00" even
     * when earnings are non-zero. The category is read through investment.getProduct(), which the
     * load callback refills from the product field when the JSON leaves it null. The method runs
     * again after every successful reload.
     */
    private void updateAmountViews(){
        /*投资金额*/
        if (investment.getPurchasedAmount()!=0f) {
            if (investment.getProduct().getCategory()== 3){
                mInvestmentNumber.setText(amountFormat
                        .format(investment.getPurchasedAmount()+investment.getRealEarning2()));
            }else {
                mInvestmentNumber.setText(amountFormat
                        .format(investment.getPurchasedAmount()+investment.getRealEarning()));
            }
        } else {
            mInvestmentNumber.setText("0.00");
        }


       /*昨日收益*/
        if (investment.getTodayEarning() != 0) {
            mEarningsNumber.setText(amountFormat.format(investment.getTodayEarning()));
        } else {
            mEarningsNumber.setText("0.00");
        }

        /*累计收益*/
        if (investment.getRealEarning() != 0) {
            mTotalEarningsNumber.setText(amountFormat.format(investment.getRealEarning()));
        } else {
            mTotalEarningsNumber.setText("0.00");
        }

        // The per-unit income row appears only for a positive value, e.g. 1.2345 becomes
        // "1.2345元". Zero or a negative value hides the whole row.
        if (product.getProfitPer() > 0f) {
            mProductIncome.setText(rateFormat.format(product.getProfitPer()) + "元");
            mProductIncomLayout.setVisibility(View.VISIBLE);
        } else
            mProductIncomLayout.setVisibility(View.GONE);

        /*订单号*/
        if (investment.getPropertyId() != null && !investment.getPropertyId().isEmpty()) {
            mInvestmentOrderNo.setText(investment.getPropertyId());
        } else {
            mInvestmentOrderNo.setText("暂无");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child screens change nothing here, whatever the request code.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1001){ // 修改到期处理方式
            if (data != null){
                // -1 is the default when "redemptionType" is missing, and in that case nothing is
                // updated and no result is set.
                int redemptionType = data.getIntExtra("redemptionType", -1);
                if (redemptionType != -1){
                    investment.setDhbChangeExpireMode(redemptionType);

                    String expireDate = data.getStringExtra("expireDate");
                    if (expireDate != null && !expireDate.isEmpty()){
                        // The date must match yyyy-MM-dd. If parsing throws, the exception is
                        // dropped and the previous expiry date stays, but the new mode is still
                        // applied and shown.
                        try{
                            DateTime date = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(expireDate);
                            investment.setExpireDate(date);
                        }catch (Exception e){}
                    }
                    showDhbDetails();

                    // Marks this screen's own result as OK, so whoever opened it also sees that
                    // the investment changed.
                    setResult(RESULT_OK);
                }
            }
        }else if (requestCode == 1002){ // 赎回后刷新
            // After a redemption the whole investment and order list are fetched again, instead of
            // being patched locally.
            loadInvestmentOrders();
        }
    }

    /**
     * Lays out categories 2 and 4, the only categories its callers use. It runs again after a
     * maturity change and after each reload, so it sets every view it owns on each call and
     * creates a new orderAdapter each time.
     */
    private void showDhbDetails(){
        // Category 4 gets its own bottom message and category 2 gets the other one, so initData
        // and redraws show the same text.
        mMsgPerform.setText(getString(product.getCategory() == 4
                ? R.string.cmbc_investment_txt : R.string.cmbc_investment_dhb_txt));

        /*产品周期*/
        mProductDuration.setText(product.getInvestGap().toString() + "天");
        mProductDurationTv.setText("产品周期");

        /*收益标题*/
        mEarningsNumberTv.setText("昨日收益(元)");
        mTotalEarningsNumberTv.setText("累计收益(元)");

        /*收益率*/
        try {
            // Example: a seven-day rate of "0.0325" times 100 gives 3.25, shown as "3.2500%". If
            // getting or converting the value throws, the fallback "0.0000%" is shown.
            mProductRate.setText(
                    rateFormat.format(Double.valueOf(product.getSevenDayRate()) * 100f) + "%");
        } catch (Exception e) {
            mProductRate.setText("0.0000%");
        }

        mProductName.setText(productHelper.getFullDisplayName());

        // Start and expiry dates come from investment, not product, and use the long date pattern
        // with year, month and day markers.
        mProductStartRate.setText(investment.getEstabDate().toString("yyyy年MM月dd日"));
        mProductEndRate.setText(investment.getExpireDate().toString("yyyy年MM月dd日"));

        // The purchase time string must match yyyy-MM-dd HH:mm:ss for DateParseUtil. It is then
        // shown without seconds.
        DateTime time = new DateTime(DateParseUtil.parse(investment.getPurchasedTime(), "yyyy-MM-dd HH:mm:ss"));
        mProductPuechaseTime.setText(time.toString("yyyy年MM月dd日 HH:mm"));

        // Coupons are never shown for these categories.
        mCouponLayout.setVisibility(View.GONE);

        /*订单状态*/
        mInvestmentTimeLayout.setVisibility(View.VISIBLE);
        mInvsetmenTime.setText(buildStatusText(investment));


        // The maturity-handling panel appears only for status types 0 and 1. Any other status
        // hides it.
        if (investment.getStatusType() == 0
                || investment.getStatusType() == 1) {
            mChangeExpireLayout.setVisibility(View.VISIBLE);

            if (product.getCategory() == 2) {

                // Mode 0 shows the payout text with an expected arrival time. Any other mode shows
                // the rollover text.
                if (investment.getDhbChangeExpireMode() == 0) {
                    String dueTimeText = investment.getExpireDate().toString("yyyy年MM月dd日") + "24:00";
                    // Span offsets are computed from the lengths of the literal pieces, so the
                    // three spans cover "（预期", the due time and "到账）" in turn, and the leading
                    // phrase keeps the default colour. With a 14-character prefix and a
                    // 16-character due time (11 characters from the date pattern plus "24:00"),
                    // the spans are [14,17), [17,33) and [33,36). Any change to the wording must
                    // be made both in the builder text and in every length expression.
                    SpannableStringBuilder spBuilder = new SpannableStringBuilder(
                            "到期后取出至民生银行电子账户（预期" + dueTimeText + "到账）");
                    spBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(mContext.getResources().getColor(R.color.common_text_color8));
                        }
                    }, "到期后取出至民生银行电子账户".length(), "到期后取出至民生银行电子账户（预期".length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(mContext.getResources().getColor(R.color.uni_rose));
                        }
                    }, "到期后取出至民生银行电子账户".length() + "（预期".length(),
                            "到期后取出至民生银行电子账户".length() + "（预期".length() + dueTimeText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(mContext.getResources().getColor(R.color.common_text_color8));
                        }
                    }, "到期后取出至民生银行电子账户".length() + "（预期".length() + dueTimeText.length(),
                            "到期后取出至民生银行电子账户".length() + "（预期".length() + dueTimeText.length() + "到账）".length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // LinkMovementMethod is what lets ClickableSpans receive taps. Their onClick
                    // bodies are empty, so these spans only change colour through updateDrawState.
                    mChangeExpireMode.setMovementMethod(LinkMovementMethod.getInstance());
                    mChangeExpireMode.setText(spBuilder);
                } else {
                    // The gap days come from product. The single span colours everything after
                    // "到期后自动买入下一期", which is the bracketed note.
                    String closedDateText = "（到期后本金及收益继续封闭" + product.getInvestGap().toString() + "天，收益不间断）";
                    StringBuffer sb = new StringBuffer("到期后自动买入下一期");
                    sb.append(closedDateText);

                    SpannableStringBuilder spBuilder = new SpannableStringBuilder(sb.toString());
                    spBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(mContext.getResources().getColor(R.color.common_text_color8));
                        }
                    }, "到期后自动买入下一期".length(), sb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mChangeExpireMode.setMovementMethod(LinkMovementMethod.getInstance());
                    mChangeExpireMode.setText(spBuilder);
                }
            } else {
                // Reached only for category 4. This branch uses plain ForegroundColorSpans with
                // the same offsets and no movement method. The due date comes from
                // product.getExpireDate(), not from the investment.
                if (investment.getDhbChangeExpireMode() == 0) {
                    String dueTimeText = product.getExpireDate().toString("yyyy年MM月dd日") + "24:00";
                    SpannableStringBuilder spBuilder = new SpannableStringBuilder(
                            "到期后取出至广发银行电子账户（预期" + dueTimeText + "到账）");
                    spBuilder.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color8)),
                            "到期后取出至广发银行电子账户".length(), "到期后取出至广发银行电子账户".length() + "（预期".length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spBuilder.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.uni_rose)),
                            "到期后取出至广发银行电子账户".length() + "（预期".length(),
                            "到期后取出至广发银行电子账户".length() + "（预期".length() + dueTimeText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spBuilder.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color8)),
                            "到期后取出至广发银行电子账户".length() + "（预期".length() + dueTimeText.length(),
                            "到期后取出至广发银行电子账户".length() + "（预期".length() + dueTimeText.length() + "到账）".length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mChangeExpireMode.setText(spBuilder);
                } else {
                    String closedDateText = "（到期后本金及收益继续封闭" + product.getInvestGap().toString() + "天，收益不间断）";
                    StringBuffer sb = new StringBuffer("到期后自动买入下一期");
                    sb.append(closedDateText);

                    SpannableStringBuilder spBuilder = new SpannableStringBuilder(sb.toString());
                    spBuilder.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_text_color8)),
                            "到期后自动买入下一期".length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mChangeExpireMode.setText(spBuilder);
                }
            }
        } else {
            mChangeExpireLayout.setVisibility(View.GONE);
        }

        /*订单列表*/
        LinearLayoutManager meterialLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecycleView.setLayoutManager(meterialLayoutManager);
        // The new adapter is not attached here. The load callback fills it and attaches it only
        // when the order list has at least one row.
        orderAdapter = new InvesmentDetailOrderAdapter();
    }

    /**
     * Lays out every category except 2 and 4. For category 3 it also sets up the ransom button. It
     * runs again after each successful reload and creates a new orderAdapter each time.
     */
    private void showStandardDetails(){
        /*利息收益标题*/
        mEarningsNumberTv.setText("昨日收益(元)");
        mTotalEarningsNumberTv.setText("累计收益(元)");

        mProductName.setText(productHelper.getFullDisplayName());

        /*收益率*/
        try {
            // The expected rate is treated as hundredths of a percent: 650 divided by 100 gives
            // "6.50%". intValue drops any fraction before the division. If the value is null or
            // anything throws, "0.00%" is shown.
            mProductRate.setText(amountFormat.format(Double.valueOf(product.getProductExpectedRate().intValue()) / 100f) + "%");
        } catch (Exception e) {
            mProductRate.setText("0.00%");
        }

        // An empty gap text from productHelper shows the "not fixed" wording instead of a day
        // count.
        if (StringUtils.isEmpty(productHelper.getInvestGapText())) {
            mProductDuration.setText("不固定");
        } else {
            mProductDuration.setText(productHelper.getInvestGapText() + "天");
        }

        mProductDurationTv.setText("产品周期：");

        mChangeExpireLayout.setVisibility(View.GONE);
        // The order list starts hidden. The load callback shows it again only when the server
        // returns orders for a product outside category 3.
        mOrderDetailLayout.setVisibility(View.GONE);

        mInvestmentTimeLayout.setVisibility(View.VISIBLE);
        mInvsetmenTime.setText(buildStatusText(investment));


        if (product.getCategory() == 3){
            // Category 3 starts with the ransom row disabled and greyed, showing the sell window
            // as its begin time followed by its end time. The pattern for the end time starts with
            // two spaces, which separate the two times. The switch below enables the row only for
            // status 4.
            mRansomButtonLayout.setEnabled(false);
            mRansomButton.setTextColor(mContext.getResources().getColor(R.color.common_white50));
            mRansomButton.setText("赎回日");
            mRansomTime.setVisibility(View.VISIBLE);
            mRansomTime.setText(investment.getSellBeginTime().toString("yyyy-MM-dd HH:mm")
                    + investment.getSellEndTime().toString("  yyyy-MM-dd HH:mm"));
            mProductStartRate.setText(investment.getEstabDate().toString("yyyy-MM-dd"));
            mProductEndRate.setText(investment.getExpireDate().toString("yyyy-MM-dd"));
        } else {
            // Other categories take their dates from productHelper with argument 1 instead of from
            // the investment.
            mProductStartRate.setText(productHelper.getStartDateText(1));
            mProductEndRate.setText(productHelper.getEndDateText(1));
        }

        LinearLayoutManager meterialLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecycleView.setLayoutManager(meterialLayoutManager);
        orderAdapter = new InvesmentDetailOrderAdapter();

        DateTime time = new DateTime(DateParseUtil.parse(investment.getPurchasedTime(), "yyyy-MM-dd HH:mm:ss"));
        mProductPuechaseTime.setText(time.toString("yyyy-MM-dd HH:mm"));

        /*投资期*/
        switch (investment.getStatusType()){
            case 4: // 可赎回
                mRansomButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRansomPage();
                    }
                });

                mRansomButtonLayout.setEnabled(true);
                mRansomButton.setText("赎回");
                mRansomTime.setVisibility(View.GONE);
                mRansomButton.setTextColor(mContext.getResources().getColor(R.color.common_white));
                break;
        }
    }

    /**
     * Builds the status sentence from the status type and the category. Combinations not listed
     * here, such as status 3, status 1 for categories 0 and 4, or status 4 outside category 3,
     * return an empty string. Remaining days are DateParseUtil.daysBetween from the time given by
     * mApplication.getElapsedTime() to the relevant end date. Both callers pass the investment
     * field, so the parameter and this.investment are the same object.
     */
    private String buildStatusText(Investment investment){
        String timeStr = "";
        switch (investment.getStatusType()) {
            case 0:
                // In status 0, categories 0 and 1 take the start date from the product's earning
                // start date. Every other category uses the investment's establishment date and
                // adds the no-early-redemption note.
                if (investment.getProduct().getCategory() == 1 ||
                        investment.getProduct().getCategory() == 0) {
                    timeStr = "将于" + investment.getProduct().getEarningStartDate()
                            .toString("yyyy年MM月dd日") + "开始计息";
                } else {
                    timeStr = "将于" + investment.getEstabDate().toString("yyyy年MM月dd日")
                            + "开始计息，计息中不可提前赎回";
                }
                break;
            case 1:
                if (investment.getProduct().getCategory() == 1) {
                    Date today = new Date(mApplication.getElapsedTime());
                    // The end date comes from the product field, while the repay date in the
                    // sentence comes from investment.getProduct(). After a reload these can be
                    // different objects.
                    int days = DateParseUtil.daysBetween(today, product.getEarningEndDate().toDate());
                    timeStr = "剩余" + days + "天，最迟将于" + investment.getProduct().getRepayLastDate()
                            + "取出至浦发电子账户";
                } else if (investment.getProduct().getCategory() == 2) {
                    Date today = new Date(mApplication.getElapsedTime());
                    int remainDays = DateParseUtil.daysBetween(today, this.investment.getExpireDate().toDate());
                    String selMsgText = "到期后" + (investment.getDhbChangeExpireMode() == 0 ? "取出至民生电子账户" : "自动滚入下一期");
                    timeStr = "剩余" + remainDays + "天，" + selMsgText;
                } else if (investment.getProduct().getCategory() == 3) {
                    timeStr = "剩余" + DateParseUtil.daysBetween(new Date(mApplication.getElapsedTime()),this.investment.getExpireDate().toDate()) + "天，到期后可取出至浦发电子账户或自动滚入下一期";
                }
                break;
            case 2:
                if (investment.getProduct().getCategory() == 1) {
                    timeStr = "已到期，最迟将于" + investment.getProduct().getRepayLastDate() + "前自动回款，请注意查看账户余额";
                } else if (investment.getProduct().getCategory() == 3) {
                    timeStr = "已赎回，将自动回款，预计4个工作日内到账(节假日顺延)，如有延迟,以产品发行方（基金公司）公告为准";
                } else {
                    timeStr = "已赎回, 将自动回款, T+1日到账(节假日顺延), 请注意查看账户余额";
                }
                break;

            case 4:
                if (investment.getProduct().getCategory() == 3){
                    timeStr="可赎回，如不赎回将自动滚入下一期";
                }
                break;

        }

        return timeStr;
    }

    /**
     * 打开赎回页
     */
    private void openRansomPage() {
        // Passes the product, and the purchased amount as both the holding and the available
        // amount. Request code 1002 makes onActivityResult reload the orders when the ransom
        // screen returns OK.
        Intent intent = new Intent(mContext, ProductRansomActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("holding", investment.getPurchasedAmount());
        intent.putExtra("available", investment.getPurchasedAmount());
        startActivityForResult(intent, 1002);
    }

    /**
     * 天天财 订单详情与赎回记录
     */
    private int tabIndex = 0;
    /**
     * Creates the two tabs, attaches a new notesAdapter to a non-scrolling list, and routes tab
     * taps to selectTianTianTab. tabIndex is 0 for orders and 1 for redemptions, and it is not
     * reset here, so a rebuild after a reload keeps the last selected tab. This runs after each
     * successful reload for categories other than 2 and 4, replacing the adapter that the
     * category-3 branch then fills.
     */
    private void setupTianTabs() {
        List<String> tabs = new ArrayList<>();
        tabs.add("订单记录");
        tabs.add("赎回记录");
        mTinaTianTab.setTabList(tabs);
        mTinaTianTab.refreshTabs();

        notesAdapter = new InvestmentAndRansomNotesAdApter();
        LinearLayoutManager meterialLayoutManager =
                new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
        mTianTianRecyclerView.setLayoutManager(meterialLayoutManager);
        mTianTianRecyclerView.setAdapter(notesAdapter);

        mTinaTianTab.setOnTabClickListener(new TabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                selectTianTianTab(position);
            }
        });
    }

    private void selectTianTianTab(int position){
        // Tapping the tab that is already selected does nothing. Otherwise the height is
        // recomputed for the new list before the adapter switches its view type.
        if (position != tabIndex) {
            tabIndex = position;
            updateTianTianHeight();

            notesAdapter.setViewType(tabIndex);
        }
    }

    /**
     * The panel height is 50.5 dp plus 100 dp per order on tab 0, or 80 dp per redemption on tab
     * 1. For example, 3 orders give 350.5 dp and 2 redemptions give 210.5 dp. An empty list hides
     * the inner list and leaves only the 50.5 dp header. The cast requires the panel's parent to
     * be a LinearLayout.
     */
    private void updateTianTianHeight() {
        mTiantianOrderLayout.setVisibility(View.VISIBLE);
        if (tabIndex == 0) {
            ((LinearLayout.LayoutParams)mTiantianOrderLayout.getLayoutParams())
                    .height = SystemUtils.dipToPx(mContext, 50.5f + tianTianOrders.size() * 100f);
            if (tianTianOrders.size() > 0) {
                mTianTianRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mTianTianRecyclerView.setVisibility(View.GONE);
            }
        } else {
            ((LinearLayout.LayoutParams)mTiantianOrderLayout.getLayoutParams())
                    .height = SystemUtils.dipToPx(mContext, 50.5f + redemptions.size() * 80f);
            if (redemptions.size() > 0) {
                mTianTianRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mTianTianRecyclerView.setVisibility(View.GONE);
            }
        }
    }


    /////////////////////////////////
    ///////// 投资订单列表逻辑　/////////
    ////////////////////////////////

    @Override
    protected void onDestroy() {
        // Cancels pending requests under the same tag that loadInvestmentOrders uses, so they are
        // dropped when the screen closes.
        super.onDestroy();

        mHttpService.cancelAll("get_investment_order");
    }

    public void loadInvestmentOrders() {
        // The investment is looked up only by its property id. Every callback path below closes
        // the progress dialog opened here.
        Map<String, String> param = new HashMap<>();
        param.put("propertyId", investment.getPropertyId());

        showProgressDialog();
        mHttpService.getInvestmentInfo(param, "get_investment_order", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                // The response must report success and carry data. Otherwise the server message is
                // shown if there is one, and the views keep their current content.
                if (JsonResponses.isSuccess(json) && JsonResponses.hasData(json)) {
                    JSONObject dataObj = JsonResponses.getData(json);
                    JSONObject investObj = dataObj.optJSONObject("investment");
                    if (investObj != null && !"".equals(investObj.toString())){
                        // initFromJson overwrites the shared investment in place. If the JSON
                        // leaves its product null, the product field is put back, because
                        // updateAmountViews and buildStatusText read investment.getProduct().
                        investment.initFromJson(investObj);

                        if (investment.getProduct() == null){
                            investment.setProduct(product);
                        }

                        updateAmountViews();

                        // Unlike initData, a reload sends category 3 and all other non-2/4
                        // categories through showStandardDetails and setupTianTabs alike. The
                        // ransom row visibility that initData set for category 3 is not changed
                        // here.
                        if (product.getCategory() == 2
                                || product.getCategory() == 4) {
                            showDhbDetails();
                        } else {
                            showStandardDetails();
                            setupTianTabs();
                        }
                    }

                    // For categories other than 3, the order list height is 50 dp plus 80 dp per
                    // order, so 2 orders give 210 dp. An empty list hides the order section.
                    if (product.getCategory() != 3) {
                        orderList.clear();
                        orderList.addAll(Investment.fromJsonArray(dataObj.optJSONArray("orderList")));
                        if (orderList.size() > 0) {
                            mOrderDetailLayout.setVisibility(View.VISIBLE);
                            ((LinearLayout.LayoutParams) mOrderDetailLayout.getLayoutParams())
                                    .height = SystemUtils.dipToPx(mContext, 50 + orderList.size() * 80);
                            orderAdapter.setInvestments(orderList);
                            mRecycleView.setAdapter(orderAdapter);
                        } else {
                            mOrderDetailLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Both category-3 lists are replaced before the adapter receives them. The
                        // height is then recomputed, and the view type is set again with the
                        // current tabIndex so the list shown matches the selected tab.
                        tianTianOrders.clear();
                        tianTianOrders.addAll(Investment.fromJsonArray(dataObj.optJSONArray("orderList")));
                        redemptions.clear();
                        redemptions.addAll(EarningRecord.fromJsonArray(dataObj.optJSONArray("redemptions")));

                        notesAdapter.setInvestments(tianTianOrders);
                        notesAdapter.setRansomNotes(redemptions);

                        updateTianTianHeight();

                        notesAdapter.setViewType(tabIndex);
                    }
                } else {
                    String msg = JsonResponses.getMessage(json);
                    if (msg != null && !msg.isEmpty()) {
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }

                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                // API-level errors close the dialog, hide the order list and return no message
                // arguments. onError does the same and then reports the network error through
                // Controller.
                closeProgressDialog();
                mOrderDetailLayout.setVisibility(View.GONE);
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                mOrderDetailLayout.setVisibility(View.GONE);
                Controller.showNetworkError(mContext, error);
            }
        });
    }

    /**
     * Category-3 tab data, refilled on each successful load. Until then both lists are empty, so
     * updateTianTianHeight sizes the panel to the bare 50.5 dp header.
     */
    private List<Investment> tianTianOrders = new ArrayList<>();
    private List<EarningRecord> redemptions = new ArrayList<>();
}
