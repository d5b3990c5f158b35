/*
 * Binds the withdraw screen's view fields from a layout and clears them again. bind looks up each
 * id in the given source through the finder and assigns the cast view to the matching field of the
 * target. unbind sets the same thirteen fields back to null. The activity's fields have package
 * access, so this class, in the same package, can write them directly.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CgfbAccountWithdrawActivity$$ViewBinder<T extends CgfbAccountWithdrawActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findRequiredView, which ButterKnife makes fail when the view is
   * absent; the quoted field text only labels that failure. castView then casts the view to the
   * field's declared type, such as EditText for mRechargeAmount, so a layout view of another type
   * fails here rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_bank_name, "field 'mAccountBankName'");
    target.mAccountBankName = finder.castView(view, R.id.account_bank_name, "field 'mAccountBankName'");
    view = finder.findRequiredView(source, R.id.account_bank_no, "field 'mAccountBankNo'");
    target.mAccountBankNo = finder.castView(view, R.id.account_bank_no, "field 'mAccountBankNo'");
    view = finder.findRequiredView(source, R.id.bank_withdraw_explain, "field 'mBankWithdrawExplain'");
    target.mBankWithdrawExplain = finder.castView(view, R.id.bank_withdraw_explain, "field 'mBankWithdrawExplain'");
    view = finder.findRequiredView(source, R.id.bank_icon, "field 'mBankIcon'");
    target.mBankIcon = finder.castView(view, R.id.bank_icon, "field 'mBankIcon'");
    view = finder.findRequiredView(source, R.id.account_bank_icon, "field 'mAccountBankIcon'");
    target.mAccountBankIcon = finder.castView(view, R.id.account_bank_icon, "field 'mAccountBankIcon'");
    view = finder.findRequiredView(source, R.id.bank_name, "field 'mBankName'");
    target.mBankName = finder.castView(view, R.id.bank_name, "field 'mBankName'");
    view = finder.findRequiredView(source, R.id.bank_no, "field 'mBankNo'");
    target.mBankNo = finder.castView(view, R.id.bank_no, "field 'mBankNo'");
    view = finder.findRequiredView(source, R.id.recharge_amount, "field 'mRechargeAmount'");
    target.mRechargeAmount = finder.castView(view, R.id.recharge_amount, "field 'mRechargeAmount'");
    view = finder.findRequiredView(source, R.id.single_lowest, "field 'mSingleLowest'");
    target.mSingleLowest = finder.castView(view, R.id.single_lowest, "field 'mSingleLowest'");
    view = finder.findRequiredView(source, R.id.ok_button, "field 'mOkBuuton'");
    target.mOkBuuton = finder.castView(view, R.id.ok_button, "field 'mOkBuuton'");
    view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mCommonTitle'");
    target.mCommonTitle = finder.castView(view, R.id.common_title_bar, "field 'mCommonTitle'");
    view = finder.findRequiredView(source, R.id.account_pwd, "field 'mAccountPwd'");
    target.mAccountPwd = finder.castView(view, R.id.account_pwd, "field 'mAccountPwd'");
    view = finder.findRequiredView(source, R.id.account_recharge_prompt0, "field 'mAccountRechargePrompt0'");
    target.mAccountRechargePrompt0 = finder.castView(view, R.id.account_recharge_prompt0, "field 'mAccountRechargePrompt0'");
  }

  /**
   * Nulls every field that bind set, so the target no longer holds the views once the screen is
   * torn down; listeners the activity attached to those views are left as they are.
   */
  @Override public void unbind(T target) {
    target.mAccountBankName = null;
    target.mAccountBankNo = null;
    target.mBankWithdrawExplain = null;
    target.mBankIcon = null;
    target.mAccountBankIcon = null;
    target.mBankName = null;
    target.mBankNo = null;
    target.mRechargeAmount = null;
    target.mSingleLowest = null;
    target.mOkBuuton = null;
    target.mCommonTitle = null;
    target.mAccountPwd = null;
    target.mAccountRechargePrompt0 = null;
  }
}
