/*
 * Generated ButterKnife binder for a month row holder: bind finds the required month_tv and
 * month_content views in the source and stores them, cast to TextView and LinearLayout, in
 * monthTextView and monthLayout.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class SelectDateAdapter$DateViewHolder$$ViewBinder<T extends SelectDateAdapter.DateViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.month_tv, "field 'monthTextView'");
    target.monthTextView = (TextView) finder.castView(view, R.id.month_tv, "field 'monthTextView'");
    view = (View) finder.findRequiredView(source, R.id.month_content, "field 'monthLayout'");
    target.monthLayout = (LinearLayout) finder.castView(view, R.id.month_content, "field 'monthLayout'");
  }

  @Override
  public void unbind(T target) {
    // Clears both fields so the holder no longer references the row's views.
    target.monthTextView = null;
    target.monthLayout = null;
  }
}
