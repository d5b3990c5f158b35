/*
 * Fills the four text fields of an order row holder from its inflated view and clears them again
 * on unbind. Each field is found by its resource id and then cast, and the quoted field name
 * labels the error raised when a required view is absent.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class InvesmentDetailOrderAdapter$OrderViewHolder$$ViewBinder<T extends InvesmentDetailOrderAdapter.OrderViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run before the holder writes any text, because the fields stay null until this assigns
   * them.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.investment_amount, "field 'mInvestmentAmount'");
    target.mInvestmentAmount = finder.castView(view, R.id.investment_amount, "field 'mInvestmentAmount'");
    view = finder.findRequiredView(source, R.id.cash_coupon_number, "field 'mCashCouponNumber'");
    target.mCashCouponNumber = finder.castView(view, R.id.cash_coupon_number, "field 'mCashCouponNumber'");
    view = finder.findRequiredView(source, R.id.investment_buy_time, "field 'mInvestmentBuyTime'");
    target.mInvestmentBuyTime = finder.castView(view, R.id.investment_buy_time, "field 'mInvestmentBuyTime'");
    view = finder.findRequiredView(source, R.id.coupon_earning_number, "field 'mCouponEarningNumber'");
    target.mCouponEarningNumber = finder.castView(view, R.id.coupon_earning_number, "field 'mCouponEarningNumber'");
  }

  /**
   * Nulls every bound field so the holder drops its references to the row's views.
   */
  @Override public void unbind(T target) {
    target.mInvestmentAmount = null;
    target.mCashCouponNumber = null;
    target.mInvestmentBuyTime = null;
    target.mCouponEarningNumber = null;
  }
}
