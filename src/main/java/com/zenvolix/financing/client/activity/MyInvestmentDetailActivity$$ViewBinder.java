/*
 * Binds the views of the MyInvestmentDetailActivity layout into the activity's fields, and clears
 * them again. bind looks up each id in source through the ButterKnife Finder, casts the view to
 * the field's declared type and stores it on target. unbind sets the same fields back to null.
 * Each @Bind field in the activity has a matching find-and-cast pair in bind and a null assignment
 * in unbind, so adding or renaming a bound field means changing both places.
 */
package com.zenvolix.financing.client.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.TabLayout;

/**
 * Generic over T, so the same binder serves MyInvestmentDetailActivity and any subclass of it. It
 * keeps no fields of its own, so one instance can bind any number of targets.
 */
public class MyInvestmentDetailActivity$$ViewBinder<T extends MyInvestmentDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused as scratch for every lookup. Each field takes two steps: first find the view
    // by id, then cast it and assign it. The quoted field name is only the description used in
    // failure messages.
    View view;
    // findRequiredView throws an exception naming this description when the id is absent from
    // source. A layout that lacks any of these ids therefore fails at bind time instead of leaving
    // a null field. ButterKnife.bind(this) in the activity passes the activity as both target and
    // source.
    view = finder.findRequiredView(source, R.id.common_title, "field 'mCommonTitle'");
    // castView converts the found view to the type of the receiving field, here CommonTitleBar. If
    // the layout declares a different view class under this id, the failure happens here and
    // carries the field name in its message.
    target.mCommonTitle = finder.castView(view, R.id.common_title, "field 'mCommonTitle'");
    view = finder.findRequiredView(source, R.id.investment_number, "field 'mInvestmentNumber'");
    target.mInvestmentNumber = finder.castView(view, R.id.investment_number, "field 'mInvestmentNumber'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = finder.castView(view, R.id.product_name, "field 'mProductName'");
    view = finder.findRequiredView(source, R.id.earnings_number, "field 'mEarningsNumber'");
    target.mEarningsNumber = finder.castView(view, R.id.earnings_number, "field 'mEarningsNumber'");
    view = finder.findRequiredView(source, R.id.earnings_number_tv, "field 'mEarningsNumberTv'");
    target.mEarningsNumberTv = finder.castView(view, R.id.earnings_number_tv, "field 'mEarningsNumberTv'");
    view = finder.findRequiredView(source, R.id.total_earings_number, "field 'mTotalEarningsNumber'");
    target.mTotalEarningsNumber = finder.castView(view, R.id.total_earings_number, "field 'mTotalEarningsNumber'");
    view = finder.findRequiredView(source, R.id.total_earings_number_tv, "field 'mTotalEarningsNumberTv'");
    target.mTotalEarningsNumberTv = finder.castView(view, R.id.total_earings_number_tv, "field 'mTotalEarningsNumberTv'");
    view = finder.findRequiredView(source, R.id.product_duration, "field 'mProductDuration'");
    target.mProductDuration = finder.castView(view, R.id.product_duration, "field 'mProductDuration'");
    view = finder.findRequiredView(source, R.id.product_duration_tv, "field 'mProductDurationTv'");
    target.mProductDurationTv = finder.castView(view, R.id.product_duration_tv, "field 'mProductDurationTv'");
    view = finder.findRequiredView(source, R.id.product_rate, "field 'mProductRate'");
    target.mProductRate = finder.castView(view, R.id.product_rate, "field 'mProductRate'");
    view = finder.findRequiredView(source, R.id.product_start_rate, "field 'mProductStartRate'");
    target.mProductStartRate = finder.castView(view, R.id.product_start_rate, "field 'mProductStartRate'");
    view = finder.findRequiredView(source, R.id.product_end_rate, "field 'mProductEndRate'");
    target.mProductEndRate = finder.castView(view, R.id.product_end_rate, "field 'mProductEndRate'");
    view = finder.findRequiredView(source, R.id.product_purchase_time, "field 'mProductPuechaseTime'");
    target.mProductPuechaseTime = finder.castView(view, R.id.product_purchase_time, "field 'mProductPuechaseTime'");
    view = finder.findRequiredView(source, R.id.product_coupon_number, "field 'mProductCouponNumber'");
    target.mProductCouponNumber = finder.castView(view, R.id.product_coupon_number, "field 'mProductCouponNumber'");
    view = finder.findRequiredView(source, R.id.investment_order_no, "field 'mInvestmentOrderNo'");
    target.mInvestmentOrderNo = finder.castView(view, R.id.investment_order_no, "field 'mInvestmentOrderNo'");
    // The coupon layouts are a LinearLayout and two RelativeLayouts in the activity. The cast
    // types are taken from the fields, so the layout has to use those classes, or a subclass, for
    // these ids.
    view = finder.findRequiredView(source, R.id.coupon_layout, "field 'mCouponLayout'");
    target.mCouponLayout = finder.castView(view, R.id.coupon_layout, "field 'mCouponLayout'");
    view = finder.findRequiredView(source, R.id.coupon_menoy_layout, "field 'mCouponMenoyLayout'");
    target.mCouponMenoyLayout = finder.castView(view, R.id.coupon_menoy_layout, "field 'mCouponMenoyLayout'");
    view = finder.findRequiredView(source, R.id.coupon_number_layout, "field 'mCouponNumberLayout'");
    target.mCouponNumberLayout = finder.castView(view, R.id.coupon_number_layout, "field 'mCouponNumberLayout'");
    view = finder.findRequiredView(source, R.id.product_coupon_menoy, "field 'mProductCouponMenoy'");
    target.mProductCouponMenoy = finder.castView(view, R.id.product_coupon_menoy, "field 'mProductCouponMenoy'");
    view = finder.findRequiredView(source, R.id.investment_time_layout, "field 'mInvestmentTimeLayout'");
    target.mInvestmentTimeLayout = finder.castView(view, R.id.investment_time_layout, "field 'mInvestmentTimeLayout'");
    view = finder.findRequiredView(source, R.id.investment_time, "field 'mInvsetmenTime'");
    target.mInvsetmenTime = finder.castView(view, R.id.investment_time, "field 'mInvsetmenTime'");
    view = finder.findRequiredView(source, R.id.product_income_layout, "field 'mProductIncomLayout'");
    target.mProductIncomLayout = finder.castView(view, R.id.product_income_layout, "field 'mProductIncomLayout'");
    view = finder.findRequiredView(source, R.id.product_income, "field 'mProductIncome'");
    target.mProductIncome = finder.castView(view, R.id.product_income, "field 'mProductIncome'");
    view = finder.findRequiredView(source, R.id.cash_coupon_layout, "field 'mCashCouponLayout'");
    target.mCashCouponLayout = finder.castView(view, R.id.cash_coupon_layout, "field 'mCashCouponLayout'");
    view = finder.findRequiredView(source, R.id.cash_coupon, "field 'mCashCoupon'");
    target.mCashCoupon = finder.castView(view, R.id.cash_coupon, "field 'mCashCoupon'");
    view = finder.findRequiredView(source, R.id.change_expire_layout, "field 'mChangeExpireLayout'");
    target.mChangeExpireLayout = finder.castView(view, R.id.change_expire_layout, "field 'mChangeExpireLayout'");
    view = finder.findRequiredView(source, R.id.change_expire, "field 'mChangeExpire'");
    target.mChangeExpire = finder.castView(view, R.id.change_expire, "field 'mChangeExpire'");
    view = finder.findRequiredView(source, R.id.change_expire_mode, "field 'mChangeExpireMode'");
    target.mChangeExpireMode = finder.castView(view, R.id.change_expire_mode, "field 'mChangeExpireMode'");
    view = finder.findRequiredView(source, R.id.order_detail_layout, "field 'mOrderDetailLayout'");
    target.mOrderDetailLayout = finder.castView(view, R.id.order_detail_layout, "field 'mOrderDetailLayout'");
    // recycler_view feeds the plain order list. The tiantian ids below hold the tabbed order and
    // redemption panel, whose height the activity sets by hand.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecycleView'");
    target.mRecycleView = finder.castView(view, R.id.recycler_view, "field 'mRecycleView'");
    view = finder.findRequiredView(source, R.id.tiantian_order_detail_layout, "field 'mTiantianOrderLayout'");
    target.mTiantianOrderLayout = finder.castView(view, R.id.tiantian_order_detail_layout, "field 'mTiantianOrderLayout'");
    view = finder.findRequiredView(source, R.id.tiantian_order_tab, "field 'mTinaTianTab'");
    target.mTinaTianTab = finder.castView(view, R.id.tiantian_order_tab, "field 'mTinaTianTab'");
    view = finder.findRequiredView(source, R.id.tiantian_recycler_view, "field 'mTianTianRecyclerView'");
    target.mTianTianRecyclerView = finder.castView(view, R.id.tiantian_recycler_view, "field 'mTianTianRecyclerView'");
    // The ransom views are bound for every product category, so the layout must contain them even
    // when the activity keeps them hidden or disabled.
    view = finder.findRequiredView(source, R.id.ransom_button, "field 'mRansomButton'");
    target.mRansomButton = finder.castView(view, R.id.ransom_button, "field 'mRansomButton'");
    view = finder.findRequiredView(source, R.id.ransom_time, "field 'mRansomTime'");
    target.mRansomTime = finder.castView(view, R.id.ransom_time, "field 'mRansomTime'");
    view = finder.findRequiredView(source, R.id.ransom_button_layout, "field 'mRansomButtonLayout'");
    target.mRansomButtonLayout = finder.castView(view, R.id.ransom_button_layout, "field 'mRansomButtonLayout'");
    // msg_perform is the last lookup. If any earlier required view is missing, bind stops before
    // this point and the remaining fields are left unassigned.
    view = finder.findRequiredView(source, R.id.msg_perform, "field 'mMsgPerform'");
    target.mMsgPerform = finder.castView(view, R.id.msg_perform, "field 'mMsgPerform'");
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the target stops holding
   * references to the views. It does not remove click listeners or adapters the activity set on
   * them. A field added to bind but not here would keep its view reference after unbind.
   */
  @Override
  public void unbind(T target) {
    target.mCommonTitle = null;
    target.mInvestmentNumber = null;
    target.mProductName = null;
    target.mEarningsNumber = null;
    target.mEarningsNumberTv = null;
    target.mTotalEarningsNumber = null;
    target.mTotalEarningsNumberTv = null;
    target.mProductDuration = null;
    target.mProductDurationTv = null;
    target.mProductRate = null;
    target.mProductStartRate = null;
    target.mProductEndRate = null;
    target.mProductPuechaseTime = null;
    target.mProductCouponNumber = null;
    target.mInvestmentOrderNo = null;
    target.mCouponLayout = null;
    target.mCouponMenoyLayout = null;
    target.mCouponNumberLayout = null;
    target.mProductCouponMenoy = null;
    target.mInvestmentTimeLayout = null;
    target.mInvsetmenTime = null;
    target.mProductIncomLayout = null;
    target.mProductIncome = null;
    target.mCashCouponLayout = null;
    target.mCashCoupon = null;
    target.mChangeExpireLayout = null;
    target.mChangeExpire = null;
    target.mChangeExpireMode = null;
    target.mOrderDetailLayout = null;
    target.mRecycleView = null;
    target.mTiantianOrderLayout = null;
    target.mTinaTianTab = null;
    target.mTianTianRecyclerView = null;
    target.mRansomButton = null;
    target.mRansomTime = null;
    target.mRansomButtonLayout = null;
    target.mMsgPerform = null;
  }
}
