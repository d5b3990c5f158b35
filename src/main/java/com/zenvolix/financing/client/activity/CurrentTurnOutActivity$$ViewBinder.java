/*
 * Copies views out of an inflated layout into the sixteen annotated fields of a
 * CurrentTurnOutActivity, and later clears them again. For each field, bind looks up the view by
 * its resource id and casts it to the field's declared type. Each lookup is required, so a missing
 * or mistyped view fails during binding rather than on first use. unbind nulls every field set by
 * bind, so the pair must stay in step when a field is added or removed.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * The type parameter lets the same binder fill a CurrentTurnOutActivity or any subclass of it,
 * since it writes straight into the package-visible fields.
 */
public class CurrentTurnOutActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CurrentTurnOutActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView locates the view in source, and castView narrows
   * it to the field's type. The quoted field name is only used in the failure message, so it
   * should match the field it describes.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.account_bank_no, "field 'mAccountBankNo'");
    target.mAccountBankNo = finder.castView(view, R.id.account_bank_no, "field 'mAccountBankNo'");
    view = finder.findRequiredView(source, R.id.recharge_amount, "field 'mRechargeAmount'");
    target.mRechargeAmount = finder.castView(view, R.id.recharge_amount, "field 'mRechargeAmount'");
    view = finder.findRequiredView(source, R.id.bank_withdraw_explain, "field 'mBankExplain'");
    target.mBankExplain = finder.castView(view, R.id.bank_withdraw_explain, "field 'mBankExplain'");
    view = finder.findRequiredView(source, R.id.fast_out_layout, "field 'mFastOutLayout'");
    target.mFastOutLayout = finder.castView(view, R.id.fast_out_layout, "field 'mFastOutLayout'");
    view = finder.findRequiredView(source, R.id.ordinary_out_layout, "field 'mOrdinaryOutLayout'");
    target.mOrdinaryOutLayout = finder.castView(view, R.id.ordinary_out_layout, "field 'mOrdinaryOutLayout'");
    view = finder.findRequiredView(source, R.id.fast_out_icon, "field 'mFastOutIcon'");
    target.mFastOutIcon = finder.castView(view, R.id.fast_out_icon, "field 'mFastOutIcon'");
    view = finder.findRequiredView(source, R.id.ordinary_out_icon, "field 'mOrdinaryOutIcon'");
    target.mOrdinaryOutIcon = finder.castView(view, R.id.ordinary_out_icon, "field 'mOrdinaryOutIcon'");
    view = finder.findRequiredView(source, R.id.fast_out_description, "field 'mFastOutDescripTion'");
    target.mFastOutDescripTion = finder.castView(view, R.id.fast_out_description, "field 'mFastOutDescripTion'");
    view = finder.findRequiredView(source, R.id.ordinary_out_description, "field 'mOrdinaryOutDescripTion'");
    target.mOrdinaryOutDescripTion = finder.castView(view, R.id.ordinary_out_description, "field 'mOrdinaryOutDescripTion'");
    view = finder.findRequiredView(source, R.id.single_lowest, "field 'mSingleLowest'");
    target.mSingleLowest = finder.castView(view, R.id.single_lowest, "field 'mSingleLowest'");
    view = finder.findRequiredView(source, R.id.ok_button, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.ok_button, "field 'mOkButton'");
    view = finder.findRequiredView(source, R.id.prompt_layout, "field 'mPromptLayout'");
    target.mPromptLayout = finder.castView(view, R.id.prompt_layout, "field 'mPromptLayout'");
    view = finder.findRequiredView(source, R.id.account_bank_icon, "field 'mAccountBankIcon'");
    target.mAccountBankIcon = finder.castView(view, R.id.account_bank_icon, "field 'mAccountBankIcon'");
    view = finder.findRequiredView(source, R.id.account_bank_name, "field 'mAccountBankName'");
    target.mAccountBankName = finder.castView(view, R.id.account_bank_name, "field 'mAccountBankName'");
    // The turn_out_all view lands in mTurnInAll, the field the activity's click handler registers
    // for that id.
    view = finder.findRequiredView(source, R.id.turn_out_all, "field 'mTurnInAll'");
    target.mTurnInAll = finder.castView(view, R.id.turn_out_all, "field 'mTurnInAll'");
  }

  /**
   * Nulls the same sixteen fields that bind assigns, so the activity holds no view references
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mAccountBankNo = null;
    target.mRechargeAmount = null;
    target.mBankExplain = null;
    target.mFastOutLayout = null;
    target.mOrdinaryOutLayout = null;
    target.mFastOutIcon = null;
    target.mOrdinaryOutIcon = null;
    target.mFastOutDescripTion = null;
    target.mOrdinaryOutDescripTion = null;
    target.mSingleLowest = null;
    target.mOkButton = null;
    target.mPromptLayout = null;
    target.mAccountBankIcon = null;
    target.mAccountBankName = null;
    target.mTurnInAll = null;
  }
}
