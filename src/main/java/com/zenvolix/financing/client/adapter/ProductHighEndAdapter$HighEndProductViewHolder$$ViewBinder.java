/*
 * Wires the seven view fields of a HighEndProductViewHolder to views found by resource id, using
 * ButterKnife's Finder. For each field, bind first looks up the view under the source and then
 * casts it to the field's declared type. unbind sets the same fields back to null.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class ProductHighEndAdapter$HighEndProductViewHolder$$ViewBinder<T extends ProductHighEndAdapter.HighEndProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing under the source, and the quoted field name
    // appears in that failure message.
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = finder.castView(view, R.id.product_name, "field 'mProductName'");
    view = finder.findRequiredView(source, R.id.product_rate, "field 'mProductRate'");
    target.mProductRate = finder.castView(view, R.id.product_rate, "field 'mProductRate'");
    view = finder.findRequiredView(source, R.id.product_rate_unit, "field 'mProductRateUnit'");
    target.mProductRateUnit = finder.castView(view, R.id.product_rate_unit, "field 'mProductRateUnit'");
    view = finder.findRequiredView(source, R.id.product_start_money, "field 'mProductStartMoney'");
    target.mProductStartMoney = finder.castView(view, R.id.product_start_money, "field 'mProductStartMoney'");
    view = finder.findRequiredView(source, R.id.product_risk_info, "field 'mProductRiskInfo'");
    target.mProductRiskInfo = finder.castView(view, R.id.product_risk_info, "field 'mProductRiskInfo'");
    view = finder.findRequiredView(source, R.id.product_duration, "field 'mProductDuration'");
    target.mProductDuration = finder.castView(view, R.id.product_duration, "field 'mProductDuration'");
    // castView yields the field's own type, which is an ImageView here while the other six fields
    // are TextViews.
    view = finder.findRequiredView(source, R.id.product_status, "field 'mProductStatus'");
    target.mProductStatus = finder.castView(view, R.id.product_status, "field 'mProductStatus'");
  }

  /**
   * The fields cleared here must match the ones set in bind, so the holder keeps no references to
   * its views.
   */
  @Override public void unbind(T target) {
    target.mProductName = null;
    target.mProductRate = null;
    target.mProductRateUnit = null;
    target.mProductStartMoney = null;
    target.mProductRiskInfo = null;
    target.mProductDuration = null;
    target.mProductStatus = null;
  }
}
