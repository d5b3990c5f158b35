/*
 * Connects the views of the buy screen's layout to the activity's fields. bind looks up each id in
 * the source object, casts the view to the field's declared type and assigns it. unbind sets the
 * same fields back to null. ButterKnife finds this class by its name when ButterKnife.bind is
 * called on the activity. The ids and field types here must therefore match the @Bind annotations
 * in BuyCmbcDhbProductActivity and the views in the inflated layout.
 */
package com.zenvolix.financing.client.business.product;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * ConstantConditions is suppressed so static analysis does not flag the casts of lookup results. A
 * required lookup either returns a view or throws, so those results are never null.
 */
@SuppressWarnings("ConstantConditions")
public class BuyCmbcDhbProductActivity$$ViewBinder<T extends com.zenvolix.financing.client.business.product.BuyCmbcDhbProductActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps. findRequiredView throws when the id is absent from source,
     * naming the field through the quoted third argument. castView then converts the view to the
     * field's type and fails with the same description if the view is another class. Because
     * source is searched for views, bind has to run after the activity's content view is set.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; its value matters only between a lookup and the
        // assignment right after it.
        View view;
        // A missing commonbar id, or a view there that is not a CommonTitleBar, stops binding at
        // this point, so every later field stays unset.
        view = (View) finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
        target.mTitleBar = (com.zenvolix.financing.client.ui.CommonTitleBar) finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
        view = (View) finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
        target.mProductName = (android.widget.TextView) finder.castView(view, R.id.product_name, "field 'mProductName'");
        // The lookup goes by the resource id, not by the field name, so only the id has to match
        // the layout, whatever its spelling.
        view = (View) finder.findRequiredView(source, R.id.prduct_rate_income, "field 'mProductRateIncome'");
        target.mProductRateIncome = (android.widget.TextView) finder.castView(view, R.id.prduct_rate_income, "field 'mProductRateIncome'");
        view = (View) finder.findRequiredView(source, R.id.product_start_money, "field 'mProductStartMoney'");
        // This is the amount input and is cast to EditText, so the layout must put an EditText, or
        // a subclass of it, at product_start_money.
        target.mProductStartMoney = (android.widget.EditText) finder.castView(view, R.id.product_start_money, "field 'mProductStartMoney'");
        view = (View) finder.findRequiredView(source, R.id.account_no, "field 'mAccountNo'");
        target.mAccountNo = (android.widget.TextView) finder.castView(view, R.id.account_no, "field 'mAccountNo'");
        view = (View) finder.findRequiredView(source, R.id.account_blance, "field 'mAccountBlance'");
        target.mAccountBlance = (android.widget.TextView) finder.castView(view, R.id.account_blance, "field 'mAccountBlance'");
        view = (View) finder.findRequiredView(source, R.id.balance_recharge, "field 'mBalanceRecharge'");
        target.mBalanceRecharge = (android.widget.TextView) finder.castView(view, R.id.balance_recharge, "field 'mBalanceRecharge'");
        view = (View) finder.findRequiredView(source, R.id.immediate_recharge, "field 'mImmendiateRecharge'");
        target.mImmendiateRecharge = (android.widget.TextView) finder.castView(view, R.id.immediate_recharge, "field 'mImmendiateRecharge'");
        view = (View) finder.findRequiredView(source, R.id.product_limit_day, "field 'mProductLimiDay'");
        target.mProductLimiDay = (android.widget.TextView) finder.castView(view, R.id.product_limit_day, "field 'mProductLimiDay'");
        view = (View) finder.findRequiredView(source, R.id.product_limit_day_unit, "field 'mProductLimiDayUnit'");
        target.mProductLimiDayUnit = (android.widget.TextView) finder.castView(view, R.id.product_limit_day_unit, "field 'mProductLimiDayUnit'");
        view = (View) finder.findRequiredView(source, R.id.product_estab_date, "field 'mProductEstabDate'");
        target.mProductEstabDate = (android.widget.TextView) finder.castView(view, R.id.product_estab_date, "field 'mProductEstabDate'");
        view = (View) finder.findRequiredView(source, R.id.total_earings, "field 'mTotalEarings'");
        target.mTotalEarings = (android.widget.TextView) finder.castView(view, R.id.total_earings, "field 'mTotalEarings'");
        view = (View) finder.findRequiredView(source, R.id.bank_earings, "field 'mBankearings'");
        target.mBankearings = (android.widget.TextView) finder.castView(view, R.id.bank_earings, "field 'mBankearings'");
        view = (View) finder.findRequiredView(source, R.id.cash_coupon_layout, "field 'mCashCouponLayout'");
        target.mCashCouponLayout = (android.widget.RelativeLayout) finder.castView(view, R.id.cash_coupon_layout, "field 'mCashCouponLayout'");
        view = (View) finder.findRequiredView(source, R.id.cash_coupon, "field 'mCashCouponEarings'");
        target.mCashCouponEarings = (android.widget.TextView) finder.castView(view, R.id.cash_coupon, "field 'mCashCouponEarings'");
        view = (View) finder.findRequiredView(source, R.id.coupon_earings_layout, "field 'mCouponEaringsLayout'");
        target.mCouponEaringsLayout = (android.widget.RelativeLayout) finder.castView(view, R.id.coupon_earings_layout, "field 'mCouponEaringsLayout'");
        view = (View) finder.findRequiredView(source, R.id.coupon_earings, "field 'mCouponEarings'");
        target.mCouponEarings = (android.widget.TextView) finder.castView(view, R.id.coupon_earings, "field 'mCouponEarings'");
        view = (View) finder.findRequiredView(source, R.id.coupon_text, "field 'mCouponText'");
        target.mCouponText = (android.widget.TextView) finder.castView(view, R.id.coupon_text, "field 'mCouponText'");
        view = (View) finder.findRequiredView(source, R.id.earn_coupon, "field 'mEarnCoupon'");
        target.mEarnCoupon = (android.widget.TextView) finder.castView(view, R.id.earn_coupon, "field 'mEarnCoupon'");
        view = (View) finder.findRequiredView(source, R.id.cmbc_dhb_maturity, "field 'mCmbcDhbMaturity'");
        target.mCmbcDhbMaturity = (android.widget.LinearLayout) finder.castView(view, R.id.cmbc_dhb_maturity, "field 'mCmbcDhbMaturity'");
        view = (View) finder.findRequiredView(source, R.id.cmbc_dhb_maturity_lins, "field 'mCmbcDhbMaturityLins'");
        // mCmbcDhbMaturityLins and mCmbcDhbMaturityLin are declared as plain View. The found view
        // is stored without a castView step, so any view type is accepted at these two ids.
        target.mCmbcDhbMaturityLins = view;
        view = (View) finder.findRequiredView(source, R.id.cmbc_dhb_maturity_lin, "field 'mCmbcDhbMaturityLin'");
        target.mCmbcDhbMaturityLin = view;
        view = (View) finder.findRequiredView(source, R.id.automatic_next_layout, "field 'mAutomaticNextLayout'");
        target.mAutomaticNextLayout = (android.widget.LinearLayout) finder.castView(view, R.id.automatic_next_layout, "field 'mAutomaticNextLayout'");
        view = (View) finder.findRequiredView(source, R.id.automatic_next_icon, "field 'mAutomaticNextIcon'");
        target.mAutomaticNextIcon = (android.widget.ImageView) finder.castView(view, R.id.automatic_next_icon, "field 'mAutomaticNextIcon'");
        view = (View) finder.findRequiredView(source, R.id.automatic_next, "field 'mAutomaticNext'");
        target.mAutomaticNext = (android.widget.TextView) finder.castView(view, R.id.automatic_next, "field 'mAutomaticNext'");
        view = (View) finder.findRequiredView(source, R.id.maturity_ransom_layout, "field 'mMaturityRansomLayout'");
        target.mMaturityRansomLayout = (android.widget.LinearLayout) finder.castView(view, R.id.maturity_ransom_layout, "field 'mMaturityRansomLayout'");
        view = (View) finder.findRequiredView(source, R.id.maturity_ransom_icon, "field 'mMaturityRansomIcon'");
        target.mMaturityRansomIcon = (android.widget.ImageView) finder.castView(view, R.id.maturity_ransom_icon, "field 'mMaturityRansomIcon'");
        view = (View) finder.findRequiredView(source, R.id.maturity_ransom, "field 'mMaturityRansom'");
        target.mMaturityRansom = (android.widget.TextView) finder.castView(view, R.id.maturity_ransom, "field 'mMaturityRansom'");
        view = (View) finder.findRequiredView(source, R.id.queding_xiyi, "field 'mQueDingXiyi'");
        target.mQueDingXiyi = (android.widget.TextView) finder.castView(view, R.id.queding_xiyi, "field 'mQueDingXiyi'");
        view = (View) finder.findRequiredView(source, R.id.buy_button, "field 'mBuyButton'");
        target.mBuyButton = (android.widget.Button) finder.castView(view, R.id.buy_button, "field 'mBuyButton'");
        view = (View) finder.findRequiredView(source, R.id.account_pwd, "field 'mAccountPwd'");
        target.mAccountPwd = (android.widget.TextView) finder.castView(view, R.id.account_pwd, "field 'mAccountPwd'");
    }

    /**
     * Clears every field that bind sets, in the same order, so the activity holds no views after
     * unbinding. A field added to bind must also be nulled here.
     */
    @Override
    public void unbind(T target) {
        target.mTitleBar = null;
        target.mProductName = null;
        target.mProductRateIncome = null;
        target.mProductStartMoney = null;
        target.mAccountNo = null;
        target.mAccountBlance = null;
        target.mBalanceRecharge = null;
        target.mImmendiateRecharge = null;
        target.mProductLimiDay = null;
        target.mProductLimiDayUnit = null;
        target.mProductEstabDate = null;
        target.mTotalEarings = null;
        target.mBankearings = null;
        target.mCashCouponLayout = null;
        target.mCashCouponEarings = null;
        target.mCouponEaringsLayout = null;
        target.mCouponEarings = null;
        target.mCouponText = null;
        target.mEarnCoupon = null;
        target.mCmbcDhbMaturity = null;
        target.mCmbcDhbMaturityLins = null;
        target.mCmbcDhbMaturityLin = null;
        target.mAutomaticNextLayout = null;
        target.mAutomaticNextIcon = null;
        target.mAutomaticNext = null;
        target.mMaturityRansomLayout = null;
        target.mMaturityRansomIcon = null;
        target.mMaturityRansom = null;
        target.mQueDingXiyi = null;
        target.mBuyButton = null;
        target.mAccountPwd = null;
    }
}
