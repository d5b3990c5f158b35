/*
 * Binds the cancel-appointment screen's views to CancelAppointmentActivity's fields and releases
 * them again. bind looks up each field's view by resource id in the given source and casts it to
 * the field's type, and unbind sets the same fields back to null.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CancelAppointmentActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CancelAppointmentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the view references so that nothing keeps them after
    // unbinding, and any later access to those fields will throw.
    target.mTitleBar = null;
    target.mProductName = null;
    target.mInvestnetOrderNo = null;
    target.mInvestmentTime = null;
    target.mInvestmentAmount = null;
    target.mCmbcPwd = null;
    target.mCancelButton = null;
    target.mAccountPwd = null;
  }

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // One local view is reused for each lookup. It only holds the found view until that view is
    // cast into its field.
    View view;
    // findRequiredView fails when the id is absent from the source, and it puts the quoted field
    // description into the error message. Every binding below follows this find-then-cast pattern.
    view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = finder.castView(view, R.id.product_name, "field 'mProductName'");
    view = finder.findRequiredView(source, R.id.investment_order_no, "field 'mInvestnetOrderNo'");
    target.mInvestnetOrderNo = finder.castView(view, R.id.investment_order_no, "field 'mInvestnetOrderNo'");
    view = finder.findRequiredView(source, R.id.investment_time, "field 'mInvestmentTime'");
    target.mInvestmentTime = finder.castView(view, R.id.investment_time, "field 'mInvestmentTime'");
    view = finder.findRequiredView(source, R.id.investment_amount, "field 'mInvestmentAmount'");
    target.mInvestmentAmount = finder.castView(view, R.id.investment_amount, "field 'mInvestmentAmount'");
    view = finder.findRequiredView(source, R.id.cmbc_pwd, "field 'mCmbcPwd'");
    target.mCmbcPwd = finder.castView(view, R.id.cmbc_pwd, "field 'mCmbcPwd'");
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'mCancelButton'");
    target.mCancelButton = finder.castView(view, R.id.cancel_button, "field 'mCancelButton'");
    view = finder.findRequiredView(source, R.id.account_pwd, "field 'mAccountPwd'");
    target.mAccountPwd = finder.castView(view, R.id.account_pwd, "field 'mAccountPwd'");
  }
}
