/*
 * ButterKnife binder for TaxiChargeDetailsActivity: bind finds the fee container, the total fee
 * text, the pricing-rules link and the title bar by id and assigns them to the activity's fields,
 * throwing if any id is missing. unbind sets all four fields back to null so the activity no
 * longer holds those views.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class TaxiChargeDetailsActivity$$ViewBinder<T extends TaxiChargeDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fee_layout, "field 'mFeeLayout'");
    target.mFeeLayout = finder.castView(view, R.id.fee_layout, "field 'mFeeLayout'");
    view = finder.findRequiredView(source, R.id.pay_fee, "field 'mPayFee'");
    target.mPayFee = finder.castView(view, R.id.pay_fee, "field 'mPayFee'");
    view = finder.findRequiredView(source, R.id.pricing_rules, "field 'mPricingRules'");
    target.mPricingRules = finder.castView(view, R.id.pricing_rules, "field 'mPricingRules'");
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
  }

  @Override public void unbind(T target) {
    target.mFeeLayout = null;
    target.mPayFee = null;
    target.mPricingRules = null;
    target.mTitleBar = null;
  }
}
