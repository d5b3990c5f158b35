/*
 * Copies the views of a layout into the matching fields of CmbcOpenAccountTwoActivity in bind,
 * looking up and type-checking each of the thirteen ids, and sets the same thirteen fields back to
 * null in unbind so the activity holds no views after teardown.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * The type bound T lets one binder serve the activity and its subclasses, writing the
 * package-visible fields directly rather than through setters.
 */
public class CmbcOpenAccountTwoActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CmbcOpenAccountTwoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, so a layout missing any of these
    // views fails here instead of leaving a null field; the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    // castView is generic and takes the target type from the assignment, so a view of a different
    // class fails at this point, reported with the same field description.
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.bank_name, "field 'mBankName'");
    target.mBankName = finder.castView(view, R.id.bank_name, "field 'mBankName'");
    view = finder.findRequiredView(source, R.id.bank_card_no, "field 'mBankCardNo'");
    target.mBankCardNo = finder.castView(view, R.id.bank_card_no, "field 'mBankCardNo'");
    // No cast is needed here because the field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.view_separate, "field 'mViewSeparate'");
    target.mViewSeparate = view;
    view = finder.findRequiredView(source, R.id.card_error_msg_layout, "field 'mCardErrorMsgLayout'");
    target.mCardErrorMsgLayout = finder.castView(view, R.id.card_error_msg_layout, "field 'mCardErrorMsgLayout'");
    view = finder.findRequiredView(source, R.id.user_phone, "field 'mUserPhone'");
    target.mUserPhone = finder.castView(view, R.id.user_phone, "field 'mUserPhone'");
    view = finder.findRequiredView(source, R.id.user_ipone_code, "field 'mUserIponeCode'");
    target.mUserIponeCode = finder.castView(view, R.id.user_ipone_code, "field 'mUserIponeCode'");
    view = finder.findRequiredView(source, R.id.send_code, "field 'mSendCode'");
    target.mSendCode = finder.castView(view, R.id.send_code, "field 'mSendCode'");
    view = finder.findRequiredView(source, R.id.cmbc_pwd, "field 'mCmbcPwd'");
    target.mCmbcPwd = finder.castView(view, R.id.cmbc_pwd, "field 'mCmbcPwd'");
    view = finder.findRequiredView(source, R.id.cmbc_pwd_define, "field 'mCmbcPwdDefine'");
    target.mCmbcPwdDefine = finder.castView(view, R.id.cmbc_pwd_define, "field 'mCmbcPwdDefine'");
    view = finder.findRequiredView(source, R.id.next_button, "field 'mNextButton'");
    target.mNextButton = finder.castView(view, R.id.next_button, "field 'mNextButton'");
    view = finder.findRequiredView(source, R.id.cmbc_open_account_pact, "field 'mCmbcOpenAccountPact'");
    target.mCmbcOpenAccountPact = finder.castView(view, R.id.cmbc_open_account_pact, "field 'mCmbcOpenAccountPact'");
    view = finder.findRequiredView(source, R.id.bank_card, "field 'mBankCard'");
    target.mBankCard = finder.castView(view, R.id.bank_card, "field 'mBankCard'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set, in the same order, releasing the activity's references to
    // the views.
    target.mTitleBar = null;
    target.mBankName = null;
    target.mBankCardNo = null;
    target.mViewSeparate = null;
    target.mCardErrorMsgLayout = null;
    target.mUserPhone = null;
    target.mUserIponeCode = null;
    target.mSendCode = null;
    target.mCmbcPwd = null;
    target.mCmbcPwdDefine = null;
    target.mNextButton = null;
    target.mCmbcOpenAccountPact = null;
    target.mBankCard = null;
  }
}
