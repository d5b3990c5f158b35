/*
 * A full-width, bottom-anchored dialog where the user types a purchase amount and sees estimated
 * bank income, platform coupon income, a chosen cash coupon and their total. The constructor sets
 * the content, finds views, sizes the window and refreshes. setCashCoupons and
 * setPlatformCouponCount replace state and refresh again. Each refresh sets row visibility from
 * the bank id and redeem base and attaches the input and button listeners. Every edit, or a done
 * action, runs updateAmountInfo, which parses and checks the amount, picks a coupon and recomputes
 * the figures. The buy button passes buyAmount to the listener only when no error message is set.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.utils.CashCouponListUtils;
import com.zenvolix.financing.client.utils.ProductAmountUtils;
import com.zenvolix.financing.client.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 试算收益对话框
 */
@SuppressWarnings("All")
public class TrialIncomeDialog extends Dialog {

    private Context context;

    private ImageView closeIcon;
    public EditText amountEdit;
    private RelativeLayout totalIncomeLayout;
    private RelativeLayout platformIncomeLayout;
    private RelativeLayout cashCouponLayout;
    private TextView totalIncomeText, bankIncomeText,bankIncomeTvText;
    private TextView platformIncomeText;
    private TextView cashCouponText;
    private TextView buyButton;

    /**
     * Set by updateAmountInfo from the typed amount, rounded to whole units by integerFormat.
     */
    private int buyAmount = 0;         // 购买的金额（元）
    /**
     * Only ever disables the buy button; updateAmountInfo also requires it before enabling.
     */
    private boolean canBuy = false;
    /**
     * Empty means the last checked amount passed; otherwise a buy click shows this text as a toast
     * instead of buying.
     */
    private String errorMessage = "";
    /**
     * True when the product's bank id is 7; recomputed on every refresh and decides whether the
     * coupon row is shown.
     */
    private boolean isSpecialBank = false;
    /**
     * Count of platform coupons; zero hides platform income and skips its calculation.
     */
    private int platformCouponCount = 0;

    private OnBuyClickListener listener;
    private FinancesProduct product;
    public List<CashCoupon> cashCoupons = new ArrayList<>();
    private CashCoupon selectedCoupon;

    private ProductCalculator calculator;
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");
    private DecimalFormat integerFormat = new DecimalFormat("#0");

    /**
     * setContentView must come before findViews so findViewById can resolve, and the calculator
     * must exist before refresh because updateViews and updateAmountInfo use it.
     */
    public TrialIncomeDialog(Context context, FinancesProduct product, boolean canBuy) {
        super(context, R.style.CommonAllCornersWhiteDialog);
        setContentView(R.layout.dialog_income_trial);
        this.context = context;
        this.canBuy = canBuy;
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        this.product = product;
        calculator = new ProductCalculator(context, this.product);
        findViews();
        setupWindow();
        refresh();
    }

    /**
     * Refresh does not rerun updateAmountInfo, so the coupon chosen for an already typed amount
     * changes only on the next edit.
     */
    public void setCashCoupons(List<CashCoupon> cashCoupons) {
        this.cashCoupons.clear();
        this.cashCoupons.addAll(cashCoupons);
        refresh();
    }

    public void setPlatformCouponCount(int count) {
        this.platformCouponCount = count;
        refresh();
    }

