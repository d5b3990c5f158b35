/*
 * Binds the eleven annotated view fields of the activity to views looked up by resource id, and
 * clears them again on unbind. For each field, bind calls findRequiredView, which throws naming
 * the quoted field when the id is not in the layout, and then castView to convert the view to the
 * field's declared type. unbind nulls the same fields so the activity no longer holds its views.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class UpdateDhbInvestmentActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.UpdateDhbInvestmentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches for ids, which is the activity itself when it calls
   * ButterKnife.bind(this). The single local view is reused for each lookup, and each lookup is
   * followed by its cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.common_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = finder.castView(view, R.id.product_name, "field 'mProductName'");
    view = finder.findRequiredView(source, R.id.investment_amount, "field 'mInvestmentAmount'");
    target.mInvestmentAmount = finder.castView(view, R.id.investment_amount, "field 'mInvestmentAmount'");
    view = finder.findRequiredView(source, R.id.investment_start_end, "field 'mInvestmentStartEnd'");
    target.mInvestmentStartEnd = finder.castView(view, R.id.investment_start_end, "field 'mInvestmentStartEnd'");
    view = finder.findRequiredView(source, R.id.automatic_next_layout, "field 'mAutomaticNextLayout'");
    target.mAutomaticNextLayout = finder.castView(view, R.id.automatic_next_layout, "field 'mAutomaticNextLayout'");
    view = finder.findRequiredView(source, R.id.automatic_next_icon, "field 'mAutomaticNextIcon'");
    target.mAutomaticNextIcon = finder.castView(view, R.id.automatic_next_icon, "field 'mAutomaticNextIcon'");
    view = finder.findRequiredView(source, R.id.automatic_next, "field 'mAutomaticNext'");
    target.mAutomaticNext = finder.castView(view, R.id.automatic_next, "field 'mAutomaticNext'");
    view = finder.findRequiredView(source, R.id.maturity_ransom_layout, "field 'mMaturityRansomLayout'");
    target.mMaturityRansomLayout = finder.castView(view, R.id.maturity_ransom_layout, "field 'mMaturityRansomLayout'");
    view = finder.findRequiredView(source, R.id.maturity_ransom_icon, "field 'mMaturityRansomIcon'");
    target.mMaturityRansomIcon = finder.castView(view, R.id.maturity_ransom_icon, "field 'mMaturityRansomIcon'");
    view = finder.findRequiredView(source, R.id.maturity_ransom, "field 'mMaturityRansom'");
    target.mMaturityRansom = finder.castView(view, R.id.maturity_ransom, "field 'mMaturityRansom'");
    // The buy_button id fills the field named mButton, so the description string names mButton
    // rather than the id.
    view = finder.findRequiredView(source, R.id.buy_button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.buy_button, "field 'mButton'");
  }

  /**
   * Clears exactly the fields bind set, in the same order. After this call the activity's view
   * fields are null and must not be touched.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mProductName = null;
    target.mInvestmentAmount = null;
    target.mInvestmentStartEnd = null;
    target.mAutomaticNextLayout = null;
    target.mAutomaticNextIcon = null;
    target.mAutomaticNext = null;
    target.mMaturityRansomLayout = null;
    target.mMaturityRansomIcon = null;
    target.mMaturityRansom = null;
    target.mButton = null;
  }
}
