/*
 * Binds the four text views of a transaction row holder by looking each one up by resource id in
 * the given source and storing it in the matching holder field. bind fails if any of these views
 * is missing from the layout, and unbind clears the same four fields.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class CurrentInfoAdapter$CurrentInfoViewHolder$$ViewBinder<T extends CurrentInfoAdapter.CurrentInfoViewHolder>
    implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        target.mType = (TextView) finder.castView((View) finder.findRequiredView(
                source, R.id.type, "field 'mType'"), R.id.type, "field 'mType'");
        target.mAmmount = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.ammount, "field 'mAmmount'"), R.id.ammount, "field 'mAmmount'");
        target.mDate = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.date, "field 'mDate'"), R.id.date, "field 'mDate'");
        target.mHold = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.hold,
                "field 'mHold'"), R.id.hold, "field 'mHold'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field drops the holder's references to its views once the binding is
        // released.
        target.mType = null;
        target.mAmmount = null;
        target.mDate = null;
        target.mHold = null;
    }
}
