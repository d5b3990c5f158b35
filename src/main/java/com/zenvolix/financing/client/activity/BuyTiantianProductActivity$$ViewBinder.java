/*
 * Connects the buy screen's views to the activity's fields. bind looks up each layout id in source
 * through ButterKnife's Finder, casts the view to the field's declared type and stores it on the
 * target. unbind sets the same 24 fields back to null. Both methods list the fields in the
 * activity's declaration order, so a new bound view needs a lookup pair in bind and a null
 * assignment in unbind.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * The type bound lets this binder write the activity's package-private fields directly, which
 * works because both classes share a package.
 */
public class BuyTiantianProductActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.BuyTiantianProductActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in; for the activity's own ButterKnife.bind(this)
   * call, that is the activity itself. target receives the results.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single View local is reused; each field takes a required lookup followed by a cast.
    View view;
    // findRequiredView throws when the id isn't found in source and names the quoted field in its
    // message. A layout missing any of these ids therefore fails at bind time, not later with a
    // null field.
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    // castView checks the view against the field's type, such as the EditText for
    // mProductStartMoney, and reports the same description if it doesn't match.
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = finder.castView(view, R.id.product_name, "field 'mProductName'");
    view = finder.findRequiredView(source, R.id.buy_rule_description, "field 'mBuyRuleDescription'");
    target.mBuyRuleDescription = finder.castView(view, R.id.buy_rule_description, "field 'mBuyRuleDescription'");
    view = finder.findRequiredView(source, R.id.balance_recharge, "field 'mBalanceRecharge'");
    target.mBalanceRecharge = finder.castView(view, R.id.balance_recharge, "field 'mBalanceRecharge'");
    view = finder.findRequiredView(source, R.id.product_rate, "field 'mProductRate'");
    target.mProductRate = finder.castView(view, R.id.product_rate, "field 'mProductRate'");
    view = finder.findRequiredView(source, R.id.product_start_money, "field 'mProductStartMoney'");
    target.mProductStartMoney = finder.castView(view, R.id.product_start_money, "field 'mProductStartMoney'");
    view = finder.findRequiredView(source, R.id.account_balance, "field 'mAccountBalance'");
    target.mAccountBalance = finder.castView(view, R.id.account_balance, "field 'mAccountBalance'");
    view = finder.findRequiredView(source, R.id.immediate_recharge, "field 'mImmediateRecharge'");
    target.mImmediateRecharge = finder.castView(view, R.id.immediate_recharge, "field 'mImmediateRecharge'");
    // Layout fields such as mEstabLayout are bound the same way as text views; only the cast type
    // differs.
    view = finder.findRequiredView(source, R.id.estab_layout, "field 'mEstabLayout'");
    target.mEstabLayout = finder.castView(view, R.id.estab_layout, "field 'mEstabLayout'");
    view = finder.findRequiredView(source, R.id.product_estab_date, "field 'mProductEstabDate'");
    target.mProductEstabDate = finder.castView(view, R.id.product_estab_date, "field 'mProductEstabDate'");
    view = finder.findRequiredView(source, R.id.total_earings, "field 'mTotalEarings'");
    target.mTotalEarings = finder.castView(view, R.id.total_earings, "field 'mTotalEarings'");
    view = finder.findRequiredView(source, R.id.bank_earings, "field 'mBankEarings'");
    target.mBankEarings = finder.castView(view, R.id.bank_earings, "field 'mBankEarings'");
    view = finder.findRequiredView(source, R.id.bank_earings_tv, "field 'mBankEaringsTv'");
    target.mBankEaringsTv = finder.castView(view, R.id.bank_earings_tv, "field 'mBankEaringsTv'");
    // The cash_coupon id fills mCashCouponEarings; the description string follows the field name,
    // not the id.
    view = finder.findRequiredView(source, R.id.cash_coupon, "field 'mCashCouponEarings'");
    target.mCashCouponEarings = finder.castView(view, R.id.cash_coupon, "field 'mCashCouponEarings'");
    view = finder.findRequiredView(source, R.id.coupon_earings, "field 'mCouponEarings'");
    target.mCouponEarings = finder.castView(view, R.id.coupon_earings, "field 'mCouponEarings'");
    view = finder.findRequiredView(source, R.id.cash_coupon_layout, "field 'mCashCouponLayout'");
    target.mCashCouponLayout = finder.castView(view, R.id.cash_coupon_layout, "field 'mCashCouponLayout'");
    view = finder.findRequiredView(source, R.id.total_earings_layout, "field 'mTotalEaringsLayout'");
    target.mTotalEaringsLayout = finder.castView(view, R.id.total_earings_layout, "field 'mTotalEaringsLayout'");
    view = finder.findRequiredView(source, R.id.bank_earings_layout, "field 'mBankEaringsLayout'");
    target.mBankEaringsLayout = finder.castView(view, R.id.bank_earings_layout, "field 'mBankEaringsLayout'");
    view = finder.findRequiredView(source, R.id.coupon_earings_layout, "field 'mCouponEaringsLayout'");
    target.mCouponEaringsLayout = finder.castView(view, R.id.coupon_earings_layout, "field 'mCouponEaringsLayout'");
    view = finder.findRequiredView(source, R.id.coupon_text, "field 'mCouponText'");
    target.mCouponText = finder.castView(view, R.id.coupon_text, "field 'mCouponText'");
    view = finder.findRequiredView(source, R.id.earn_coupon, "field 'mEarnCoupon'");
    target.mEarnCoupon = finder.castView(view, R.id.earn_coupon, "field 'mEarnCoupon'");
    view = finder.findRequiredView(source, R.id.queding_xiyi, "field 'mQuedingXiyi'");
    target.mQuedingXiyi = finder.castView(view, R.id.queding_xiyi, "field 'mQuedingXiyi'");
    view = finder.findRequiredView(source, R.id.buy_button, "field 'mBuyButton'");
    target.mBuyButton = finder.castView(view, R.id.buy_button, "field 'mBuyButton'");
    view = finder.findRequiredView(source, R.id.coupon_menoy_layout, "field 'mCouponMenoyLayout'");
    target.mCouponMenoyLayout = finder.castView(view, R.id.coupon_menoy_layout, "field 'mCouponMenoyLayout'");
  }

  /**
   * Clears every view reference set in bind so the activity no longer holds them; listeners the
   * activity attached are not removed here.
   */
  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mProductName = null;
    target.mBuyRuleDescription = null;
    target.mBalanceRecharge = null;
    target.mProductRate = null;
    target.mProductStartMoney = null;
    target.mAccountBalance = null;
    target.mImmediateRecharge = null;
    target.mEstabLayout = null;
    target.mProductEstabDate = null;
    target.mTotalEarings = null;
    target.mBankEarings = null;
    target.mBankEaringsTv = null;
    target.mCashCouponEarings = null;
    target.mCouponEarings = null;
    target.mCashCouponLayout = null;
    target.mTotalEaringsLayout = null;
    target.mBankEaringsLayout = null;
    target.mCouponEaringsLayout = null;
    target.mCouponText = null;
    target.mEarnCoupon = null;
    target.mQuedingXiyi = null;
    target.mBuyButton = null;
    target.mCouponMenoyLayout = null;
  }
}
