/*
 * Wires the sales-bank screen's title bar and pull-to-refresh list from the inflated layout into
 * the activity's fields, then clears them again on unbind. bind looks each view up by id and casts
 * it to the field's type; the quoted field name is passed along for ButterKnife's error text.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class SalesBankActivity$$ViewBinder<T extends SalesBankActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mCommonTitle'");
    target.mCommonTitle = finder.castView(view, R.id.common_title, "field 'mCommonTitle'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclView'");
    target.mRecyclView = finder.castView(view, R.id.recycler_view, "field 'mRecyclView'");
  }

  /**
   * Drops both view references so the activity stops holding the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mCommonTitle = null;
    target.mRecyclView = null;
  }
}
