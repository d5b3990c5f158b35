/*
 * Butter Knife binder for CurrentInfoActivity: bind looks up the title bar and pull-to-refresh
 * list by id in source and assigns them to the activity's fields, and unbind clears them.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CurrentInfoActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CurrentInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing both references leaves the fields null, so the activity must not touch these views
    // after unbind.
    target.mTitleBar = null;
    target.mRecyclerView = null;
  }
}
