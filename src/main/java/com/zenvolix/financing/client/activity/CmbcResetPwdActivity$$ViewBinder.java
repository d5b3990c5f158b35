/*
 * Connects the reset-password screen's layout views to the activity's fields. bind looks up each
 * id in the inflated layout, casts the view to the field's declared type and stores it on the
 * target, and unbind clears the same nine fields. ButterKnife.bind on the activity calls bind, so
 * the layout must already be the content view by then.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class CmbcResetPwdActivity$$ViewBinder<T extends CmbcResetPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One variable is reused for every lookup. findRequiredView fails with the quoted field
    // description when an id is missing from the layout, so no field is silently left null.
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    // castView converts the view to the field's type, so a layout view of an incompatible class
    // fails here and the error names the field.
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.account_web_account, "field 'mAccountWebAccount'");
    target.mAccountWebAccount = finder.castView(view, R.id.account_web_account, "field 'mAccountWebAccount'");
    view = finder.findRequiredView(source, R.id.cmbc_result_code, "field 'mCmbcResultCode'");
    target.mCmbcResultCode = finder.castView(view, R.id.cmbc_result_code, "field 'mCmbcResultCode'");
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
    // Clearing every reference lets the views be collected once the activity is gone. The fields
    // must not be touched after unbind runs.
    target.mTitleBar = null;
    target.mAccountWebAccount = null;
    target.mCmbcResultCode = null;
    target.mCmbcNewPwd = null;
    target.mCmbcNewConfirmPwd = null;
    target.mUserIphoneCode = null;
    target.mSendCode = null;
    target.mPhoneMsg = null;
    target.mButton = null;
  }
}
