/*
 * ButterKnife binder for the redemption row holder: bind() looks up three views by id and casts
 * them into the holder's fields, and unbind() clears those same three fields.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class InvestmentAndRansomNotesAdApter$RansomNotesViewHolder$$ViewBinder<T extends InvestmentAndRansomNotesAdApter.RansomNotesViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.amount, "field 'mAmount'");
    target.mAmount = finder.castView(view, R.id.amount, "field 'mAmount'");
    // The field description string is only used in the error message raised when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.souces, "field 'mSouces'");
    target.mSouces = finder.castView(view, R.id.souces, "field 'mSouces'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
  }

  @Override
  public void unbind(T target) {
    target.mAmount = null;
    target.mSouces = null;
    target.mTime = null;
  }
}
