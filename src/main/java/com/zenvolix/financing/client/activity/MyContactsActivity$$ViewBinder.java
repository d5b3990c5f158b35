/*
 * Binds the five view fields of MyContactsActivity to the views with matching IDs, and clears them
 * again. bind must run before the activity touches any of those fields, and unbind drops the
 * references once the screen is done with them. Each lookup passes a field description that
 * ButterKnife puts in its error when a required view is missing from the source.
 */
package com.zenvolix.financing.client.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.soldalix.android.androidcommon.widget.SideBar;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class MyContactsActivity$$ViewBinder<T extends MyContactsActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each field goes through findRequiredView, which fails instead of returning null when the ID
     * is absent, and then through castView, which checks the view against the declared field type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        target.mContactsRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source,
                R.id.lv_customers, "field 'mContactsRecyclerView'"), R.id.lv_customers, "field 'mContactsRecyclerView'");

        target.mSideBar = (SideBar) finder.castView((View) finder.findRequiredView(source, R.id.sidebar,
                "field 'mSideBar'"), R.id.sidebar, "field 'mSideBar'");

        target.mCommonTitleBar = (CommonTitleBar) finder.castView((View) finder.findRequiredView(source,
                R.id.common_title_bar, "field 'mCommonTitleBar'"), R.id.common_title_bar,
                "field 'mCommonTitleBar'");

        target.mNoDataContent = (LinearLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.no_data_content, "field 'mNoDataContent'"), R.id.no_data_content, "field 'mNoDataContent'");

        target.mContactContent = (LinearLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.contact_content, "field 'mContactContent'"), R.id.contact_content, "field 'mContactContent'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field lets the views be collected; after this the fields must not be
        // used until bind runs again.
        target.mContactsRecyclerView = null;
        target.mSideBar = null;
        target.mCommonTitleBar = null;
        target.mNoDataContent = null;
        target.mContactContent = null;
    }
}
