/*
 * Binds the five view fields of UploadBankCardActivity from its inflated layout and later releases
 * them. bind looks up each view by resource id through the supplied Finder and casts it into the
 * matching target field. The quoted field name is used in any lookup or cast failure message.
 * unbind sets the same five fields back to null so the activity no longer holds the views.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class UploadBankCardActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.UploadBankCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is a required one, so a layout lacking any of these ids fails binding instead
    // of leaving a field null.
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.bank_name, "field 'mBankName'");
    target.mBankName = finder.castView(view, R.id.bank_name, "field 'mBankName'");
    view = finder.findRequiredView(source, R.id.bank_card_no, "field 'mBankCardNo'");
    target.mBankCardNo = finder.castView(view, R.id.bank_card_no, "field 'mBankCardNo'");
    view = finder.findRequiredView(source, R.id.bank_card, "field 'mBankCard'");
    target.mBankCard = finder.castView(view, R.id.bank_card, "field 'mBankCard'");
    view = finder.findRequiredView(source, R.id.ok_button, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.ok_button, "field 'mOkButton'");
  }

  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mBankName = null;
    target.mBankCardNo = null;
    target.mBankCard = null;
    target.mOkButton = null;
  }
}
