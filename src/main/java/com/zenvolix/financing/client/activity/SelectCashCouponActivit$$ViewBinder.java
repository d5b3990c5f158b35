/*
 * Wires the coupon screen's title bar and pull-to-refresh list from the inflated layout into the
 * activity's fields, then clears them again on unbind. bind looks each view up by id and casts it
 * to the field's type; the quoted field name is passed along for ButterKnife's error text.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class SelectCashCouponActivit$$ViewBinder<T extends SelectCashCouponActivit> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * Drops both view references so the activity stops holding the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mRecyclerView = null;
  }
}
