/*
 * Wires the four search-row text views of PoiSearchAdapter.PoiViewHolder to their layout ids under
 * source, and unbind clears the same four fields.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class PoiSearchAdapter$PoiViewHolder$$ViewBinder<T extends PoiSearchAdapter.PoiViewHolder> implements ButterKnife.ViewBinder<T> {

    /**
     * Every lookup is required, so a layout missing name, recommend_text, address or
     * item_amaldar_distance fails at bind with the quoted field name rather than leaving a null
     * view.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mName = finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'mName'"), R.id.name, "field 'mName'");
        target.mRecommendText = finder.castView((View) finder.findRequiredView(source, R.id.recommend_text, "field 'mRecommendText'"), R.id.recommend_text, "field 'mRecommendText'");
        target.mAddress = finder.castView((View) finder.findRequiredView(source, R.id.address, "field 'mAddress'"), R.id.address, "field 'mAddress'");
        target.mAmaldarDistance = finder.castView((View) finder.findRequiredView(source, R.id.item_amaldar_distance, "field 'mAmaldarDistance'"), R.id.item_amaldar_distance, "field 'mAmaldarDistance'");
    }

    @Override
    public void unbind(T target) {
        target.mName = null;
        target.mRecommendText = null;
        target.mAddress = null;
        target.mAmaldarDistance = null;
    }

}
