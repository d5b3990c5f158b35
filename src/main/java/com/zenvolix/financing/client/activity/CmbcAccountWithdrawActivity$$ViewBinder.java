/*
 * Binds the twelve view fields of the withdraw activity to views looked up by resource id in the
 * given source, and clears them again on unbind. Each lookup goes through the ButterKnife finder,
 * which fails with an error naming the field when a required view is absent or has the wrong type.
 * The activity can only use its view fields between a bind and the matching unbind.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class CmbcAccountWithdrawActivity$$ViewBinder<T extends CmbcAccountWithdrawActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Source is whatever the finder searches, here the activity itself, so this must run after the
   * layout is set. Each field is found and then cast to its declared type. The quoted description
   * appears only in the error thrown when an id is missing or the view type does not match.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.mAccountBankName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.account_bank_name, "field 'mAccountBankName'"), R.id.account_bank_name, "field 'mAccountBankName'");
    target.mAccountBankNo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.account_bank_no, "field 'mAccountBankNo'"), R.id.account_bank_no, "field 'mAccountBankNo'");
    target.mBankWithdrawExplain = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.bank_withdraw_explain, "field 'mBankWithdrawExplain'"), R.id.bank_withdraw_explain, "field 'mBankWithdrawExplain'");
    target.mBankIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.bank_icon, "field 'mBankIcon'"), R.id.bank_icon, "field 'mBankIcon'");
    target.mAccountBankIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.account_bank_icon, "field 'mAccountBankIcon'"), R.id.account_bank_icon, "field 'mAccountBankIcon'");
    target.mBankName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.bank_name, "field 'mBankName'"), R.id.bank_name, "field 'mBankName'");
    target.mBankNo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.bank_no, "field 'mBankNo'"), R.id.bank_no, "field 'mBankNo'");
    target.mRechargeAmount = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.recharge_amount, "field 'mRechargeAmount'"), R.id.recharge_amount, "field 'mRechargeAmount'");
    target.mSingleLowest = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.single_lowest, "field 'mSingleLowest'"), R.id.single_lowest, "field 'mSingleLowest'");
    // The field name is used as it stands on the activity; the description string must match it
    // for error messages to point at the right field.
    target.mOkBuuton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.ok_button, "field 'mOkBuuton'"), R.id.ok_button, "field 'mOkBuuton'");
    target.mCommonTitle = (CommonTitleBar) finder.castView((View) finder.findRequiredView(source, R.id.common_title_bar, "field 'mCommonTitle'"), R.id.common_title_bar, "field 'mCommonTitle'");
    target.mAccountPwd = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.account_pwd, "field 'mAccountPwd'"), R.id.account_pwd, "field 'mAccountPwd'");
  }

  /**
   * Nulls all twelve references so the target holds no views after unbinding; they must be bound
   * again before any use.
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
  }
}
