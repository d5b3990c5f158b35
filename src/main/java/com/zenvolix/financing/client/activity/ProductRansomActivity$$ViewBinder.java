/*
 * Connects the ransom screen's layout views to the activity's package-visible fields. bind looks
 * up each of eight view ids in the source and casts the view into the matching field. unbind sets
 * the same eight fields back to null so the activity stops referencing the views. bind must run
 * after the layout is in place, since every lookup is required.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class ProductRansomActivity$$ViewBinder<T extends ProductRansomActivity>
      implements ButterKnife.ViewBinder<T> {
      @Override 
      public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source, and the quoted field
        // description goes into that failure message; castView then converts the view to the
        // field's declared type.
        view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.common_title_bar, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.ransom_money, "field 'mRansomMoney'");
        target.mRansomMoney = finder.castView(view, R.id.ransom_money, "field 'mRansomMoney'");
        // The buy_button id is stored in mRansomBUtton, which the activity uses as its redeem
        // submit button.
        view = finder.findRequiredView(source, R.id.buy_button, "field 'mRansomBUtton'");
        target.mRansomBUtton = finder.castView(view, R.id.buy_button, "field 'mRansomBUtton'");
        view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
        target.mProductName = finder.castView(view, R.id.product_name, "field 'mProductName'");
        view = finder.findRequiredView(source, R.id.arrival_time, "field 'mArrivalTime'");
        target.mArrivalTime = finder.castView(view, R.id.arrival_time, "field 'mArrivalTime'");
        view = finder.findRequiredView(source, R.id.all_ransom, "field 'mAllRansom'");
        target.mAllRansom = finder.castView(view, R.id.all_ransom, "field 'mAllRansom'");
        view = finder.findRequiredView(source, R.id.hold_ammount, "field 'mHoldeAmmount'");
        target.mHoldeAmmount = finder.castView(view, R.id.hold_ammount, "field 'mHoldeAmmount'");
        view = finder.findRequiredView(source, R.id.ransom_ammount, "field 'mRansomAmmount'");
        target.mRansomAmmount = finder.castView(view, R.id.ransom_ammount, "field 'mRansomAmmount'");
      }

      /**
       * Clears exactly the fields that bind assigned.
       */
      @Override public void unbind(T target) {
        target.mTitleBar = null;
        target.mRansomMoney = null;
        target.mRansomBUtton = null;
        target.mProductName = null;
        target.mArrivalTime = null;
        target.mAllRansom = null;
        target.mHoldeAmmount = null;
        target.mRansomAmmount = null;
      }
    }
