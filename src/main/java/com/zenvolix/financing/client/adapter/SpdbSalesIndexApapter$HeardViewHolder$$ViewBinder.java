/*
 * Looks up the four views of a HeardViewHolder by id in the source view and stores them in its
 * fields, casting the three text views to TextView. unbind clears the same fields;
 * findRequiredView uses the quoted field text to name a missing view.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class SpdbSalesIndexApapter$HeardViewHolder$$ViewBinder<T extends SpdbSalesIndexApapter.HeardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lins, "field 'mLins'");
    target.mLins = view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.tips, "field 'mTips'");
    target.mTips = finder.castView(view, R.id.tips, "field 'mTips'");
  }

  /**
   * This must mirror bind: every field set there is cleared here, so the two lists change
   * together.
   */
  @Override
  public void unbind(T target) {
    target.mLins = null;
    target.mName = null;
    target.mDescription = null;
    target.mTips = null;
  }
}
