/*
 * Wires the fields of a FinanceTaxiActivity (or a subclass) to the views in its inflated layout,
 * and clears those fields again. bind runs first: for each resource ID it finds the view inside
 * source, casts it to the type of the matching field and stores it on the target. unbind later
 * sets the same fields back to null. The class keeps no state of its own, so one binder instance
 * can serve many targets. The two methods must stay in step: each field set in bind is cleared in
 * unbind.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * The type parameter is bounded by FinanceTaxiActivity, so this binder also accepts subclasses,
 * since they inherit the same fields. The fields are assigned directly through target, so none of
 * them may be private; the binder sits in the activity's package so package-private fields work.
 * Renaming a field in the activity, or changing its visibility to private, stops this class from
 * compiling until the matching lines here change too.
 */
public class FinanceTaxiActivity$$ViewBinder<T extends FinanceTaxiActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The source argument is an Object rather than a View, and the finder decides how to search it
   * for each ID. Lookups happen in the written order, and the first failure throws. When that
   * happens, the fields bound before it stay set and the rest keep their old values, so callers
   * should not rely on a partly bound activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each raw view lives there only until the cast on the
    // next line stores it in a field.
    View view;
    // findRequiredView treats a missing ID as an error and throws instead of returning null. The
    // quoted text names the field so the failure message points at it. An optional view would need
    // a different finder call, not this one.
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    // castView infers its result type from the field being assigned, here mTitleBar. If the layout
    // puts a view of another class under this ID, the call fails with an exception that carries
    // the same field description, not a bare cast error.
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.my_storke, "field 'mMyStorke'");
    target.mMyStorke = finder.castView(view, R.id.my_storke, "field 'mMyStorke'");
    // The view under R.id.map goes to mMapView. Any per-instance setup that view needs is left to
    // the activity after binding, because this method only looks it up and casts it.
    view = finder.findRequiredView(source, R.id.map, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.map, "field 'mMapView'");
    view = finder.findRequiredView(source, R.id.start_icon, "field 'mStartIcon'");
    target.mStartIcon = finder.castView(view, R.id.start_icon, "field 'mStartIcon'");
    view = finder.findRequiredView(source, R.id.start_text, "field 'mStartText'");
    target.mStartText = finder.castView(view, R.id.start_text, "field 'mStartText'");
    view = finder.findRequiredView(source, R.id.map_layout, "field 'mMapLayout'");
    target.mMapLayout = finder.castView(view, R.id.map_layout, "field 'mMapLayout'");
    view = finder.findRequiredView(source, R.id.start_locations, "field 'mStartLocations'");
    target.mStartLocations = finder.castView(view, R.id.start_locations, "field 'mStartLocations'");
    view = finder.findRequiredView(source, R.id.map_bottom_layout, "field 'mMapBottomLayout'");
    target.mMapBottomLayout = finder.castView(view, R.id.map_bottom_layout, "field 'mMapBottomLayout'");
    view = finder.findRequiredView(source, R.id.start_end_address_layout, "field 'mStartEndAddressLayout'");
    target.mStartEndAddressLayout = finder.castView(view, R.id.start_end_address_layout, "field 'mStartEndAddressLayout'");
    // The start and end address views have separate IDs and separate fields. Swapping the two IDs
    // would still compile and bind without error, but each address would land in the other's
    // field.
    view = finder.findRequiredView(source, R.id.taxi_start_address, "field 'mTaxiStartAddress'");
    target.mTaxiStartAddress = finder.castView(view, R.id.taxi_start_address, "field 'mTaxiStartAddress'");
    view = finder.findRequiredView(source, R.id.taxi_end_address, "field 'mTaxiEndAddress'");
    target.mTaxiEndAddress = finder.castView(view, R.id.taxi_end_address, "field 'mTaxiEndAddress'");
    // The estimate-price layout, car type, relief and platform-exclusive text groups, and the
    // actual and expected prices are bound as independent fields. A layout that drops any one of
    // these IDs makes the whole bind call throw at that step.
    view = finder.findRequiredView(source, R.id.map_estimate_price_layout, "field 'mEstimatePriceLayout'");
    target.mEstimatePriceLayout = finder.castView(view, R.id.map_estimate_price_layout, "field 'mEstimatePriceLayout'");
    view = finder.findRequiredView(source, R.id.car_type_name, "field 'mCarTypeName'");
    target.mCarTypeName = finder.castView(view, R.id.car_type_name, "field 'mCarTypeName'");
    view = finder.findRequiredView(source, R.id.relief_text, "field 'mReliefText'");
    target.mReliefText = finder.castView(view, R.id.relief_text, "field 'mReliefText'");
    // Each relief and platform-exclusive group is bound as three views: a text, a number and an
    // enclosing layout. The activity can therefore fill the values and hide the group separately.
    view = finder.findRequiredView(source, R.id.relief_text_number, "field 'mReliefTextNumber'");
    target.mReliefTextNumber = finder.castView(view, R.id.relief_text_number, "field 'mReliefTextNumber'");
    view = finder.findRequiredView(source, R.id.relief_text_layout, "field 'mReliefTextLayout'");
    target.mReliefTextLayout = finder.castView(view, R.id.relief_text_layout, "field 'mReliefTextLayout'");
    view = finder.findRequiredView(source, R.id.platfrom_exclusive_text, "field 'mPlatfromExclusiveText'");
    target.mPlatfromExclusiveText = finder.castView(view, R.id.platfrom_exclusive_text, "field 'mPlatfromExclusiveText'");
    view = finder.findRequiredView(source, R.id.platfrom_exclusive_text_number, "field 'mPlatfromExclusiveTextNumber'");
    target.mPlatfromExclusiveTextNumber = finder.castView(view, R.id.platfrom_exclusive_text_number, "field 'mPlatfromExclusiveTextNumber'");
    view = finder.findRequiredView(source, R.id.platfrom_exclusive_text_layout, "field 'mPlatfromExclusiveTextLayout'");
    target.mPlatfromExclusiveTextLayout = finder.castView(view, R.id.platfrom_exclusive_text_layout, "field 'mPlatfromExclusiveTextLayout'");
    view = finder.findRequiredView(source, R.id.actual_price, "field 'mActualPrice'");
    target.mActualPrice = finder.castView(view, R.id.actual_price, "field 'mActualPrice'");
    view = finder.findRequiredView(source, R.id.expected_price, "field 'mExpectedPrice'");
    target.mExpectedPrice = finder.castView(view, R.id.expected_price, "field 'mExpectedPrice'");
    view = finder.findRequiredView(source, R.id.select_xiyi, "field 'mSelectXiyi'");
    target.mSelectXiyi = finder.castView(view, R.id.select_xiyi, "field 'mSelectXiyi'");
    view = finder.findRequiredView(source, R.id.caocao_xiyi, "field 'mCaocaoXiyi'");
    target.mCaocaoXiyi = finder.castView(view, R.id.caocao_xiyi, "field 'mCaocaoXiyi'");
    view = finder.findRequiredView(source, R.id.price_info, "field 'mPriceInfo'");
    target.mPriceInfo = finder.castView(view, R.id.price_info, "field 'mPriceInfo'");
    view = finder.findRequiredView(source, R.id.caocao_msg_tip, "field 'mCaocaoMsgTip'");
    target.mCaocaoMsgTip = finder.castView(view, R.id.caocao_msg_tip, "field 'mCaocaoMsgTip'");
    // The call-car, waiting-orders and cancel-order views are only bound here; no click listeners
    // are attached. Any handling for them has to be registered elsewhere after bind returns.
    view = finder.findRequiredView(source, R.id.call_car_button, "field 'mCallCarButton'");
    target.mCallCarButton = finder.castView(view, R.id.call_car_button, "field 'mCallCarButton'");
    view = finder.findRequiredView(source, R.id.waiting_orders, "field 'mWaitingOrders'");
    target.mWaitingOrders = finder.castView(view, R.id.waiting_orders, "field 'mWaitingOrders'");
    // The field name mWaitingOrserText differs in spelling from the ID waiting_orders_text. That
    // is harmless because the ID and the field are matched explicitly on these two lines.
    view = finder.findRequiredView(source, R.id.waiting_orders_text, "field 'mWaitingOrserText'");
    target.mWaitingOrserText = finder.castView(view, R.id.waiting_orders_text, "field 'mWaitingOrserText'");
    view = finder.findRequiredView(source, R.id.cancel_order_button, "field 'mCancelOrderButton'");
    target.mCancelOrderButton = finder.castView(view, R.id.cancel_order_button, "field 'mCancelOrderButton'");
    // The driver panel fields, from mDriverInfoLayout to mCancelOrder, come from distinct IDs in
    // the same layout. Their order here affects only which missing ID is reported first.
    view = finder.findRequiredView(source, R.id.driver_info_layout, "field 'mDriverInfoLayout'");
    target.mDriverInfoLayout = finder.castView(view, R.id.driver_info_layout, "field 'mDriverInfoLayout'");
    view = finder.findRequiredView(source, R.id.order_status, "field 'mOrderStatus'");
    target.mOrderStatus = finder.castView(view, R.id.order_status, "field 'mOrderStatus'");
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
    view = finder.findRequiredView(source, R.id.cancel_order, "field 'mCancelOrder'");
    target.mCancelOrder = finder.castView(view, R.id.cancel_order, "field 'mCancelOrder'");
    // The rating-screen views bound below reuse the price, relief and platform-exclusive pattern
    // with separate IDs ending in _rating. They therefore get their own fields rather than sharing
    // the earlier ones.
    view = finder.findRequiredView(source, R.id.storke_rating_layout, "field 'mStorkeRatingLayout'");
    target.mStorkeRatingLayout = finder.castView(view, R.id.storke_rating_layout, "field 'mStorkeRatingLayout'");
    view = finder.findRequiredView(source, R.id.rating_finsh, "field 'mRatingsFinish'");
    target.mRatingsFinish = finder.castView(view, R.id.rating_finsh, "field 'mRatingsFinish'");
    view = finder.findRequiredView(source, R.id.storke_rating_bar, "field 'mRatingBar'");
    target.mRatingBar = finder.castView(view, R.id.storke_rating_bar, "field 'mRatingBar'");
    view = finder.findRequiredView(source, R.id.rating_txt1, "field 'mRatingText1'");
    target.mRatingText1 = finder.castView(view, R.id.rating_txt1, "field 'mRatingText1'");
    view = finder.findRequiredView(source, R.id.rating_txt2, "field 'mRatingText2'");
    target.mRatingText2 = finder.castView(view, R.id.rating_txt2, "field 'mRatingText2'");
    view = finder.findRequiredView(source, R.id.rating_txt3, "field 'mRatingText3'");
    target.mRatingText3 = finder.castView(view, R.id.rating_txt3, "field 'mRatingText3'");
    view = finder.findRequiredView(source, R.id.submit_rating, "field 'mSubmitRatking'");
    target.mSubmitRatking = finder.castView(view, R.id.submit_rating, "field 'mSubmitRatking'");
    view = finder.findRequiredView(source, R.id.taxi_ad, "field 'mTaxiAd'");
    target.mTaxiAd = finder.castView(view, R.id.taxi_ad, "field 'mTaxiAd'");
    // Both mExpectedPrice1Rating and mExpectedPriceRating are bound from different IDs. Confusing
    // the two IDs would silently put the wrong view in a field, as long as the view types still
    // match.
    view = finder.findRequiredView(source, R.id.expected_price1_rating, "field 'mExpectedPrice1Rating'");
    target.mExpectedPrice1Rating = finder.castView(view, R.id.expected_price1_rating, "field 'mExpectedPrice1Rating'");
    view = finder.findRequiredView(source, R.id.expected_price_rating, "field 'mExpectedPriceRating'");
    target.mExpectedPriceRating = finder.castView(view, R.id.expected_price_rating, "field 'mExpectedPriceRating'");
    view = finder.findRequiredView(source, R.id.actual_price_rating, "field 'mActualPriceRating'");
    target.mActualPriceRating = finder.castView(view, R.id.actual_price_rating, "field 'mActualPriceRating'");
    view = finder.findRequiredView(source, R.id.relief_text_layout_rating, "field 'mReliefTextLayoutRating'");
    target.mReliefTextLayoutRating = finder.castView(view, R.id.relief_text_layout_rating, "field 'mReliefTextLayoutRating'");
    view = finder.findRequiredView(source, R.id.relief_text_rating, "field 'mReliefTextRating'");
    target.mReliefTextRating = finder.castView(view, R.id.relief_text_rating, "field 'mReliefTextRating'");
    view = finder.findRequiredView(source, R.id.relief_number_rating, "field 'mReliefNumberRating'");
    target.mReliefNumberRating = finder.castView(view, R.id.relief_number_rating, "field 'mReliefNumberRating'");
    view = finder.findRequiredView(source, R.id.platfrom_exclusive_layout_rating, "field 'mPlatfromLayoutRating'");
    target.mPlatfromLayoutRating = finder.castView(view, R.id.platfrom_exclusive_layout_rating, "field 'mPlatfromLayoutRating'");
    view = finder.findRequiredView(source, R.id.platfrom_exclusive_text_rating, "field 'mPlatfromTextRating'");
    target.mPlatfromTextRating = finder.castView(view, R.id.platfrom_exclusive_text_rating, "field 'mPlatfromTextRating'");
    view = finder.findRequiredView(source, R.id.platfrom_exclusive_number_rating, "field 'mPlatfromNumberRating'");
    target.mPlatfromNumberRating = finder.castView(view, R.id.platfrom_exclusive_number_rating, "field 'mPlatfromNumberRating'");
    // The last two lookups fill the movable prompt layout and its info text. If either ID is
    // missing, every earlier field is already assigned when the exception is thrown.
    view = finder.findRequiredView(source, R.id.movable_prompt_layout, "field 'mMovablePromptLayout'");
    target.mMovablePromptLayout = finder.castView(view, R.id.movable_prompt_layout, "field 'mMovablePromptLayout'");
    view = finder.findRequiredView(source, R.id.movable_prompt_info, "field 'mMovablePromptInfo'");
    target.mMovablePromptInfo = finder.castView(view, R.id.movable_prompt_info, "field 'mMovablePromptInfo'");
  }

  /**
   * Clears every field that bind assigned, in the same order: 58 assignments in each method. A
   * field added to bind but left out here would keep pointing at its view after unbinding.
   */
  @Override public void unbind(T target) {
    // Nulling happens unconditionally, so calling unbind on a target that was never bound, or was
    // only partly bound, simply leaves those fields null.
    target.mTitleBar = null;
    target.mMyStorke = null;
    target.mMapView = null;
    target.mStartIcon = null;
    target.mStartText = null;
    target.mMapLayout = null;
    target.mStartLocations = null;
    target.mMapBottomLayout = null;
    target.mStartEndAddressLayout = null;
    target.mTaxiStartAddress = null;
    target.mTaxiEndAddress = null;
    target.mEstimatePriceLayout = null;
    target.mCarTypeName = null;
    target.mReliefText = null;
    target.mReliefTextNumber = null;
    target.mReliefTextLayout = null;
    target.mPlatfromExclusiveText = null;
    target.mPlatfromExclusiveTextNumber = null;
    target.mPlatfromExclusiveTextLayout = null;
    target.mActualPrice = null;
    target.mExpectedPrice = null;
    target.mSelectXiyi = null;
    target.mCaocaoXiyi = null;
    target.mPriceInfo = null;
    target.mCaocaoMsgTip = null;
    target.mCallCarButton = null;
    target.mWaitingOrders = null;
    target.mWaitingOrserText = null;
    target.mCancelOrderButton = null;
    target.mDriverInfoLayout = null;
    target.mOrderStatus = null;
    target.mDriverIcon = null;
    target.mCallDriverPhoneLayout = null;
    target.mDriverName = null;
    target.mDriverRatingBar = null;
    target.mDriverLevelNumb = null;
    target.mLicensePlate = null;
    target.mCarName = null;
    target.mCancelOrder = null;
    target.mStorkeRatingLayout = null;
    target.mRatingsFinish = null;
    target.mRatingBar = null;
    target.mRatingText1 = null;
    target.mRatingText2 = null;
    target.mRatingText3 = null;
    target.mSubmitRatking = null;
    target.mTaxiAd = null;
    target.mExpectedPrice1Rating = null;
    target.mExpectedPriceRating = null;
    target.mActualPriceRating = null;
    target.mReliefTextLayoutRating = null;
    target.mReliefTextRating = null;
    target.mReliefNumberRating = null;
    target.mPlatfromLayoutRating = null;
    target.mPlatfromTextRating = null;
    target.mPlatfromNumberRating = null;
    target.mMovablePromptLayout = null;
    // After this line every view field on the target is null. Code in the activity that runs after
    // unbinding must check for null before using any of these views.
    target.mMovablePromptInfo = null;
  }
}
