/*
 * Butter Knife binder for CurrentTurnInActivity. bind looks up eleven views by resource id in
 * source, casts each to its declared field type, and assigns it to the activity. unbind nulls the
 * same eleven fields. The activity calls the binding through ButterKnife.bind in onCreate, before
 * any of these fields are used.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CurrentTurnInActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CurrentTurnInActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // In each pair, findRequiredView fails if the id is absent and castView checks the type. The
    // quoted field description is only used to name the field in that failure.
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    // The field names here, including mBankWithdeawExplain and mImmendiate_recharge, must match
    // the activity's declarations exactly, since the binder assigns them directly.
    view = finder.findRequiredView(source, R.id.account_bank_no, "field 'mAccountBankNo'");
    target.mAccountBankNo = finder.castView(view, R.id.account_bank_no, "field 'mAccountBankNo'");
    view = finder.findRequiredView(source, R.id.bank_withdraw_explain, "field 'mBankWithdeawExplain'");
    target.mBankWithdeawExplain = finder.castView(view, R.id.bank_withdraw_explain, "field 'mBankWithdeawExplain'");
    view = finder.findRequiredView(source, R.id.immediate_recharge, "field 'mImmendiate_recharge'");
    target.mImmendiate_recharge = finder.castView(view, R.id.immediate_recharge, "field 'mImmendiate_recharge'");
    view = finder.findRequiredView(source, R.id.single_lowest, "field 'mSingleLowest'");
    target.mSingleLowest = finder.castView(view, R.id.single_lowest, "field 'mSingleLowest'");
    view = finder.findRequiredView(source, R.id.recharge_amount, "field 'mRechargeAmount'");
    target.mRechargeAmount = finder.castView(view, R.id.recharge_amount, "field 'mRechargeAmount'");
    view = finder.findRequiredView(source, R.id.ok_button, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.ok_button, "field 'mOkButton'");
    view = finder.findRequiredView(source, R.id.account_bank_icon, "field 'mAccountBankIcon'");
    target.mAccountBankIcon = finder.castView(view, R.id.account_bank_icon, "field 'mAccountBankIcon'");
    view = finder.findRequiredView(source, R.id.account_bank_name, "field 'mAccountBankName'");
    target.mAccountBankName = finder.castView(view, R.id.account_bank_name, "field 'mAccountBankName'");
    view = finder.findRequiredView(source, R.id.turn_in_all, "field 'mTurnInAll'");
    target.mTurnInAll = finder.castView(view, R.id.turn_in_all, "field 'mTurnInAll'");
    view = finder.findRequiredView(source, R.id.prompt_layout, "field 'mPromptLayout'");
    target.mPromptLayout = finder.castView(view, R.id.prompt_layout, "field 'mPromptLayout'");
  }

  @Override
  public void unbind(T target) {
    // Drops every view reference set in bind, so the activity no longer holds the views after
    // unbinding.
    target.mTitleBar = null;
    target.mAccountBankNo = null;
    target.mBankWithdeawExplain = null;
    target.mImmendiate_recharge = null;
    target.mSingleLowest = null;
    target.mRechargeAmount = null;
    target.mOkButton = null;
    target.mAccountBankIcon = null;
    target.mAccountBankName = null;
    target.mTurnInAll = null;
    target.mPromptLayout = null;
  }
}
