/*
 * Wires the five order-row text views of MyStorkeAdapter.MyStorkeViewHolder to their layout ids
 * under source, and unbind clears the same five fields again.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

public class MyStorkeAdapter$MyStorkeViewHolder$$ViewBinder<T extends MyStorkeAdapter.MyStorkeViewHolder> implements ButterKnife.ViewBinder<T> {

    /**
     * Each lookup is required, so a layout that lacks any of these ids fails here with the quoted
     * field name in the message instead of leaving a null field. castView then turns the view into
     * the field's TextView type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mTaxiTime = finder.castView((View) finder.findRequiredView(source, R.id.taxi_time, "field 'mTaxiTime'"), R.id.taxi_time, "field 'mTaxiTime'");
        target.mTaxiStartAddress = finder.castView((View) finder.findRequiredView(source, R.id.taxi_start_address, "field 'mTaxiStartAddress'"), R.id.taxi_start_address, "field 'mTaxiStartAddress'");
        target.mTaxiEndAddress = finder.castView((View) finder.findRequiredView(source, R.id.taxi_end_address, "field 'mTaxiEndAddress'"), R.id.taxi_end_address, "field 'mTaxiEndAddress'");
        target.mPayFee = finder.castView((View) finder.findRequiredView(source, R.id.pay_fee, "field 'mPayFee'"), R.id.pay_fee, "field 'mPayFee'");
        target.mTaxiOrderStatus = finder.castView((View) finder.findRequiredView(source, R.id.taxi_order_status, "field 'mTaxiOrderStatus'"), R.id.taxi_order_status, "field 'mTaxiOrderStatus'");
    }

    @Override
    public void unbind(T target) {
        target.mTaxiTime = null;
        target.mTaxiStartAddress = null;
        target.mTaxiEndAddress = null;
        target.mPayFee = null;
        target.mTaxiOrderStatus = null;
    }

}
