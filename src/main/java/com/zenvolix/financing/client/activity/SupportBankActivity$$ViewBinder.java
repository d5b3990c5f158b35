/*
 * ButterKnife binder for SupportBankActivity: bind assigns the title bar and the RecyclerView
 * found by id in the source to the activity's fields, throwing if either id is missing, and unbind
 * sets both fields back to null.
 */
package com.zenvolix.financing.client.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class SupportBankActivity$$ViewBinder<T extends SupportBankActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.commonbar_title, "field 'mCommonTitle'");
    target.mCommonTitle = finder.castView(view, R.id.commonbar_title, "field 'mCommonTitle'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mCommonTitle = null;
    target.mRecyclerView = null;
  }
}
