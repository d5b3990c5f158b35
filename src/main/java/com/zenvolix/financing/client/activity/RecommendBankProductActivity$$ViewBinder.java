/*
 * Binds the three view fields of RecommendBankProductActivity to the title bar, no-data layout and
 * product list found by id in the given source, and sets them back to null on unbind.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class RecommendBankProductActivity$$ViewBinder<T extends RecommendBankProductActivity> implements ButterKnife.ViewBinder<T>{

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field description when the id is not in the layout,
    // and castView converts the found view to the field's declared type.
    target.mTitleBar = finder.castView((View) finder.findRequiredView(source, R.id.common_title_bar, "field 'mTitleBar'"), R.id.common_title_bar, "field 'mTitleBar'");
    target.mNoDataLayout = finder.castView((View) finder.findRequiredView(source, R.id.no_data_layout, "field 'mNoDataLayout'"), R.id.no_data_layout, "field 'mNoDataLayout'");
    target.mProductList = finder.castView((View) finder.findRequiredView(source, R.id.product_list_rv, "field 'mProductList'"), R.id.product_list_rv, "field 'mProductList'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the activity's references to its views, so they are unusable after
    // unbind.
    target.mTitleBar = null;
    target.mNoDataLayout = null;
    target.mProductList = null;
  }
}
