/*
 * Connects UnlockAccountActivity's view fields to the views in its layout and later clears them.
 * bind looks up ten resource ids in the given source, casts each view found and stores it on the
 * matching field of the target. unbind sets the same ten fields back to null, so the two are used
 * as a pair: bind first, unbind when the views go away.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class UnlockAccountActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.UnlockAccountActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout lacking any one of these ids stops the
   * whole bind. The quoted field name travels with the id to say which field the view was meant
   * for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.account_web_account, "field 'mAccountWebAccount'");
    target.mAccountWebAccount = finder.castView(view, R.id.account_web_account, "field 'mAccountWebAccount'");
    view = finder.findRequiredView(source, R.id.user_ipone_code, "field 'mUserIphoneCode'");
    target.mUserIphoneCode = finder.castView(view, R.id.user_ipone_code, "field 'mUserIphoneCode'");
    view = finder.findRequiredView(source, R.id.send_code, "field 'mSendCode'");
    target.mSendCode = finder.castView(view, R.id.send_code, "field 'mSendCode'");
    view = finder.findRequiredView(source, R.id.phone_msg, "field 'mPhoneMsg'");
    target.mPhoneMsg = finder.castView(view, R.id.phone_msg, "field 'mPhoneMsg'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.user_name_et, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name_et, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.user_no_et, "field 'mUserNo'");
    target.mUserNo = finder.castView(view, R.id.user_no_et, "field 'mUserNo'");
    view = finder.findRequiredView(source, R.id.bank_card_no, "field 'mBankCardNo'");
    target.mBankCardNo = finder.castView(view, R.id.bank_card_no, "field 'mBankCardNo'");
    view = finder.findRequiredView(source, R.id.cmbc_pwd, "field 'mCmbcPwd'");
    target.mCmbcPwd = finder.castView(view, R.id.cmbc_pwd, "field 'mCmbcPwd'");
  }

  /**
   * Nulls every field that bind assigned, so the target keeps no references to its views. None of
   * these fields should be used again until the next bind.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mAccountWebAccount = null;
    target.mUserIphoneCode = null;
    target.mSendCode = null;
    target.mPhoneMsg = null;
    target.mButton = null;
    target.mUserName = null;
    target.mUserNo = null;
    target.mBankCardNo = null;
    target.mCmbcPwd = null;
  }
}
