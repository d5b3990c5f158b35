/*
 * Binds the pay-password screen's title bar, both password fields and the submit button from the
 * source into the target activity's fields by resource id. Each lookup is required, so a missing
 * view fails with the quoted field name. unbind nulls the same four fields.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class SetPayPasswordActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.SetPayPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.new_pwd, "field 'mNewPwd'");
    target.mNewPwd = finder.castView(view, R.id.new_pwd, "field 'mNewPwd'");
    view = finder.findRequiredView(source, R.id.new_confirm_pwd, "field 'mNewConfirmPwd'");
    target.mNewConfirmPwd = finder.castView(view, R.id.new_confirm_pwd, "field 'mNewConfirmPwd'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
  }

  /**
   * Clears every field that bind set, so the target no longer holds these views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mNewPwd = null;
    target.mNewConfirmPwd = null;
    target.mButton = null;
  }
}
