/*
 * Attaches the banner image and its surrounding layout in a bank-banner row holder to their views
 * by id, casting each one to its declared type. unbind clears both fields. The holder's
 * constructor triggers this binder through ButterKnife.bind.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class ConcurBankAdapter$ConcurBankViewHolder$$ViewBinder<T extends ConcurBankAdapter.ConcurBankViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.sales_bank_banner = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.sales_bank_banner, "field 'sales_bank_banner'"), R.id.sales_bank_banner, "field 'sales_bank_banner'");
    target.sales_bank_banner_layout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.sales_bank_banner_layout, "field 'sales_bank_banner_layout'"), R.id.sales_bank_banner_layout, "field 'sales_bank_banner_layout'");
  }

  /**
   * Both fields set in bind are reset here, which keeps the two methods in step.
   */
  @Override public void unbind(T target) {
    target.sales_bank_banner = null;
    target.sales_bank_banner_layout = null;
  }
}