    public void setListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        updateViews();
    }

    private void findViews() {
        closeIcon = (ImageView) findViewById(R.id.dialog_finsh);
        amountEdit = (EditText) findViewById(R.id.product_start_money);
        totalIncomeLayout = (RelativeLayout) findViewById(R.id.rate_total_income);
        platformIncomeLayout = (RelativeLayout) findViewById(R.id.rate_platform_income);
        cashCouponLayout = (RelativeLayout) findViewById(R.id.cash_couponlayout);
        cashCouponText = (TextView) findViewById(R.id.cash_coupon);
        totalIncomeText = (TextView) findViewById(R.id.total_income);
        bankIncomeText = (TextView) findViewById(R.id.bank_income);
        bankIncomeTvText = (TextView) findViewById(R.id.bank_income_tv);
        platformIncomeText = (TextView) findViewById(R.id.platform_income);
        buyButton = (TextView) findViewById(R.id.amount_buy);
    }

    private void updateViews() {
        // The null check comes first because the id is unboxed for the comparison with 7.
        if (product.getBankId() != null && product.getBankId() == 7) {
            isSpecialBank = true;
        } else {
            isSpecialBank = false;
        }
        // A positive redeem base shows both the total and platform rows. Otherwise the platform
        // row is hidden, and the total row is shown only for bank 7; for other banks the bank
        // income texts are turned red.
        if (product.getRedeemBase() > 0)

        {
            totalIncomeLayout.setVisibility(View.VISIBLE);
            platformIncomeLayout.setVisibility(View.VISIBLE);
        } else

        {
            platformIncomeLayout.setVisibility(View.GONE);
            if (isSpecialBank) {
                totalIncomeLayout.setVisibility(View.VISIBLE);   // 显示
            } else {

                totalIncomeLayout.setVisibility(View.GONE);     // 隐藏预期总收益
                // 标红银行收益
                bankIncomeText.setTextColor(context.getResources().getColor(R.color.common_red));
                bankIncomeTvText.setTextColor(context.getResources().getColor(R.color.common_red));

            }
        }
        if (isSpecialBank) {

            cashCouponLayout.setVisibility(View.VISIBLE);    // 显示红包

            // The coupon count text is set only while no amount is held; after that,
            // updateAmountInfo owns this text.
            if (buyAmount == 0) {
                String cashCouponTempText = "";
                if (this. cashCoupons.size() > 0) {
                    cashCouponTempText = this.cashCoupons.size() + "个";
                } else {
                    cashCouponTempText = "无可用的红包";
                }
                cashCouponText.setText(cashCouponTempText);
            }
        } else {
            cashCouponLayout.setVisibility(View.GONE);
        }
        if (platformCouponCount > 0) {
            platformIncomeText.setText(platformCouponCount + "张");
        } else {
            platformIncomeText.setText("无可用增收劵");
        }
        // Nothing in this method enables the button again.
        if (!canBuy) {
            buyButton.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            buyButton.setEnabled(false);
        }

        // The hint combines the start amount with its unit and the purchase step in yuan.
        amountEdit.setHint(context.getString(R.string.buy_product_start_money, ProductAmountUtils.getAmountUnitStrings(product.getStartMoney()), product.getIncreaseAmount() + "元"));

        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and unspecified actions both count as confirmation: the keyboard is hidden
                // and everything recomputed. Shift-pressed key events are consumed without action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(amountEdit.getApplicationWindowToken(), 0); //隐藏键盘
                    }

                    updateAmountInfo(true);

                    return true;
                } else if (event != null && event.isShiftPressed()) {
                    return true;
                }

                return false;
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Recalculates on every change, including partial input.
                updateAmountInfo(false);

            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying depends only on the last check; the dialog closes before the listener
                // gets buyAmount.
                if (errorMessage.isEmpty()) {
                    if (isShowing()) {
                        dismiss();
                    }
                    if (listener != null) {
                        listener.onBuyClick(buyAmount);
                    }
                } else {
                    ToastUtil.showToast(context, errorMessage, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // 更新输出框数据
    private void updateAmountInfo(boolean updateAll) {
        // Disables the button first, so an early return or a failed check leaves it disabled; it
        // is enabled again at the end only when buying is allowed and the amount is positive.
        buyButton.setTextColor(context.getResources().getColor(R.color.common_text_color8));
        buyButton.setEnabled(false);

        if (product == null || amountEdit == null || calculator == null) {
            return;
        }
        double startMoney = 0, investAmount = 0, increaseAmount = 0;
        try {


            String startMoneyString = product.getStartMoney();
            String investAmountString = amountEdit.getText().toString().trim();
            String increaseAmountString = product.getIncreaseAmount();
            investAmount = Double.parseDouble(investAmountString);
            // The start money string is scaled by 10000, e.g. "1" gives 10000, while the step is
            // used as it is.
            startMoney = (Double.parseDouble(startMoneyString)) * 10000;
            increaseAmount = Double.parseDouble(increaseAmountString);
            // "#0" rounds half-even to a whole number, so 1000.5 becomes 1000 and 1001.5 becomes
            // 1002.
            buyAmount = Integer.parseInt(integerFormat.format(investAmount));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // With start 10000 and step 1000: 12500 leaves 500 and gets the step message, 9000 gets
        // the start message, and 10000 or 12000 pass.
        if (investAmount > startMoney &&
                (investAmount - startMoney) % increaseAmount != 0) {

            errorMessage = "购买金额递增单位为" + integerFormat.format(increaseAmount) + "元";
        } else if (investAmount < startMoney) {

            errorMessage = "起购金额为" + integerFormat.format(startMoney) + "元";
        } else {

            errorMessage = "";
        }
        // Picks a coupon for the whole-yuan amount through CashCouponListUtils; zero selects none.
        if (buyAmount != 0) {
            selectedCoupon = CashCouponListUtils.getMaximumCashCoupons(cashCoupons, buyAmount);
        } else {
            selectedCoupon = null;
        }

        // Bank income comes back from the calculator as a formatted string and is parsed back into
        // a number.
        double bankRate = Double.parseDouble(calculator.formatExpectedIncome(investAmount, product.getInvestGap()));

        double platformRate = 0;
        if (platformCouponCount > 0) {
            platformRate = calculator.calcEarnings(investAmount, platformCouponCount);
        }

        double cashRate = 0;
        if (selectedCoupon != null) {
            cashRate = selectedCoupon.getPrice();
            cashCouponText.setText(selectedCoupon.getPrice() + "元");
        }

        bankIncomeText.setText(moneyFormat.format(bankRate));
        platformIncomeText.setText(moneyFormat.format(platformRate));
        // Total is the coupon price plus bank and platform income, e.g. 10 + 35.20 + 4.80 shows
        // 50.00.
        totalIncomeText.setText(moneyFormat.format(cashRate + (bankRate + platformRate)));
        double redeemUnits = calculator.getRedeemUnits(investAmount);
        // Redeemable units are capped at the coupon count, e.g. 5 units with 3 coupons shows 3.
        // The text set here replaces the plain platform income set just before.
        if (redeemUnits > platformCouponCount) {
            redeemUnits = platformCouponCount;
        }
        if (redeemUnits > 0) {
            platformIncomeText.setText(context.getString(R.string.coupon_income, integerFormat.format(redeemUnits), moneyFormat.format(platformRate)));
        } else {
            platformIncomeText.setText("无可用增收劵");
        }
        if (canBuy && investAmount > 0) {
            buyButton.setTextColor(context.getResources().getColor(R.color.color_009df9));
            buyButton.setEnabled(true);
        }
        // With no amount or no matching coupon, the row falls back to the coupon count; otherwise
        // it keeps the price set earlier.
        if (cashCouponLayout.getVisibility() == View.VISIBLE) {     // 红包布局显示时更新红包文字
            if (buyAmount == 0 || selectedCoupon == null) {
                String cashCouponTempText = "";
                if (this.cashCoupons.size() > 0) {
                    cashCouponTempText = this.cashCoupons.size() + "个";
                } else {
                    cashCouponTempText = "无可用的红包";
                }
                cashCouponText.setText(cashCouponTempText);
            }
        }
    }


    public interface OnBuyClickListener {
        void onBuyClick(int amout);
    }

    /**
     * 设置窗口属性
     */
    private void setupWindow() {
        // Stretches the window to the full display width and anchors it to the bottom edge.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }


}
