/*
 * Wires the five views of a current-product row into the fields of InvestmentCurrentViewHolder and
 * clears them again. bind looks up each id under the given source view through the ButterKnife
 * Finder, then casts the view to the field's declared type. The quoted field text is what the
 * error names if the id is missing or the view has the wrong type. unbind sets every one of those
 * fields back to null.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * T is bounded by the holder type, so the same binder also serves any subclass of it.
 */
public class InvestmentListAdapter$InvestmentCurrentViewHolder$$ViewBinder<T extends InvestmentListAdapter.InvestmentCurrentViewHolder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Assignments run in this order, so a failure on a later id leaves the earlier fields
        // already set.
        target.mCurrentHold = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.current_hold, "field 'mCurrentHold'"),
                R.id.current_hold, "field 'mCurrentHold'");

        target.mCurrentName = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.current_name, "field 'mCurrentName'"),
                R.id.current_name, "field 'mCurrentName'");

        target.mCurrentYesterdayEarning = (TextView) finder.castView(
                (View) finder.findRequiredView(source,
                        R.id.current_yesterday_earning, "field 'mCurrentYesterdayEarning'"),
                R.id.current_yesterday_earning, "field 'mCurrentYesterdayEarning'");

        target.mCurrentTotalEarning = (TextView) finder.castView(
                (View) finder.findRequiredView(source,
                        R.id.current_total_earning, "field 'mCurrentTotalEarning'"),
                R.id.current_total_earning, "field 'mCurrentTotalEarning'");

        target.mBankIcon = (ImageView) finder.castView(
                (View) finder.findRequiredView(source, R.id.bank_icon, "field 'mBankIcon'"),
                R.id.bank_icon, "field 'mBankIcon'");
    }

    @Override
    public void unbind(T target) {
        // Only the holder's references are dropped; the row views themselves are left as they are.
        target.mCurrentHold = null;
        target.mCurrentName = null;
        target.mCurrentYesterdayEarning = null;
        target.mCurrentTotalEarning = null;
        target.mBankIcon = null;
    }
}
