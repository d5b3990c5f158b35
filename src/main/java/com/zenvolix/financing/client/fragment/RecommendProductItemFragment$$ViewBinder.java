/*
 * Binds the fragment's annotated view fields to views found in its inflated layout, and clears
 * them again. bind looks up each id in source through the finder, then casts the view to the
 * field's declared type. unbind sets the same fourteen fields back to null. The quoted string
 * passed with each lookup only names the field, so an error for a missing or mistyped view can say
 * which field failed.
 */
package com.zenvolix.financing.client.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class RecommendProductItemFragment$$ViewBinder<T extends RecommendProductItemFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever was handed to ButterKnife.bind; in the fragment that is the root view it
   * just inflated. findRequiredView fails with an exception when an id is absent, so the layout
   * must contain every id listed here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_des_tv, "field 'mStatusDesTextView'");
    // castView returns the view typed to the receiving field. A view of the wrong class fails here
    // rather than later, when the field is first used.
    target.mStatusDesTextView = finder.castView(view, R.id.status_des_tv, "field 'mStatusDesTextView'");
    view = finder.findRequiredView(source, R.id.status_des_layout, "field 'mStatusDesLayout'");
    target.mStatusDesLayout = finder.castView(view, R.id.status_des_layout, "field 'mStatusDesLayout'");
    view = finder.findRequiredView(source, R.id.count_down_des_tv, "field 'mCountDownDesTextView'");
    target.mCountDownDesTextView = finder.castView(view, R.id.count_down_des_tv, "field 'mCountDownDesTextView'");
    view = finder.findRequiredView(source, R.id.recommend_product_count_down_layout, "field 'mRecommendProductCountDownLayout'");
    target.mRecommendProductCountDownLayout = finder.castView(view, R.id.recommend_product_count_down_layout, "field 'mRecommendProductCountDownLayout'");
    view = finder.findRequiredView(source, R.id.recommend_product_day_num_textview, "field 'mRecommendProductDayNumTextView'");
    target.mRecommendProductDayNumTextView = finder.castView(view, R.id.recommend_product_day_num_textview, "field 'mRecommendProductDayNumTextView'");
    view = finder.findRequiredView(source, R.id.recommend_product_hour_num_textview, "field 'mRecommendProductHourNumTextView'");
    target.mRecommendProductHourNumTextView = finder.castView(view, R.id.recommend_product_hour_num_textview, "field 'mRecommendProductHourNumTextView'");
    view = finder.findRequiredView(source, R.id.recommend_product_minute_num_textview, "field 'mRecommendProductMinuteNumTextView'");
    target.mRecommendProductMinuteNumTextView = finder.castView(view, R.id.recommend_product_minute_num_textview, "field 'mRecommendProductMinuteNumTextView'");
    view = finder.findRequiredView(source, R.id.recommend_product_second_num_textview, "field 'mRecommendProductSecondNumTextView'");
    target.mRecommendProductSecondNumTextView = finder.castView(view, R.id.recommend_product_second_num_textview, "field 'mRecommendProductSecondNumTextView'");
    view = finder.findRequiredView(source, R.id.talk_to_manager_layout, "field 'mTalkToManagerLayout'");
    target.mTalkToManagerLayout = finder.castView(view, R.id.talk_to_manager_layout, "field 'mTalkToManagerLayout'");
    view = finder.findRequiredView(source, R.id.divider_0, "field 'mBottomDivider'");
    // The divider field is a plain View, so the found view is stored without a cast.
    target.mBottomDivider = view;
    view = finder.findRequiredView(source, R.id.rate_iamge, "field 'rate_iamge'");
    target.rate_iamge = finder.castView(view, R.id.rate_iamge, "field 'rate_iamge'");
    view = finder.findRequiredView(source, R.id.rate_text, "field 'rate_text'");
    target.rate_text = finder.castView(view, R.id.rate_text, "field 'rate_text'");
    view = finder.findRequiredView(source, R.id.rate_rel, "field 'rate_rel'");
    target.rate_rel = finder.castView(view, R.id.rate_rel, "field 'rate_rel'");
    view = finder.findRequiredView(source, R.id.product_redeem_base_tv, "field 'product_redeem_base_tv'");
    target.product_redeem_base_tv = finder.castView(view, R.id.product_redeem_base_tv, "field 'product_redeem_base_tv'");
  }

  /**
   * Nulling the fields only drops the fragment's references to the views. The views themselves are
   * left untouched.
   */
  @Override public void unbind(T target) {
    target.mStatusDesTextView = null;
    target.mStatusDesLayout = null;
    target.mCountDownDesTextView = null;
    target.mRecommendProductCountDownLayout = null;
    target.mRecommendProductDayNumTextView = null;
    target.mRecommendProductHourNumTextView = null;
    target.mRecommendProductMinuteNumTextView = null;
    target.mRecommendProductSecondNumTextView = null;
    target.mTalkToManagerLayout = null;
    target.mBottomDivider = null;
    target.rate_iamge = null;
    target.rate_text = null;
    target.rate_rel = null;
    target.product_redeem_base_tv = null;
  }
}
