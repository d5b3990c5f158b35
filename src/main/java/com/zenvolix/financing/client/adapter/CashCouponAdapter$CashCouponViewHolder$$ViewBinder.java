/*
 * Attaches the nine view fields of a cash-coupon row holder to views found by resource id, and
 * detaches them again. bind looks up each id in the source through the ButterKnife Finder.
 * findRequiredView fails when the id is missing from the layout, and castView then converts the
 * result to the field's declared type. unbind sets every field back to null so the holder stops
 * referencing the views. The holder's constructor calls ButterKnife.bind, which finds this binder
 * by its class name.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CashCouponAdapter$CashCouponViewHolder$$ViewBinder<T extends CashCouponAdapter.CashCouponViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // mLin1 is declared as a plain View, so it is assigned directly without the castView step the
    // other fields use.
    target.mLin1 = (View) finder.findRequiredView(source, R.id.lin1, "field 'mLin1'");
    target.mSelectIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.select_icon, "field 'mSelectIcon'"), R.id.select_icon, "field 'mSelectIcon'");
    target.mPrice_icon = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price_icon, "field 'mPrice_icon'"), R.id.price_icon, "field 'mPrice_icon'");
    target.mPrice = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price, "field 'mPrice'"), R.id.price, "field 'mPrice'");
    target.mCashReedBase = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cash_reed_base, "field 'mCashReedBase'"), R.id.cash_reed_base, "field 'mCashReedBase'");
    target.mCashVold = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cash_vold, "field 'mCashVold'"), R.id.cash_vold, "field 'mCashVold'");
    target.mSource = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.source, "field 'mSource'"), R.id.source, "field 'mSource'");
    target.mStatus = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.status, "field 'mStatus'"), R.id.status, "field 'mStatus'");
    target.mItemContent = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.item_content, "field 'mItemContent'"), R.id.item_content, "field 'mItemContent'");
  }

  /**
   * Each field assigned in bind is reset here; a field added to bind needs a matching line here
   * too.
   */
  @Override public void unbind(T target) {
    target.mLin1 = null;
    target.mSelectIcon = null;
    target.mPrice_icon = null;
    target.mPrice = null;
    target.mCashReedBase = null;
    target.mCashVold = null;
    target.mSource = null;
    target.mStatus = null;
    target.mItemContent = null;
  }
}
