/*
 * Binds seven views of the activity's layout to the matching fields of the target activity, and
 * releases them again. bind looks up each view by resource id with findRequiredView and then
 * stores it in its field through castView, which casts the view to the field's type. The label
 * string passed with each lookup names the field, so a failed lookup or cast can say which field
 * it was. bind needs the content view to be set first, and RecommendSubjectProductActivity calls
 * it right after setContentView. unbind sets the same seven fields back to null.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class RecommendSubjectProductActivity$$ViewBinder<T extends RecommendSubjectProductActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of lines reuses the one local view: the first line finds the view, the second
    // casts it and stores it. The fields don't depend on each other, so their order doesn't
    // matter.
    view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.common_title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.no_data_layout, "field 'mNoDataLayout'");
    target.mNoDataLayout = finder.castView(view, R.id.no_data_layout, "field 'mNoDataLayout'");
    view = finder.findRequiredView(source, R.id.product_list_rv, "field 'mProductList'");
    target.mProductList = finder.castView(view, R.id.product_list_rv, "field 'mProductList'");
    view = finder.findRequiredView(source, R.id.subject_message_layout, "field 'subject_message_layout'");
    target.subject_message_layout = finder.castView(view, R.id.subject_message_layout, "field 'subject_message_layout'");
    view = finder.findRequiredView(source, R.id.subject_detail_icon, "field 'subject_detail_icon'");
    target.subject_detail_icon = finder.castView(view, R.id.subject_detail_icon, "field 'subject_detail_icon'");
    view = finder.findRequiredView(source, R.id.subject_detail_text, "field 'subject_detail_text'");
    target.subject_detail_text = finder.castView(view, R.id.subject_detail_text, "field 'subject_detail_text'");
    view = finder.findRequiredView(source, R.id.subject_message_text, "field 'subject_message_text'");
    target.subject_message_text = finder.castView(view, R.id.subject_message_text, "field 'subject_message_text'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind set. When a field is added to or removed from bind, this
    // list has to change with it.
    target.mTitleBar = null;
    target.mNoDataLayout = null;
    target.mProductList = null;
    target.subject_message_layout = null;
    target.subject_detail_icon = null;
    target.subject_detail_text = null;
    target.subject_message_text = null;
  }
}
