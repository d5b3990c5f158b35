/*
 * Connects the views of one reward row to the fields of MovableAwardAdapter.MovableViewHolder.
 * ButterKnife.bind, called from the holder's constructor, finds this binder by the holder's class
 * name and calls bind. bind looks up each view by id under the source view and casts it to the
 * field's type. unbind sets the same fields back to null. The quoted field name passed with each
 * id only feeds ButterKnife's error message.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class MovableAwardAdapter$MovableViewHolder$$ViewBinder<T extends MovableAwardAdapter.MovableViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pay_fee, "field 'mPayFee'");
    target.mPayFee = finder.castView(view, R.id.pay_fee, "field 'mPayFee'");
    view = finder.findRequiredView(source, R.id.start_taxi_time, "field 'mStartTaxiTime'");
    target.mStartTaxiTime = finder.castView(view, R.id.start_taxi_time, "field 'mStartTaxiTime'");
    view = finder.findRequiredView(source, R.id.taxi_start_address, "field 'mTaxiStartAddress'");
    target.mTaxiStartAddress = finder.castView(view, R.id.taxi_start_address, "field 'mTaxiStartAddress'");
    view = finder.findRequiredView(source, R.id.end_taxi_time, "field 'mEndTaxiTime'");
    target.mEndTaxiTime = finder.castView(view, R.id.end_taxi_time, "field 'mEndTaxiTime'");
    view = finder.findRequiredView(source, R.id.taxi_end_address, "field 'mTaxiEndAddress'");
    target.mTaxiEndAddress = finder.castView(view, R.id.taxi_end_address, "field 'mTaxiEndAddress'");
    view = finder.findRequiredView(source, R.id.lins, "field 'mLins'");
    // mLins is declared as a plain View, so the looked-up view is assigned without a cast.
    target.mLins = view;
    view = finder.findRequiredView(source, R.id.reward_status, "field 'mRewardStatus'");
    target.mRewardStatus = finder.castView(view, R.id.reward_status, "field 'mRewardStatus'");
    view = finder.findRequiredView(source, R.id.reward_amount_unit, "field 'mRewardAmountunit'");
    target.mRewardAmountunit = finder.castView(view, R.id.reward_amount_unit, "field 'mRewardAmountunit'");
    view = finder.findRequiredView(source, R.id.reward_amount, "field 'mRewardAmount'");
    target.mRewardAmount = finder.castView(view, R.id.reward_amount, "field 'mRewardAmount'");
    view = finder.findRequiredView(source, R.id.reward_time, "field 'mRewardTime'");
    target.mRewardTime = finder.castView(view, R.id.reward_time, "field 'mRewardTime'");
    view = finder.findRequiredView(source, R.id.reward_title, "field 'mRewardTitle'");
    target.mRewardTitle = finder.castView(view, R.id.reward_title, "field 'mRewardTitle'");
    view = finder.findRequiredView(source, R.id.reward_rule1, "field 'mRewardRule1'");
    target.mRewardRule1 = finder.castView(view, R.id.reward_rule1, "field 'mRewardRule1'");
    view = finder.findRequiredView(source, R.id.reward_rule2, "field 'mRewardRule2'");
    target.mRewardRule2 = finder.castView(view, R.id.reward_rule2, "field 'mRewardRule2'");
    view = finder.findRequiredView(source, R.id.reward_rule3, "field 'mRewardRule3'");
    target.mRewardRule3 = finder.castView(view, R.id.reward_rule3, "field 'mRewardRule3'");
    view = finder.findRequiredView(source, R.id.reward_rule4, "field 'mRewardRule4'");
    target.mRewardRule4 = finder.castView(view, R.id.reward_rule4, "field 'mRewardRule4'");
  }

  @Override
  public void unbind(T target) {
    target.mPayFee = null;
    target.mStartTaxiTime = null;
    target.mTaxiStartAddress = null;
    target.mEndTaxiTime = null;
    target.mTaxiEndAddress = null;
    target.mLins = null;
    target.mRewardStatus = null;
    target.mRewardAmountunit = null;
    target.mRewardAmount = null;
    target.mRewardTime = null;
    target.mRewardTitle = null;
    target.mRewardRule1 = null;
    target.mRewardRule2 = null;
    target.mRewardRule3 = null;
    target.mRewardRule4 = null;
  }
}
