/*
 * Binds the two views of PayPasswordSettingActivity. bind looks up the title bar and the
 * update-password row by id in the source and casts each one into the matching field of the
 * target. unbind sets both fields back to null.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * 支付密码设置
 */
public class PayPasswordSettingActivity$$ViewBinder<T extends PayPasswordSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is not found, and the quoted field name is used in the
   * error message. castView then converts the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = (CommonTitleBar) finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = (View) finder.findRequiredView(source, R.id.updata_pwd_layout, "field 'mUpdataPwdLayout'");
    target.mUpdataPwdLayout = (RelativeLayout) finder.castView(view, R.id.updata_pwd_layout, "field 'mUpdataPwdLayout'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mUpdataPwdLayout = null;
  }
}
