/*
 * Copies the seven views the activity needs from the layout into its fields in bind, and sets the
 * same seven fields back to null in unbind so the activity no longer holds the views. bind must
 * run before the activity reads any of those fields.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class UnlockCmbcPwdActivity$$ViewBinder<T extends UnlockCmbcPwdActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: ButterKnife's findRequiredView fails, with the field description as
   * its message, when the id is absent, and castView casts the found view to the field's declared
   * type.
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
    view = finder.findRequiredView(source, R.id.cmbc_pwd, "field 'mCmbcPwd'");
    target.mCmbcPwd = finder.castView(view, R.id.cmbc_pwd, "field 'mCmbcPwd'");
  }

  /**
   * Clears exactly the fields that bind set, in the same order, so a field added to bind needs a
   * matching line here.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mAccountWebAccount = null;
    target.mUserIphoneCode = null;
    target.mSendCode = null;
    target.mPhoneMsg = null;
    target.mButton = null;
    target.mCmbcPwd = null;
  }
}
