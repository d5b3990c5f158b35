/*
 * Generated ButterKnife binder for ChangeGroupNameActivity. bind finds the title bar, clear icon
 * and name field by id as required views and casts each into its field, failing at bind time if
 * the layout lacks one. unbind sets the same three fields to null.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class ChangeGroupNameActivity$$ViewBinder<T extends ChangeGroupNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.iv_group_name_cancle, "field 'mCancleName'");
    target.mCancleName = finder.castView(view, R.id.iv_group_name_cancle, "field 'mCancleName'");
    view = finder.findRequiredView(source, R.id.et_group_name, "field 'mGroupName'");
    target.mGroupName = finder.castView(view, R.id.et_group_name, "field 'mGroupName'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mCancleName = null;
    target.mGroupName = null;
  }
}
