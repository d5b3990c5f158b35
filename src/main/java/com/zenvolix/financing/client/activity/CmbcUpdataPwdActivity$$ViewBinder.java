/*
 * Connects nine views in the activity's layout to its fields. bind looks up each view by resource
 * id in the source and casts it to the field's type. The quoted field name is used in the error if
 * a view is absent or cannot be cast. unbind sets the same nine fields back to null, so the
 * activity stops referring to the views.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CmbcUpdataPwdActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CmbcUpdataPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. The lookup and the cast are separate calls, so a
    // failure can say whether the view is missing or has the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.account_web_account, "field 'mAccountWebAccount'");
    target.mAccountWebAccount = finder.castView(view, R.id.account_web_account, "field 'mAccountWebAccount'");
    view = finder.findRequiredView(source, R.id.cmbc_old_pwd, "field 'mCmbcOldPwd'");
    target.mCmbcOldPwd = finder.castView(view, R.id.cmbc_old_pwd, "field 'mCmbcOldPwd'");
    view = finder.findRequiredView(source, R.id.cmbc_new_pwd, "field 'mCmbcNewPwd'");
    target.mCmbcNewPwd = finder.castView(view, R.id.cmbc_new_pwd, "field 'mCmbcNewPwd'");
    view = finder.findRequiredView(source, R.id.cmbc_new_confirm_pwd, "field 'mCmbcNewConfirmPwd'");
    target.mCmbcNewConfirmPwd = finder.castView(view, R.id.cmbc_new_confirm_pwd, "field 'mCmbcNewConfirmPwd'");
    view = finder.findRequiredView(source, R.id.user_ipone_code, "field 'mUserIphoneCode'");
    target.mUserIphoneCode = finder.castView(view, R.id.user_ipone_code, "field 'mUserIphoneCode'");
    view = finder.findRequiredView(source, R.id.send_code, "field 'mSendCode'");
    target.mSendCode = finder.castView(view, R.id.send_code, "field 'mSendCode'");
    view = finder.findRequiredView(source, R.id.phone_msg, "field 'mPhoneMsg'");
    target.mPhoneMsg = finder.castView(view, R.id.phone_msg, "field 'mPhoneMsg'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
  }

  @Override
  public void unbind(T target) {
    // The fields are cleared in the same order as they were bound. It covers exactly the nine
    // fields assigned in bind, so both methods must change together.
    target.mTitleBar = null;
    target.mAccountWebAccount = null;
    target.mCmbcOldPwd = null;
    target.mCmbcNewPwd = null;
    target.mCmbcNewConfirmPwd = null;
    target.mUserIphoneCode = null;
    target.mSendCode = null;
    target.mPhoneMsg = null;
    target.mButton = null;
  }
}
