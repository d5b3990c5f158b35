/*
 * Binds the six view fields of a wallet history row holder to their views by resource id, and
 * clears all of them again on unbind.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class WalletHisortyAdapter$WalletHistoryViewHolder$$ViewBinder<T extends WalletHisortyAdapter.WalletHistoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wallet_date, "field 'mWalletDate'");
    target.mWalletDate = finder.castView(view, R.id.wallet_date, "field 'mWalletDate'");
    view = finder.findRequiredView(source, R.id.wallet_status, "field 'mWalletStatus'");
    target.mWalletStatus = finder.castView(view, R.id.wallet_status, "field 'mWalletStatus'");
    view = finder.findRequiredView(source, R.id.wallet_type, "field 'mWalletType'");
    target.mWalletType = finder.castView(view, R.id.wallet_type, "field 'mWalletType'");
    view = finder.findRequiredView(source, R.id.wallet_balance, "field 'mWalletAcount'");
    target.mWalletAcount = finder.castView(view, R.id.wallet_balance, "field 'mWalletAcount'");
    view = finder.findRequiredView(source, R.id.wallet_info, "field 'mWalletInfo'");
    target.mWalletInfo = finder.castView(view, R.id.wallet_info, "field 'mWalletInfo'");
    view = finder.findRequiredView(source, R.id.icon_product_saletime_bg, "field 'mIConProductSaletimrBg'");
    target.mIConProductSaletimrBg = finder.castView(view, R.id.icon_product_saletime_bg, "field 'mIConProductSaletimrBg'");
  }

  @Override
  public void unbind(T target) {
    target.mWalletDate = null;
    target.mWalletStatus = null;
    target.mWalletType = null;
    target.mWalletAcount = null;
    target.mWalletInfo = null;
    target.mIConProductSaletimrBg = null;
  }
}
