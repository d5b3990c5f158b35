/*
 * Attaches the four view fields of a section-header holder (mLins, mName, mDescription, mTips) to
 * their views by id, and clears them again. bind looks up each required id in the source and casts
 * the three TextViews to their type. mLins stays a plain View and needs no cast. unbind sets all
 * four fields back to null.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CmbcSalesIndexAdapter$HeardViewHolder$$ViewBinder<T extends CmbcSalesIndexAdapter.HeardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mLins = (View) finder.findRequiredView(source, R.id.lins, "field 'mLins'");
    target.mName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'mName'"), R.id.name, "field 'mName'");
    target.mDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'mDescription'"), R.id.description, "field 'mDescription'");
    target.mTips = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tips, "field 'mTips'"), R.id.tips, "field 'mTips'");
  }

  /**
   * Every field set in bind is cleared here; a field added to one method must be added to the
   * other.
   */
  @Override public void unbind(T target) {
    target.mLins = null;
    target.mName = null;
    target.mDescription = null;
    target.mTips = null;
  }
}
