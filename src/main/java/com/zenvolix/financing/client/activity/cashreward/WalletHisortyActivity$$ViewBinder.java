/*
 * When ButterKnife.bind runs, copies the title bar and the pull-to-refresh list from their layout
 * ids into WalletHisortyActivity's fields, and sets both fields back to null on unbind.
 */
package com.zenvolix.financing.client.activity.cashreward;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class WalletHisortyActivity$$ViewBinder<T extends WalletHisortyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and the field description is
    // used in that error message.
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(final T target) {
    target.mTitleBar = null;
    target.mRecyclerView = null;
  }
}
