/*
 * Generated Butter Knife binder that connects each annotated field of CloseAccountActivity to its
 * view in the inflated layout. bind looks up each view by its resource id in the given source and
 * casts it into the matching field. unbind sets the same fields back to null. The pair must run in
 * that order, with bind after the layout is in place.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class CloseAccountActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CloseAccountActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a missing id stops binding with an error that names the
   * field from the description string. castView converts the found view to the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.account_name, "field 'mAccountName'");
    target.mAccountName = finder.castView(view, R.id.account_name, "field 'mAccountName'");
    view = finder.findRequiredView(source, R.id.account_web_account, "field 'mAccountWebAccount'");
    target.mAccountWebAccount = finder.castView(view, R.id.account_web_account, "field 'mAccountWebAccount'");
    view = finder.findRequiredView(source, R.id.cmbc_pwd, "field 'mCmbcPwd'");
    target.mCmbcPwd = finder.castView(view, R.id.cmbc_pwd, "field 'mCmbcPwd'");
    view = finder.findRequiredView(source, R.id.send_code, "field 'mSendCode'");
    target.mSendCode = finder.castView(view, R.id.send_code, "field 'mSendCode'");
    view = finder.findRequiredView(source, R.id.user_ipone_code, "field 'mUserIponeCode'");
    target.mUserIponeCode = finder.castView(view, R.id.user_ipone_code, "field 'mUserIponeCode'");
    view = finder.findRequiredView(source, R.id.phone_msg, "field 'mPhoneMsg'");
    target.mPhoneMsg = finder.castView(view, R.id.phone_msg, "field 'mPhoneMsg'");
    view = finder.findRequiredView(source, R.id.text_msg, "field 'mTextMsg'");
    target.mTextMsg = finder.castView(view, R.id.text_msg, "field 'mTextMsg'");
    view = finder.findRequiredView(source, R.id.close_button, "field 'mCloseButton'");
    target.mCloseButton = finder.castView(view, R.id.close_button, "field 'mCloseButton'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds references to its views.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mAccountName = null;
    target.mAccountWebAccount = null;
    target.mCmbcPwd = null;
    target.mSendCode = null;
    target.mUserIponeCode = null;
    target.mPhoneMsg = null;
    target.mTextMsg = null;
    target.mCloseButton = null;
  }
}
