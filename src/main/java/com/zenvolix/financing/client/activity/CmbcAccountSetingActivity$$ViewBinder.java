/*
 * Copies the ten views of the account settings layout into the matching fields of
 * CmbcAccountSetingActivity, and clears them again on unbind. For each field, bind looks the view
 * up by resource id with findRequiredView, which carries the field description for its failure
 * message. It then converts the view to the field's declared type with castView.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * T is bounded to the activity so its package-private view fields can be assigned directly from
 * this class in the same package.
 */
public class CmbcAccountSetingActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CmbcAccountSetingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local View is reused for every lookup; it only carries the found view from
    // findRequiredView into castView.
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.account_close_layout, "field 'mAccountCloseLayout'");
    target.mAccountCloseLayout = finder.castView(view, R.id.account_close_layout, "field 'mAccountCloseLayout'");
    view = finder.findRequiredView(source, R.id.cmbc_account_close, "field 'mCmbcAccountClose'");
    target.mCmbcAccountClose = finder.castView(view, R.id.cmbc_account_close, "field 'mCmbcAccountClose'");
    view = finder.findRequiredView(source, R.id.cmbc_account_close_right, "field 'mCmbcAccountCloseRight'");
    target.mCmbcAccountCloseRight = finder.castView(view, R.id.cmbc_account_close_right, "field 'mCmbcAccountCloseRight'");
    view = finder.findRequiredView(source, R.id.account_close_status, "field 'mAccountCloseStatusTv'");
    target.mAccountCloseStatusTv = finder.castView(view, R.id.account_close_status, "field 'mAccountCloseStatusTv'");
    view = finder.findRequiredView(source, R.id.updata_pwd_layout, "field 'mUpdataPwdLayout'");
    target.mUpdataPwdLayout = finder.castView(view, R.id.updata_pwd_layout, "field 'mUpdataPwdLayout'");
    view = finder.findRequiredView(source, R.id.reset_pwd_layout, "field 'mResetPwdLayout'");
    target.mResetPwdLayout = finder.castView(view, R.id.reset_pwd_layout, "field 'mResetPwdLayout'");
    view = finder.findRequiredView(source, R.id.reset_pwd_status, "field 'mResetPwdStatus'");
    target.mResetPwdStatus = finder.castView(view, R.id.reset_pwd_status, "field 'mResetPwdStatus'");
    view = finder.findRequiredView(source, R.id.unlock_pwd_layout, "field 'mUnlockPwdLayout'");
    target.mUnlockPwdLayout = finder.castView(view, R.id.unlock_pwd_layout, "field 'mUnlockPwdLayout'");
    view = finder.findRequiredView(source, R.id.account_unlock_layout, "field 'mAccountUnlockLayout'");
    target.mAccountUnlockLayout = finder.castView(view, R.id.account_unlock_layout, "field 'mAccountUnlockLayout'");
  }

  /**
   * Nulls each field that bind set, in the same order, so the target stops holding references to
   * the views; the fields read as null until bind runs again.
   */
  @Override
  public void unbind(T target) {
    target.mTitleBar = null;
    target.mAccountCloseLayout = null;
    target.mCmbcAccountClose = null;
    target.mCmbcAccountCloseRight = null;
    target.mAccountCloseStatusTv = null;
    target.mUpdataPwdLayout = null;
    target.mResetPwdLayout = null;
    target.mResetPwdStatus = null;
    target.mUnlockPwdLayout = null;
    target.mAccountUnlockLayout = null;
  }
}
