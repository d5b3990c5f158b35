/*
 * Binds the current-fund list screen's title bar and pull-to-refresh list into the target's fields
 * by resource id. It fails with the quoted field name if either view is missing, and unbind clears
 * both fields.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class ShowCurrentListActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.ShowCurrentListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mRecyclerView = null;
  }
}
