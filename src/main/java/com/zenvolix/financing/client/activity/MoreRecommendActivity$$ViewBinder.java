/*
 * Connects a MoreRecommendActivity to its layout: bind looks up four views by resource id through
 * the given finder, casts each to the type of its matching field and stores it on the target, and
 * unbind sets those same fields back to null. Each lookup is the required kind, so a missing id
 * fails the bind rather than leaving a null field.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class MoreRecommendActivity$$ViewBinder<T extends MoreRecommendActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument names the field being filled, for the failure message when the view is
    // absent or of another type.
    view = finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
    target.mContentLayout = (LinearLayout) finder.castView(view, R.id.content_layout, "field 'mContentLayout'");
    view = finder.findRequiredView(source, R.id.hint_text, "field 'mHintText'");
    target.mHintText = (TextView) finder.castView(view, R.id.hint_text, "field 'mHintText'");
    view = finder.findRequiredView(source, R.id.hint_content, "field 'mHintContent'");
    target.mHintContent = (RelativeLayout) finder.castView(view, R.id.hint_content, "field 'mHintContent'");
    view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mTitleBar'");
    target.mTitleBar = (CommonTitleBar) finder.castView(view, R.id.common_title_bar, "field 'mTitleBar'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to the views once the binding ends.
    target.mContentLayout = null;
    target.mHintText = null;
    target.mHintContent = null;
    target.mTitleBar = null;
  }
}
