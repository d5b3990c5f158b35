/*
 * Generated ButterKnife binder for the search header holder: bind looks up the required
 * header_name_tv view in the source and stores it, cast to TextView, in headerNameTextView, and
 * unbind clears that field again.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class SearchMessageAdapter$HeaderViewHolder$$ViewBinder<T extends SearchMessageAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.header_name_tv, "field 'headerNameTextView'");
    target.headerNameTextView = (TextView) finder.castView(view, R.id.header_name_tv, "field 'headerNameTextView'");
  }

  @Override
  public void unbind(T target) {
    target.headerNameTextView = null;
  }
}
