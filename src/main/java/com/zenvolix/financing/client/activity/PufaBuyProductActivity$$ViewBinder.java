/*
 * Binds the buy-product screen's views to the activity's fields and releases them again. bind
 * looks up each view by its resource id in the given source, casts it to the field's declared type
 * and assigns it to the target, and unbind sets the same fields back to null. The activity's
 * onCreate calls ButterKnife.bind(this) right after setContentView, which drives bind, so the
 * lookups search the inflated layout and every field is filled before the activity's setup code
 * reads it.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * Sits in the activity's package because it writes the activity's package-private fields directly.
 * The type bound limits it to this activity or a subclass of it.
 */
public class PufaBuyProductActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.PufaBuyProductActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds one view and then casts it. A missing id or a view of the wrong type
   * throws, and the quoted field description names that field in the exception's message. The
   * fields are independent of each other, so the order of the pairs carries no meaning.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_rate, "field 'mProductRate'");
    target.mProductRate = finder.castView(view, R.id.product_rate, "field 'mProductRate'");
    view = finder.findRequiredView(source, R.id.product_start_money, "field 'mProductAmount'");
    target.mProductAmount = finder.castView(view, R.id.product_start_money, "field 'mProductAmount'");
    view = finder.findRequiredView(source, R.id.account_balance, "field 'mAccountBalance'");
    target.mAccountBalance = finder.castView(view, R.id.account_balance, "field 'mAccountBalance'");
    view = finder.findRequiredView(source, R.id.immediate_recharge, "field 'mImmediateRecharge'");
    target.mImmediateRecharge = finder.castView(view, R.id.immediate_recharge, "field 'mImmediateRecharge'");
    view = finder.findRequiredView(source, R.id.total_income, "field 'mTotalIncom'");
    target.mTotalIncom = finder.castView(view, R.id.total_income, "field 'mTotalIncom'");
    view = finder.findRequiredView(source, R.id.bank_income_tv, "field 'mBankIncomeTv'");
    target.mBankIncomeTv = finder.castView(view, R.id.bank_income_tv, "field 'mBankIncomeTv'");
    view = finder.findRequiredView(source, R.id.bank_income, "field 'mBankIncome'");
    target.mBankIncome = finder.castView(view, R.id.bank_income, "field 'mBankIncome'");
    view = finder.findRequiredView(source, R.id.coupon_number, "field 'mCounponNumber'");
    target.mCounponNumber = finder.castView(view, R.id.coupon_number, "field 'mCounponNumber'");
    view = finder.findRequiredView(source, R.id.coupon_menoy, "field 'mCounponMenoy'");
    target.mCounponMenoy = finder.castView(view, R.id.coupon_menoy, "field 'mCounponMenoy'");
    view = finder.findRequiredView(source, R.id.buy_button, "field 'mBuyButton'");
    target.mBuyButton = finder.castView(view, R.id.buy_button, "field 'mBuyButton'");
    view = finder.findRequiredView(source, R.id.balance_recharge, "field 'mBalanceRecharge'");
    target.mBalanceRecharge = finder.castView(view, R.id.balance_recharge, "field 'mBalanceRecharge'");
    view = finder.findRequiredView(source, R.id.coupon_layout, "field 'mCounponLayout'");
    target.mCounponLayout = finder.castView(view, R.id.coupon_layout, "field 'mCounponLayout'");
    view = finder.findRequiredView(source, R.id.rate_total_income, "field 'mRateTatalIncome'");
    target.mRateTatalIncome = finder.castView(view, R.id.rate_total_income, "field 'mRateTatalIncome'");
    // The layout id differs from the field name here. The view is the activity's title bar,
    // declared there as CommonTitleBar.
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mCommoTiltle'");
    target.mCommoTiltle = finder.castView(view, R.id.commonbar, "field 'mCommoTiltle'");
    view = finder.findRequiredView(source, R.id.earn_coupon, "field 'mEarnCounpon'");
    target.mEarnCounpon = finder.castView(view, R.id.earn_coupon, "field 'mEarnCounpon'");
    view = finder.findRequiredView(source, R.id.coupon_menoy_layout, "field 'mCouponMenoyLayout'");
    target.mCouponMenoyLayout = finder.castView(view, R.id.coupon_menoy_layout, "field 'mCouponMenoyLayout'");
    view = finder.findRequiredView(source, R.id.cash_coupon_layout, "field 'mCashCouponLayout'");
    target.mCashCouponLayout = finder.castView(view, R.id.cash_coupon_layout, "field 'mCashCouponLayout'");
    // This field keeps its underscore name, and its description string matches it, so an error
    // names the field as it stands in the activity.
    view = finder.findRequiredView(source, R.id.cash_coupon, "field 'cash_coupon'");
    target.cash_coupon = finder.castView(view, R.id.cash_coupon, "field 'cash_coupon'");
    view = finder.findRequiredView(source, R.id.queding_xiyi, "field 'mQueDingXiyi'");
    target.mQueDingXiyi = finder.castView(view, R.id.queding_xiyi, "field 'mQueDingXiyi'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = finder.castView(view, R.id.product_name, "field 'mProductName'");
    view = finder.findRequiredView(source, R.id.product_estab_date, "field 'mProductEstabDate'");
    target.mProductEstabDate = finder.castView(view, R.id.product_estab_date, "field 'mProductEstabDate'");
    view = finder.findRequiredView(source, R.id.estab_layout, "field 'mEstabLayout'");
    target.mEstabLayout = finder.castView(view, R.id.estab_layout, "field 'mEstabLayout'");
  }

  /**
   * Clears each of the 22 fields set in bind, so the activity no longer holds references to the
   * views. Reading any of these fields afterwards gives null.
   */
  @Override public void unbind(T target) {
    target.mProductRate = null;
    target.mProductAmount = null;
    target.mAccountBalance = null;
    target.mImmediateRecharge = null;
    target.mTotalIncom = null;
    target.mBankIncomeTv = null;
    target.mBankIncome = null;
    target.mCounponNumber = null;
    target.mCounponMenoy = null;
    target.mBuyButton = null;
    target.mBalanceRecharge = null;
    target.mCounponLayout = null;
    target.mRateTatalIncome = null;
    target.mCommoTiltle = null;
    target.mEarnCounpon = null;
    target.mCouponMenoyLayout = null;
    target.mCashCouponLayout = null;
    target.cash_coupon = null;
    target.mQueDingXiyi = null;
    target.mProductName = null;
    target.mProductEstabDate = null;
    target.mEstabLayout = null;
  }
}
