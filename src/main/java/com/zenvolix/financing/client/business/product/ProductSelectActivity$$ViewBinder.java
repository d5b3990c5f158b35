/*
 * Looks up the four views that ProductSelectActivity's fields need by layout ID, casts each one to
 * its field's type, assigns it, and clears the fields again on unbind.
 */
package com.zenvolix.financing.client.business.product;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.DigOneDigTabLayout;
import com.zenvolix.financing.client.utils.BankShowLinearLayout;

public class ProductSelectActivity$$ViewBinder<T extends ProductSelectActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails instead of returning null when an ID is not found in source, and that
   * error message uses the quoted field name. castView reports the same name if the view's type
   * does not match the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.finance_tab, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.finance_tab, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.bank_show, "field 'bankLayout'");
    target.bankLayout = finder.castView(view, R.id.bank_show, "field 'bankLayout'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mTabs = null;
    target.mRecyclerView = null;
    target.bankLayout = null;
  }
}
