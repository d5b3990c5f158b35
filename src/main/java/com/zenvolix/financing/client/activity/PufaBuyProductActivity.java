/*
 * Runs the purchase screen for one financial product. It validates the amount the user types,
 * previews bank, booster-coupon and cash-coupon earnings, checks the account balance and starts
 * the purchase in a web page. initProductView reads the product and any preloaded coupon data from
 * the intent, then starts up to three loads (cash coupons, coupon count, account info) that share
 * the completedRequests counter, which closes the progress dialog once it passes two. Every change
 * of amount or chosen coupon goes through updateIncome, which stores buyAmount and amountValid and
 * then calls updateBuyState to set the recharge prompt and the buy button. Category 0 products buy
 * through the finance endpoint and others through buyProduct, and both end in openBuyUrl.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.product.Protocols;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.CashCouponListUtils;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.client.utils.ToastUtil;

import java.io.Serializable;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 浦发理财产品购买页
 * 1.展示收益信息
 * 2.确定交易信息
 * 3.银行账户充值入口
 */

public class PufaBuyProductActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Package-private so the binder can assign these fields directly. They stay null until
     * onCreate binds them.
     */
    @Bind(R.id.product_rate)
    TextView mProductRate;
    @Bind(R.id.product_start_money)
    EditText mProductAmount;
    @Bind(R.id.account_balance)
    TextView mAccountBalance;
    @Bind(R.id.immediate_recharge)
    TextView mImmediateRecharge;
    @Bind(R.id.total_income)
    TextView mTotalIncom;
    @Bind(R.id.bank_income_tv)
    TextView mBankIncomeTv;
    @Bind(R.id.bank_income)
    TextView mBankIncome;
    @Bind(R.id.coupon_number)
    TextView mCounponNumber;
    @Bind(R.id.coupon_menoy)
    TextView mCounponMenoy;
    @Bind(R.id.buy_button)
    Button mBuyButton;
    @Bind(R.id.balance_recharge)
    TextView mBalanceRecharge;
    @Bind(R.id.coupon_layout)
    LinearLayout mCounponLayout;
    @Bind(R.id.rate_total_income)
    RelativeLayout mRateTatalIncome;
    @Bind(R.id.commonbar)
    CommonTitleBar mCommoTiltle;
    @Bind(R.id.earn_coupon)
    TextView mEarnCounpon;
    @Bind(R.id.coupon_menoy_layout)
    LinearLayout mCouponMenoyLayout;
    @Bind(R.id.cash_coupon_layout)
    RelativeLayout mCashCouponLayout;
    @Bind(R.id.cash_coupon)
    TextView cash_coupon;
    @Bind(R.id.queding_xiyi)
    TextView mQueDingXiyi;
    @Bind(R.id.product_name)
    TextView mProductName;
    @Bind(R.id.product_estab_date)
    TextView mProductEstabDate;
    @Bind(R.id.estab_layout)
    LinearLayout mEstabLayout;

    /**
     * Built once the product is known. It supplies expected income, booster earnings, redeem units
     * and the invest-gap text.
     */
    ProductCalculator calculator;
    /**
     * Taken from the intent's user_id extra and sent as managerId only when it is non-empty.
     */
    private String managerId = "";

        private FinancesProduct product;
    /**
     * The amount currently entered, where 0 means none. It is set from the intent, then by
     * updateIncome, and is re-read from the text field in updateBuyState.
     */
    private double buyAmount = 0;
    /**
     * Booster coupons the user holds. The value -1, which is the intent default, means unknown and
     * forces a fetch.
     */
    private int couponCount = 0;

    /**
     * Counts finished startup loads (see onRequestFinished). It is also incremented directly when
     * a load is skipped or when its data came with the intent.
     */
    private int completedRequests = 0;
    private double accountBalance = 0;
    /**
     * Result of the last validation in updateIncome. updateBuyState enables buying only when this
     * is true.
     */
    private boolean amountValid = false;

    /**
     * Page for getting more booster coupons, opened from the earn link. Empty or null means no
     * page.
     */
    private String couponUrl = "";

    private DecimalFormat moneyFormat;
    private DecimalFormat integerFormat;

    /**
     * The cash coupon sent with the purchase. It is either chosen by the user or picked
     * automatically for the amount in updateIncome.
     */
    private CashCoupon selectedCashCoupon;
    /**
     * Holds only the coupons the utility files as available. This list is passed to the selector
     * screen.
     */
    private List<CashCoupon> cashCoupons = new ArrayList<>();

    /**
     * integerFormat drops decimals, so 12000.0 becomes 12000. moneyFormat always shows two
     * decimals, so 3.5 becomes 3.50.
     */
    public PufaBuyProductActivity( ){
        integerFormat = new DecimalFormat("#0");
        moneyFormat = new DecimalFormat("0.00");
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView, otherwise the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pufa_buy_product);

        // Must follow setContentView, since binding searches the inflated layout. initProductView
        // then writes to the bound views.
        ButterKnife.bind(this);

        initProductView();
        // initProductView calls finish() and returns early when the product lookup throws, which
        // can leave product null, so the rate line is filled only when a product was loaded.
        if( product != null )
            updateRateText();
    }

    /**
     * Reads the intent, sets the initial amount and labels, wires the listeners and starts the
     * loads.
     */
    private void initProductView(){
        String product_id = getIntent().getStringExtra("product_id");
        // A missing or non-numeric product_id throws inside this try, so the screen closes instead
        // of showing an empty product.
        try{
            product = ( FinancesProduct ) mController.queryProduct( ProductInterface.ProductType.FinancesProductType , Integer.parseInt( product_id ) );
        }  catch ( Exception exception ) {
            exception.printStackTrace();
            finish();
            return;
        }

        calculator = new ProductCalculator( mContext , product );

        product.getRedeemBase();

        // The amount extra must be an integer string. "5000" gives 5000, while null or "5000.5"
        // throws and leaves 0, which sends control down the empty-amount branch below.
        try {
            buyAmount = Integer.parseInt( getIntent().getStringExtra("amount"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Coupons handed over by the caller skip the network load and count as one finished load.
        List<CashCoupon> cashCouponList = ( List<CashCoupon> ) getIntent().getSerializableExtra("cashCoupons");
        if( cashCouponList != null ){
            completedRequests++;
            cashCoupons.addAll( cashCouponList );
        } else {
            loadCashCoupons();
        }

        couponCount = getIntent().getIntExtra( "couponNumber" , -1 );
        couponUrl = getIntent().getStringExtra( "couponUrl" );

        // Skipping loadCouponCount needs both a coupon count and a URL from the intent. If either
        // is missing, a fetch is triggered instead.
        if( (couponUrl == null || couponUrl.isEmpty()) || couponCount == -1 ){
            loadCouponCount();
        } else {
            completedRequests++;
            // With both coupon sets preloaded and an amount given, the amount is validated with
            // toasts right away. Otherwise the amount branch below and the load callbacks compute
            // the income.
            if(buyAmount != 0 && cashCouponList != null)
                refreshAmount();
        }

        mProductName.setText( product.getProductName() );
        managerId = getIntent().getStringExtra("user_id");

        // With no preset amount, the minimum and the step are shown as a hint, and buying stays
        // disabled until a valid amount is typed.
        if( buyAmount == 0 ){
            String bigAmounUnit = product.getIncreaseAmount();

            // Drops the decimal part of the step, so "1000.00" shows as "1000". A string starting
            // with "." is left as it is, because indexOf then returns 0.
            if( product.getIncreaseAmount().indexOf(".") > 0)
                bigAmounUnit = product.getIncreaseAmount().substring(0 , product.getIncreaseAmount().indexOf(".") );

            String startMoneyText = getString(R.string.buy_product_start_money,
                    ProductAmountUtils.getAmountUnitStrings( product.getStartMoney()),
                    bigAmounUnit );

            mProductAmount.setHint( startMoneyText + "元" );
            mProductAmount.clearFocus();

            mCounponMenoy.setText( getString(R.string.buy_product_coupon_money,
                    ProductAmountUtils.getAmountUnitStrings( product.getRedeemBase() + "")  ) );

            mBuyButton.setEnabled(false);
        } else {
            // The text watcher is attached later, so this setText does not trigger it.
            // updateIncome is called directly with check=true so that an invalid preset amount
            // shows its toast.
            mProductAmount.setText( integerFormat.format( buyAmount ) );

            updateIncome( buyAmount , true , null );
        }

        // Placeholder labels shown until income is computed. updateIncome later overwrites the
        // booster label with earnings.
        updateCouponText();
        mCommoTiltle.hideRightButton();
        mCommoTiltle.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the progress dialog and fetches the balance that the buy button depends on.
        loadAccountInfo();

        mBuyButton.setOnClickListener(this);
        mCashCouponLayout.setOnClickListener(this);
        mImmediateRecharge.setOnClickListener(this);
        mBalanceRecharge.setOnClickListener(this);
        mEarnCounpon.setOnClickListener(this);

        mProductAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A Done or unspecified keyboard action runs a full validation with toasts. Text
                // that does not parse leaves the previous state unchanged.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    InputMethodManager imm = ( InputMethodManager ) PufaBuyProductActivity.this.mContext.getSystemService( Context.INPUT_METHOD_SERVICE );
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow( PufaBuyProductActivity.this.mProductAmount.getApplicationWindowToken(), 0 );

                    String moneyText = PufaBuyProductActivity.this.mProductAmount.getText().toString().trim();

                    try {
                        PufaBuyProductActivity.this.updateIncome( Double.parseDouble( moneyText ) , true ,null );
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // Consumes the action so the default editor handling does not also run.
                    return true;
                }
                // An action sent without a key event counts as no shift press.
                return event != null && event.isShiftPressed();
            }
        });

        mProductAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s , int start , int count , int after ){

            }

            @Override
            public void onTextChanged( CharSequence s , int start , int before , int count ){

            }

            @Override
            public void afterTextChanged( Editable s ){
                // This runs on every keystroke with check=false, so partial input never shows
                // toasts. Text that does not parse, such as an empty field, counts as 0.
                String moneyText = PufaBuyProductActivity.this.mProductAmount.getText().toString().trim();

                try {
                    PufaBuyProductActivity.this.updateIncome( Double.parseDouble( moneyText ) , false , null );
                } catch (Exception exception) {
                    exception.printStackTrace();
                    PufaBuyProductActivity.this.updateIncome( 0 , false , null );
                }
            }
        });

        setupProtocols();
    }

    /**
     * Builds the agreement sentence: a fixed prefix followed by each usable protocol name, with
     * each name made clickable.
     */
    private void setupProtocols(){
        List<Protocols> protocolList = product.getProtocolsList();

        StringBuffer stringBuffer = new StringBuffer("我已阅读并同意本产品相关协议：");
        // Pass one builds the text. Pass two must apply the same filter so that the span offsets
        // line up with the names appended here.
        for(int index = 0; index < protocolList.size(); index++){
            Protocols protocols = protocolList.get(index);
            if ((protocols != null) && (!protocols.getName().isEmpty()) && (!protocols.getDoc().isEmpty())) {
            stringBuffer.append(protocols.getName());
            }
        }


        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuffer.toString());

        // The prefix is 15 characters long. With two usable names of 4 and 6 characters, the spans
        // cover 15–19 and 19–25.
        int spanStart = "我已阅读并同意本产品相关协议：".length();// 分割前的字符串长度
        for(int index = 0; index < protocolList.size(); index++){
            final Protocols protocols = protocolList.get(index);
            if ((protocols != null) && (!protocols.getName().isEmpty()) && (!protocols.getDoc().isEmpty())) {
                String protocolName = protocols.getName();
                final String protocolUrl = protocols.getDoc();

                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick( View v ) {
                        // Opens the protocol document, titled with the protocol's name.
                        ProductController.openProductUrl( mContext , protocols.getName() , protocolUrl );
                    }

                    @Override
                    public void updateDrawState( TextPaint ds ) {
                        // Replaces the default link styling with a fixed color. Because super is
                        // not called, no underline is drawn.
                        ds.setColor( PufaBuyProductActivity.this.mContext.getResources().getColor( R.color.color_1e91eb ) );
                    }
                }, spanStart , protocolName.length() + spanStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                spanStart += protocolName.length();
            }
        }

        // Spans only receive taps when the TextView uses LinkMovementMethod.
        mQueDingXiyi.setMovementMethod( LinkMovementMethod.getInstance() );
        mQueDingXiyi.setText(spannableStringBuilder);

        // Visibility depends on the raw list size, not on how many names passed the filter.
        if(protocolList.size() > 0)
            mQueDingXiyi.setVisibility(View.VISIBLE);
        else
            mQueDingXiyi.setVisibility(View.GONE);
    }

    /**
     * Writing the text fires the watcher, which validates without toasts. The explicit call that
     * follows repeats the validation with toasts.
     */
    private void refreshAmount(){
        mProductAmount.setText( integerFormat.format( buyAmount ) );
        updateIncome(buyAmount , true , null );
    }

    @Override
    public void onClick( View v ) {
        switch( v.getId() ){
            case R.id.immediate_recharge:
            case R.id.balance_recharge:
                openRecharge();
                break;
            case R.id.cash_coupon_layout:
                // Choosing a cash coupon needs an amount first, since the coupon pick depends on
                // it. With no coupons held, the tap does nothing.
                if( buyAmount > 0 ){
                    if( cashCoupons.size() > 0 ){
                        Intent intent = new Intent( mContext , SelectCashCouponActivit.class );
                        // The selector receives the list, the amount under the key "ammount" and
                        // the current coupon id. Its result arrives in onActivityResult with code
                        // 1002.
                        intent.putExtra( "cashCoupons" , ( Serializable ) cashCoupons );
                        intent.putExtra( "ammount" , buyAmount );

                        if( selectedCashCoupon != null )
                            intent.putExtra( "cashCouponId" , selectedCashCoupon.getId() );

                        PufaBuyProductActivity.this.startActivityForResult( intent , 1002 );
                    }
                } else {
                    ToastUtil.showToast( mContext , "请输入购买金额" , Toast.LENGTH_SHORT );
                }
                break;
            case R.id.earn_coupon:
                if( couponUrl != null && !couponUrl.isEmpty() ){
                    Intent intent = new Intent( mContext , CampaignActivity.class );
                    intent.putExtra( "url" , couponUrl );
                    mContext.startActivity( intent );
                }
                break;
            case R.id.buy_button:
                // Category 0 goes through the finance-buy endpoint and any other category through
                // buyProduct. Both paths end by opening a web page.
                if( product.getCategory() == 0){
                    buyFinanceProduct();
                } else {
                    buyProduct();
                }
                break;
        }
    }

    /**
     * Result code 1001 makes onActivityResult reload the account, so the new balance is used.
     */
    private void openRecharge(){
        Intent intent = new Intent( mContext , AccountRechargeActivity.class );
        intent.putExtra( "account_info" , mApplication.getAccountInfo() );
        this.startActivityForResult( intent, 1001 );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // A cancelled sub-screen changes nothing here.
        if( resultCode == RESULT_OK ){
            if( requestCode == 1001 ){
                // Reloading shows the progress dialog again and increments the shared counter
                // again.
                loadAccountInfo();
            } else if( requestCode == 1002 ){
                if( data != null ){
                    CashCoupon cashCoupon = ( CashCoupon ) data.getSerializableExtra( "cash_coupon" );

                    // Passes the chosen coupon so updateIncome uses it instead of picking one. A
                    // null extra falls back to the automatic pick.
                    updateIncome( buyAmount , true ,cashCoupon );
                }
            }
        }
    }

    /**
     * Synchronized because the three load callbacks share this counter. Preloaded data starts the
     * count higher: preloaded coupons plus a preloaded coupon count give 2, and the account
     * callback then makes 3 and closes the dialog.
     */
    private synchronized void onRequestFinished(){
        completedRequests++;
        if( completedRequests > 2 )
            closeProgressDialog();
    }

    /**
     * Builds the rate line from the base rate, the optional extra yield, "%" and the invest gap in
     * days. A bank-specific string is used for bank id 7.
     */
    private void updateRateText(){
        StringBuffer rateText = new StringBuffer();
        StringBuffer investGap = new StringBuffer();

        try {
            // The rate's integer value is divided by 100, so 450 gives "4.50". Any exception here,
            // such as a null rate, falls back to "0.00".
            double rate = product.getProductExpectedRate().intValue();
            rateText.append( moneyFormat.format( rate / 100 ) );
        } catch (Exception exception){
            exception.printStackTrace();
            rateText.append("0.00");
        }

        // A missing extra yield hides both booster rows. Otherwise the extra yield is appended
        // after a plus sign, for example "4.50+1.5%".
        if( product.getExtraYield() == null || "".equals( product.getExtraYield() ) ){
            mCouponMenoyLayout.setVisibility(View.GONE);
            mCounponLayout.setVisibility(View.GONE);
        } else {
            rateText.append("+");
            rateText.append( product.getExtraYield() );

            mCouponMenoyLayout.setVisibility(View.VISIBLE);
            mCounponLayout.setVisibility(View.VISIBLE);
        }

        // Category 3 shows the date interest starts, taken from the purchase start date.
        if(product.getCategory() == 3){
            mProductEstabDate.setText(product.getPurchaseStartDate().toString("yyyy-MM-dd") + "开始计息");
            mEstabLayout.setVisibility(View.VISIBLE);
        } else {
            mEstabLayout.setVisibility(View.GONE);
        }

        rateText.append( "%" );

        // An empty gap shows a fixed "not fixed" label instead of a day count.
        if( StringUtils.isEmpty(calculator.getInvestGapText() ) ){
            investGap.append( "不固定" );
        }else{
            investGap.append( calculator.getInvestGapText() + "天" );
        }

        // getBankId() returns a boxed value, so the null check comes first to avoid unboxing a
        // null.
        if( product.getBankId() != null && product.getBankId() == 7 ){
            mProductRate.setText( getString( R.string.buy_product_rate_pufa , rateText.toString() , investGap ) );
        } else {
            mProductRate.setText( getString( R.string.buy_product_rate , rateText.toString() , investGap ) );
        }
    }

    /**
     * Validates the amount, sums the income parts, stores the amount and its validity, then
     * refreshes the buy state and the coupon labels. check=true shows toasts for rule failures,
     * while false validates silently. A non-null cashCoupon overrides the automatic pick.
     */
    private void updateIncome( double amount, boolean check, CashCoupon cashCoupon ){
        String startMoney = "0";
        String increase = "0";
        double minAmount = 0;
        double increaseAmount = 0;

        boolean checkOk = true;


        try {
            startMoney = product.getStartMoney();
            increase = product.getIncreaseAmount();
            // Start money is given in units of ten thousand, so "1" gives a minimum of 10000.
            // Values that fail to parse stay 0, and a step of 0 turns off the step check.
            minAmount = Double.parseDouble( startMoney ) * 10000;
            increaseAmount = Double.parseDouble( increase );
        }
        catch ( Exception exception ) {
            exception.printStackTrace();
        }


        // The checks run in this order: available quota (category 1 only), then non-positive
        // amounts, then the step above the minimum, then amounts below the minimum. An amount
        // equal to the minimum passes. With a minimum of 10000 and a step of 1000, 12500 fails
        // (2500 % 1000 = 500), 13000 passes and 9000 fails.
        if(  product.getCategory() == 1 && amount > product.getAmountBal()){
            if( check ){
                Toast.makeText( mContext , "该产品可售额度只有" + product.getAmountBal() + "元" , Toast.LENGTH_LONG ).show();
            }
            checkOk = false;
        } else if( amount <= 0 ){
            // Non-positive input is treated as 0, so both the stored amount and the income show
            // zero.
            amount = 0;
            checkOk = false;
        } else if( amount > minAmount ){
            if( (increaseAmount > 0 ) && (amount - minAmount) % increaseAmount != 0 ){
                if(check) {
                    Toast.makeText(this.mContext, "购买金额递增单位为" + increaseAmount + "元", Toast.LENGTH_LONG).show();
                }
                checkOk = false;
            }
        } else if( amount < minAmount ){
            if( check ){
                Toast.makeText( this.mContext , "起购金额为" + minAmount + "元" , Toast.LENGTH_LONG ).show();
            }
            checkOk = false;
        }

        double bankIncome = 0;

        try {
            // The calculator returns a formatted string that is parsed back into a number. A parse
            // failure leaves the bank income at 0.
            bankIncome = Double.parseDouble( calculator.formatExpectedIncome(Double.valueOf( amount ) , product.getInvestGap() ) );
        } catch ( Exception exception ) {
            exception.printStackTrace();
        }

        double couponIncome = calculator.calcEarnings( amount, couponCount );

        double cashCouponIncome = 0;
        if( cashCoupon == null ){
            // With no coupon passed in, the utility picks one for this amount. A null pick leaves
            // the coupon label as it was.
            selectedCashCoupon = CashCouponListUtils.getMaximumCashCoupons( cashCoupons , amount);
        } else {
            selectedCashCoupon = cashCoupon;
        }

        if( selectedCashCoupon != null ){
            cashCouponIncome = selectedCashCoupon.getPrice();
            cash_coupon.setText(selectedCashCoupon.getPrice() + "元");
        }

        mBankIncome.setText( moneyFormat.format( bankIncome ) + "元" );
        // The total is bank income plus booster earnings plus the cash coupon price. For example,
        // 120.5 + 10 + 20 shows 150.50元.
        mTotalIncom.setText( moneyFormat.format( bankIncome + couponIncome + cashCouponIncome ) + "元" );

        // amountValid must be set before updateBuyState runs, because updateBuyState reads it.
        amountValid = checkOk;
        buyAmount = amount;
        updateBuyState();

        // The booster units this amount could redeem are capped by the coupons held, and the earn
        // link appears when the amount could use more. df truncates, so 2.7 units shows as 2 in
        // the count label.
        double couponFloatUnit = calculator.getRedeemUnits( buyAmount );
        double couponUnit = couponFloatUnit;
        DecimalFormat df = new DecimalFormat("#0");
        df.setRoundingMode(RoundingMode.DOWN);
        if( couponFloatUnit > couponCount ){
            couponUnit = couponCount;
            mEarnCounpon.setVisibility(View.VISIBLE);
        } else
            mEarnCounpon.setVisibility(View.GONE);

        if( couponUnit > 0 )
            mCounponNumber.setText( getString( R.string.coupon_income , integerFormat.format( couponUnit ) , moneyFormat.format( couponIncome ) ) );
        else
            mCounponNumber.setText( "无可用增收劵" );

        mCounponMenoy.setText( mContext.getString( R.string.coupon_number_no, String.valueOf( couponCount ) , df.format(couponFloatUnit) ) );

        // Sets the button state again from the validated amount against the balance, after
        // updateBuyState has already set it.
        if(  buyAmount > accountBalance || ! checkOk )
            mBuyButton.setEnabled(false);
        else
            mBuyButton.setEnabled(true);

        // With no amount, the coupon label goes back to the hint that shows the redeem base.
        if( this.buyAmount == 0 ){
            mCounponMenoy.setText( getString( R.string.buy_product_coupon_money,
                    ProductAmountUtils.getAmountUnitStrings( product.getRedeemBase() + "")  ) );
        }
    }

    /**
     * Shows how many cash coupons and boosters are held, or a "none" label. updateIncome later
     * replaces the booster label with earnings.
     */
    private void updateCouponText(){
        if(cashCoupons.size() > 0){
            cash_coupon.setText( cashCoupons.size() + "张");
        } else {
            cash_coupon.setText( "无可用红包");
        }

        if(couponCount > 0){
            mCounponNumber.setText( couponCount + "张");
        } else {
            mCounponNumber.setText( "无可用增收劵");
        }
    }

    private void loadAccountBalance() {
        AccountInfo accountInfo = this.mApplication.getAccountInfo();

        if( accountInfo != null ){

            // The balance is taken only when the account has a bank. Otherwise the previous value
            // stays, which is 0 at start.
            if(accountInfo.getBank() != null)
                this.accountBalance = accountInfo.getBalance();

            this.mAccountBalance.setText( this.moneyFormat.format( this.accountBalance ) + "" );
            // Re-evaluates the buy button against the new balance.
            this.updateBuyState();
        }
    }

    /**
     * Shows the recharge prompt when the balance is below a nonzero amount. Buying is enabled only
     * when the balance covers a nonzero amount that passed validation.
     */
    private void updateBuyState(){
        // Re-reads the field as an integer. "13000" updates buyAmount, while "" or "13000.5"
        // throws and keeps the value updateIncome stored.
        try {
            this.buyAmount = ( int ) Integer.parseInt( this.mProductAmount.getText().toString().trim() );
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if( ( this.accountBalance ) >= this.buyAmount && this.buyAmount != 0 ){
            this.mBalanceRecharge.setVisibility( View.GONE );
            this.mBuyButton.setEnabled(amountValid);
        } else {
            if( this.buyAmount != 0 )
                this.mBalanceRecharge.setVisibility( View.VISIBLE );
            else
                this.mBalanceRecharge.setVisibility( View.GONE );

            this.mBuyButton.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancels pending requests using the same tags they were sent with.
        this.mHttpService.cancelAll( "get_account" );
        this.mHttpService.cancelAll( "get_coupon_count" );
        this.mHttpService.cancelAll( "buy_product" );
        this.mHttpService.cancelAll( "get_cash_coupon" );
        this.mHttpService.cancelAll( "buy_finance_product" );
    }

    /**
     * Asks the server for a purchase page. Status 0 in the response data opens its buyUrl, and any
     * other status only closes the dialog. The redirect points at the app's own URL scheme.
     */
    private void buyFinanceProduct() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("productId", product.getProductId().toString() );
        if( managerId != null && !managerId.isEmpty() )
            params.put("managerId", managerId );
        if( selectedCashCoupon != null )
            params.put("couponId", selectedCashCoupon.getId() );
        // The amount is a double, so 13000 is sent as "13000.0".
        params.put("amount", String.valueOf(buyAmount   ));
        params.put("redirectURL", "mslcaction://buyProductResult");

        mHttpService.pufaFinanceBuy(params, "buy_finance_product", new ApiClient.ApiCallback() {

            @Override
            public void onSuccess( String tag, JSONObject response ) {
                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject orderObject = JsonResponses.getData( response );
                    int status = orderObject.optInt("status");
                    if( status == 0 ){
                        String buyUrl = orderObject.optString("buyUrl");
                        openBuyUrl( buyUrl , false );
                    }
                } else {
                    // A failed response shows the server's message, if it has one.
                    String message = JsonResponses.getMessage(response);
                    if(message != null && !message.isEmpty()) {
                        ToastUtil.showToast(PufaBuyProductActivity.this.mContext, message, Toast.LENGTH_SHORT);
                    }
                }
                PufaBuyProductActivity.this.closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo apiErrorInfo) {
                // An API error closes the dialog and supplies no error arguments.
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError volleyError) {
                PufaBuyProductActivity.this.closeProgressDialog();
                Controller.showNetworkError(PufaBuyProductActivity.this.mContext, volleyError);
            }
        });
    }

    /**
     * Opens the page in the in-app web view and passes needAppendix through as an extra. An empty
     * or null URL only shows a failure toast.
     */
    private void openBuyUrl( String buyUrl , boolean needAppendix ){
        if( buyUrl != null && !buyUrl.isEmpty() ){

            Intent intent = new Intent( PufaBuyProductActivity.this.mContext , PufaWebViewActivity.class );
            intent.putExtra( "url" , buyUrl );
            intent.putExtra( "needAppendix" , needAppendix );
            startActivity( intent );
        } else {
            ToastUtil.showToast( mContext , "购买失败" , Toast.LENGTH_SHORT );
        }
    }

    /**
     * Unlike the finance path, buyUrl and orderNo are read from the top level of the response.
     */
    private void buyProduct() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("productId", product.getProductId().toString() );
        if( managerId != null && !managerId.isEmpty() )
            params.put("managerId", managerId );
        if( selectedCashCoupon != null )
            params.put("couponId", selectedCashCoupon.getId() );
        params.put("amount", String.valueOf(buyAmount));

        mHttpService.buyProduct(params , "buy_product" , new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                if( response != null ){
                    String buyUrl = response.optString( "buyUrl" );
                    String orderNo = response.optString( "orderNo" );

                    if( buyUrl != null && !buyUrl.isEmpty() ){
                        StringBuffer stringBuffer = new StringBuffer( buyUrl );
                        // The return address carries the order number and is URL-encoded so that
                        // it stays a single query value.
                        String path = URLEncoder.encode( "mslcaction://buyProductResult?orderNo=" + orderNo );

                        // Picks the separator: a URL that already contains "?" gets
                        // "&redirectURL=", and any other URL gets "?redirectURL=".
                        if( stringBuffer.indexOf("?") >= 0 ){
                            stringBuffer.append("&redirectURL=");
                            stringBuffer.append(path);
                        } else {
                            stringBuffer.append("?redirectURL=");
                            stringBuffer.append( path );
                        }

                        openBuyUrl( stringBuffer.toString() , true );
                    } else {
                        ToastUtil.showToast( mContext , "购买失败" , Toast.LENGTH_SHORT );
                    }
                } else {
                    ToastUtil.showToast( mContext , "购买失败" , Toast.LENGTH_SHORT );
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                ToastUtil.showToast( mContext , error.getMessage() , Toast.LENGTH_SHORT );
            }
        });
    }

    /**
     * Shows the progress dialog, then fetches all cash coupons and keeps only the available ones.
     */
    private void loadCashCoupons(){
        showProgressDialog();

        HashMap<String,String> params = new HashMap<String,String>();
        // When logged out, no request is sent and the load is counted as finished at once.
        if( mApplication.isLoggedIn() ){
            mHttpService.getAllCashCoupons(params, "get_cash_coupon", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess( String tag, JSONObject response ) {
                    // The list is replaced only on a success that carries data. It then keeps only
                    // the coupons the utility files under the "avaiable" key.
                    if (JsonResponses.isSuccess(response) && JsonResponses.getData( response ) != null && !JsonResponses.getData( response ).equals("")) {
                        JSONArray cashCouponArray = JsonResponses.getData( response ).optJSONArray( "coupons" );

                        PufaBuyProductActivity.this.cashCoupons.clear();
                        List<CashCoupon> couponList = CashCoupon.getCashCouponLsit(cashCouponArray);
                        PufaBuyProductActivity.this.cashCoupons.addAll( CashCouponListUtils.getCashCouponAvaiable(couponList).get("avaiable") );
                    }

                    // Runs after every success, even an empty one, so the label and the counter
                    // always advance.
                    PufaBuyProductActivity.this.updateCouponText();
                    PufaBuyProductActivity.this.onRequestFinished();
                }

                @Override
                public String[] getErrorArgs( String tag, ApiErrorInfo apiErrorInfo ){
                    PufaBuyProductActivity.this.onRequestFinished();
                    return new String[0];
                }

                @Override
                public void onError( String tag, VolleyError volleyError ){
                    PufaBuyProductActivity.this.onRequestFinished();
                }
            });
        } else {
            onRequestFinished();
        }
    }

    /**
     * Status 0 stores the account app-wide, and any other status stores the supported banks
     * instead.
     */
    private void loadAccountInfo() {
        showProgressDialog();

        if( mApplication.isLoggedIn() ){
            Map<String,String> params = new HashMap<>();
            params.put("bankId", String.valueOf( product.getBankId() ) );
            mHttpService.getAccount( params, "get_account", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess( String tag, JSONObject response ) {
                    if (JsonResponses.isSuccess(response) && JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("") ) {
                        if( JsonResponses.getData(response).optInt("status") == 0 ){
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.initByJson( JsonResponses.getData( response ).optJSONObject( "accountInfo" ) );
                            mApplication.setAccountInfo( accountInfo );
                        } else {
                            List<Bank> bankList = Bank.initByJsonList( JsonResponses.getData(response).optJSONArray("supportBanks") );
                            mApplication.setSupportBanks( bankList );
                        }
                    }
                    // The balance refresh runs after either branch. When no account was stored,
                    // the balance stays as it was.
                    PufaBuyProductActivity.this.loadAccountBalance();
                    PufaBuyProductActivity.this.onRequestFinished();
                }

                @Override
                public String[] getErrorArgs( String tag, ApiErrorInfo apiErrorInfo ) {
                    // An API error counts the load as finished but does not refresh the balance.
                    PufaBuyProductActivity.this.onRequestFinished();
                    return new String[0];
                }

                @Override
                public void onError( String tag, VolleyError volleyError ) {
                    ToastUtil.showToast( mContext , volleyError.getMessage() , Toast.LENGTH_SHORT );
                    PufaBuyProductActivity.this.onRequestFinished();
                }
            });
        } else {
            onRequestFinished();
        }
    }

    /**
     * Fetches the booster coupon count and URL, then refreshes the amount or the labels on every
     * outcome.
     */
    private void loadCouponCount() {
        // No extra yield means boosters do not apply, so no request is sent. In that case the
        // counter is incremented directly rather than through onRequestFinished.
        if( product == null || product.getExtraYield() == null || product.getExtraYield().isEmpty() ){
            if(buyAmount != 0)
                refreshAmount();
            else
                updateCouponText();
            completedRequests++;
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        this.mHttpService.getCouponCount( params,"get_coupon_count" , new ApiClient.ApiCallback() {
            @Override
            public void onSuccess( String tag, JSONObject response ) {
                // The count and URL come from the top level of the response. A missing count gives
                // 0.
                couponCount = response.optInt("count");
                couponUrl = response.optString("url");

                // With an amount set, the full validation reruns with the new count. Otherwise
                // only the held-coupon labels update.
                if(buyAmount != 0)
                    refreshAmount();
                else
                    updateCouponText();

                PufaBuyProductActivity.this.onRequestFinished();
            }

            @Override
            public String[] getErrorArgs( String tag, ApiErrorInfo apiErrorInfo ) {
                if(buyAmount != 0)
                    refreshAmount();
                else
                    updateCouponText();

                PufaBuyProductActivity.this.onRequestFinished();
                return new String[0];
            }

            @Override
            public void onError( String tag, VolleyError volleyError ) {
                if(buyAmount != 0)
                    refreshAmount();
                else
                    updateCouponText();

                ToastUtil.showToast( mContext , volleyError.getMessage() , Toast.LENGTH_SHORT );
                PufaBuyProductActivity.this.onRequestFinished();
            }
        });
    }
}
