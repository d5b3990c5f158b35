/*
 * Generated ButterKnife binder for CgfbOpenAccountTwoActivity. bind finds each of the eight
 * annotated views by resource id in the given source and casts it into the matching activity
 * field, and unbind sets the same eight fields back to null. Every lookup uses findRequiredView,
 * so a layout that lacks any of these ids fails at bind time, and the quoted field name goes into
 * the error message.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CgfbOpenAccountTwoActivity$$ViewBinder<T extends CgfbOpenAccountTwoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * castView takes its target type from the field being assigned, so changing a field's declared
   * type in the activity changes the cast made here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.bank_name, "field 'mBankName'");
    target.mBankName = finder.castView(view, R.id.bank_name, "field 'mBankName'");
    view = finder.findRequiredView(source, R.id.bank_card_no, "field 'mBankCardNo'");
    target.mBankCardNo = finder.castView(view, R.id.bank_card_no, "field 'mBankCardNo'");
    view = finder.findRequiredView(source, R.id.user_phone, "field 'mUserPhone'");
    target.mUserPhone = finder.castView(view, R.id.user_phone, "field 'mUserPhone'");
    view = finder.findRequiredView(source, R.id.user_ipone_code, "field 'mUserIponeCode'");
    target.mUserIponeCode = finder.castView(view, R.id.user_ipone_code, "field 'mUserIponeCode'");
    view = finder.findRequiredView(source, R.id.send_code, "field 'mSendCode'");
    target.mSendCode = finder.castView(view, R.id.send_code, "field 'mSendCode'");
    view = finder.findRequiredView(source, R.id.next_button, "field 'mNextButton'");
    target.mNextButton = finder.castView(view, R.id.next_button, "field 'mNextButton'");
    view = finder.findRequiredView(source, R.id.cmbc_open_account_pact, "field 'mCmbcOpenAccountPact'");
    target.mCmbcOpenAccountPact = finder.castView(view, R.id.cmbc_open_account_pact, "field 'mCmbcOpenAccountPact'");
  }

  /**
   * Clears exactly the fields that bind set, so the activity no longer holds its views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mBankName = null;
    target.mBankCardNo = null;
    target.mUserPhone = null;
    target.mUserIponeCode = null;
    target.mSendCode = null;
    target.mNextButton = null;
    target.mCmbcOpenAccountPact = null;
  }
}
