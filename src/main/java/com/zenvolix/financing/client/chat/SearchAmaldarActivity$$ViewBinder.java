/*
 * Assigns the four views of SearchAmaldarActivity's layout to its package-visible fields by id
 * through ButterKnife's finder, and clears them again on unbind. Each lookup uses
 * findRequiredView, so a layout missing one of these ids fails during bind, with the field name in
 * the message.
 */
package com.zenvolix.financing.client.chat;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class SearchAmaldarActivity$$ViewBinder<T extends SearchAmaldarActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up and then cast to the field's type, in the same order the fields are
   * declared.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cancel_text, "field 'mCancelTextView'");
    target.mCancelTextView = finder.castView(view, R.id.cancel_text, "field 'mCancelTextView'");
    view = finder.findRequiredView(source, R.id.search_edit, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.search_edit, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.mainAmaldar_contacts_lv, "field 'mContactsView'");
    target.mContactsView = finder.castView(view, R.id.mainAmaldar_contacts_lv, "field 'mContactsView'");
    view = finder.findRequiredView(source, R.id.no_search_data, "field 'mNoDataTextView'");
    target.mNoDataTextView = finder.castView(view, R.id.no_search_data, "field 'mNoDataTextView'");
  }

  /**
   * Nulls every bound field so the views are no longer referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.mCancelTextView = null;
    target.mEditText = null;
    target.mContactsView = null;
    target.mNoDataTextView = null;
  }
}
