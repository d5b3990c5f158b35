/*
 * ButterKnife view binder that fills the four @Bind fields of SetPasswordActivity from the
 * inflated layout and clears them again. It runs from ButterKnife.bind, so the layout must already
 * be set on the activity when bind is called.
 */
package com.zenvolix.financing.client.business.my;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;

public class SetPasswordActivity$$ViewBinder<T extends SetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is found with findRequiredView and then cast to its declared type; the quoted field
   * name is only used in the error raised when a view id is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mCommonTite'");
    target.mCommonTite = finder.castView(view, R.id.common_title, "field 'mCommonTite'");
    view = finder.findRequiredView(source, R.id.et_new_password, "field 'mNewPassword'");
    target.mNewPassword = finder.castView(view, R.id.et_new_password, "field 'mNewPassword'");
    view = finder.findRequiredView(source, R.id.et_new_password_again, "field 'mNewPasswordAgain'");
    target.mNewPasswordAgain = finder.castView(view, R.id.et_new_password_again, "field 'mNewPasswordAgain'");
    view = finder.findRequiredView(source, R.id.save_button, "field 'mSaveButton'");
    target.mSaveButton = finder.castView(view, R.id.save_button, "field 'mSaveButton'");
  }

  /**
   * Nulls the same four fields that bind assigned, so the activity drops its view references.
   */
  @Override public void unbind(T target) {
    target.mCommonTite = null;
    target.mNewPassword = null;
    target.mNewPasswordAgain = null;
    target.mSaveButton = null;
  }
}
