/*
 * Wires the detail screen's eleven view fields to their layout views and releases them again. bind
 * looks up each id in the inflated source through the finder, casts the view to the field's
 * declared type and assigns it to the target; unbind sets the same eleven fields back to null. The
 * activity's fields must stay non-private in this package for these direct assignments to compile,
 * and ButterKnife.bind on the activity finds this class by its name.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class MyStorkeDetailActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.MyStorkeDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if an id is missing from the layout, and the quoted field
    // description goes into that error, so a layout that drops one of these ids fails when the
    // screen opens rather than later on a null field.
    View view;
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.driver_icon, "field 'mDriverIcon'");
    target.mDriverIcon = finder.castView(view, R.id.driver_icon, "field 'mDriverIcon'");
    view = finder.findRequiredView(source, R.id.call_driver_phone_layout, "field 'mCallDriverPhoneLayout'");
    target.mCallDriverPhoneLayout = finder.castView(view, R.id.call_driver_phone_layout, "field 'mCallDriverPhoneLayout'");
    view = finder.findRequiredView(source, R.id.driver_name, "field 'mDriverName'");
    target.mDriverName = finder.castView(view, R.id.driver_name, "field 'mDriverName'");
    view = finder.findRequiredView(source, R.id.driver_rating_bar, "field 'mDriverRatingBar'");
    target.mDriverRatingBar = finder.castView(view, R.id.driver_rating_bar, "field 'mDriverRatingBar'");
    view = finder.findRequiredView(source, R.id.driver_level_numb, "field 'mDriverLevelNumb'");
    target.mDriverLevelNumb = finder.castView(view, R.id.driver_level_numb, "field 'mDriverLevelNumb'");
    view = finder.findRequiredView(source, R.id.license_plate, "field 'mLicensePlate'");
    target.mLicensePlate = finder.castView(view, R.id.license_plate, "field 'mLicensePlate'");
    view = finder.findRequiredView(source, R.id.car_name, "field 'mCarName'");
    target.mCarName = finder.castView(view, R.id.car_name, "field 'mCarName'");
    view = finder.findRequiredView(source, R.id.pay_fee, "field 'mPayFee'");
    target.mPayFee = finder.castView(view, R.id.pay_fee, "field 'mPayFee'");
    view = finder.findRequiredView(source, R.id.price_info_layout, "field 'mPriceInfoLayout'");
    target.mPriceInfoLayout = finder.castView(view, R.id.price_info_layout, "field 'mPriceInfoLayout'");
    view = finder.findRequiredView(source, R.id.pay_order, "field 'mPayOrder'");
    target.mPayOrder = finder.castView(view, R.id.pay_order, "field 'mPayOrder'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields bind set, so the views are no longer reachable through the target
    // after unbinding.
    target.mTitleBar = null;
    target.mDriverIcon = null;
    target.mCallDriverPhoneLayout = null;
    target.mDriverName = null;
    target.mDriverRatingBar = null;
    target.mDriverLevelNumb = null;
    target.mLicensePlate = null;
    target.mCarName = null;
    target.mPayFee = null;
    target.mPriceInfoLayout = null;
    target.mPayOrder = null;
  }
}
