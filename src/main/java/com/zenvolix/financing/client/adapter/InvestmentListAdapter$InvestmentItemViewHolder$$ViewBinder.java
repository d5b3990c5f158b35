/*
 * Connects the fifteen views of the generic fixed-term investment row to the fields of
 * InvestmentItemViewHolder and releases them again. bind resolves each id under source through the
 * ButterKnife Finder and casts the result to the field's declared type. It hands over the quoted
 * field text so that a lookup or cast failure reports which field it was. Any id missing from the
 * inflated layout, or bound to a widget of another class, makes binding stop with an
 * IllegalStateException. unbind nulls exactly the same fifteen fields. After that, the holder
 * keeps no references into its row.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * T is bounded by the holder type, so the binder serves the holder and any subclass of it.
 */
public class InvestmentListAdapter$InvestmentItemViewHolder$$ViewBinder<T extends InvestmentListAdapter.InvestmentItemViewHolder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Lookups run in sequence; a failure part-way leaves the fields before it assigned and the
        // rest untouched.
        target.mBankIcon = (ImageView) finder.castView(
                (View) finder.findRequiredView(source, R.id.bank_icon, "field 'mBankIcon'"),
                R.id.bank_icon, "field 'mBankIcon'");
        // The sale-time icon field is fed by the icon_product_saletime_bg id, whose name differs
        // from the field's; the layout and the @Bind annotation must agree with it.
        target.mIconProductSaletim = (ImageView) finder.castView(
                (View) finder.findRequiredView(source, R.id.icon_product_saletime_bg, "field 'mIconProductSaletim'"),
                R.id.icon_product_saletime_bg, "field 'mIconProductSaletim'");
        target.mProductName = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_name, "field 'mProductName'"),
                R.id.product_name, "field 'mProductName'");
        target.mInvestmentStatus = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.investment_status, "field 'mInvestmentStatus'"),
                R.id.investment_status, "field 'mInvestmentStatus'");
        target.mInvestmentNumber = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.investment_number, "field 'mInvestmentNumber'"),
                R.id.investment_number, "field 'mInvestmentNumber'");
        target.mInvestmentEaring = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.investment_earing, "field 'mInvestmentEaring'"),
                R.id.investment_earing, "field 'mInvestmentEaring'");
        target.mInvestmentTime = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.investment_time, "field 'mInvestmentTime'"),
                R.id.investment_time, "field 'mInvestmentTime'");
        target.mProductPresaleTime = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_presale_time, "field 'mProductPresaleTime'"),
                R.id.product_presale_time, "field 'mProductPresaleTime'");
        target.mProductPresaleTimeTv = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_presale_time_tv, "field 'mProductPresaleTimeTv'"),
                R.id.product_presale_time_tv, "field 'mProductPresaleTimeTv'");
        target.mProductPresaleTimeTv1 = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_presale_time_tv1, "field 'mProductPresaleTimeTv1'"),
                R.id.product_presale_time_tv1, "field 'mProductPresaleTimeTv1'");
        target.mProductMoneyTime = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_money_time, "field 'mProductMoneyTime'"),
                R.id.product_money_time, "field 'mProductMoneyTime'");
        // mInvestmentEaringTv is a separate TextView from mInvestmentEaring and needs its own
        // investment_earing_tv id in the layout.
        target.mInvestmentEaringTv = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.investment_earing_tv, "field 'mInvestmentEaringTv'"),
                R.id.investment_earing_tv, "field 'mInvestmentEaringTv'");
        // The three layout containers are cast to LinearLayout, so the layout must declare them as
        // that class.
        target.mProductPresaleLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_presale_layout, "field 'mProductPresaleLayout'"),
                R.id.product_presale_layout, "field 'mProductPresaleLayout'");
        // mProductMoneyLayout reads the product_menoy_layout id exactly as written; renaming means
        // changing the layout, the annotation and this lookup together.
        target.mProductMoneyLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_menoy_layout, "field 'mProductMoneyLayout'"),
                R.id.product_menoy_layout, "field 'mProductMoneyLayout'");
        target.mTimeLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.time_layout, "field 'mTimeLayout'"),
                R.id.time_layout, "field 'mTimeLayout'");
    }

    @Override
    public void unbind(T target) {
        // Only the holder's references are dropped; the row views are left as they are.
        target.mBankIcon = null;
        target.mIconProductSaletim = null;
        target.mProductName = null;
        target.mInvestmentStatus = null;
        target.mInvestmentNumber = null;
        target.mInvestmentEaring = null;
        target.mInvestmentTime = null;
        target.mProductPresaleTime = null;
        target.mProductPresaleTimeTv = null;
        target.mProductPresaleTimeTv1 = null;
        target.mProductMoneyTime = null;
        target.mInvestmentEaringTv = null;
        target.mProductPresaleLayout = null;
        target.mProductMoneyLayout = null;
        target.mTimeLayout = null;
    }
}
