/*
 * ButterKnife binder that fills the four text fields of an investment row holder from its inflated
 * layout, looking each view up by its resource id. bind() must run before the holder shows data,
 * and unbind() drops the references again.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class InvestmentAndRansomNotesAdApter$InvestmentViewHolder$$ViewBinder<T extends InvestmentAndRansomNotesAdApter.InvestmentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes the field description if the id is absent,
    // so a layout missing any of the four views fails here rather than later with a null field.
    view = finder.findRequiredView(source, R.id.amount, "field 'mAmount'");
    target.mAmount = finder.castView(view, R.id.amount, "field 'mAmount'");
    view = finder.findRequiredView(source, R.id.cash_coupon, "field 'mCashCoupon'");
    target.mCashCoupon = finder.castView(view, R.id.cash_coupon, "field 'mCashCoupon'");
    view = finder.findRequiredView(source, R.id.platform_income, "field 'mPlatformIncome'");
    target.mPlatformIncome = finder.castView(view, R.id.platform_income, "field 'mPlatformIncome'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields releases the row's views so the holder no longer keeps them reachable.
    target.mAmount = null;
    target.mCashCoupon = null;
    target.mPlatformIncome = null;
    target.mTime = null;
  }
}
