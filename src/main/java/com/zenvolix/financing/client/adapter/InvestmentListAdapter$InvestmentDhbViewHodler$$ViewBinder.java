/*
 * Connects the fourteen views of a fixed-term row layout to the fields of InvestmentDhbViewHodler
 * and releases them again. For each field, bind asks the ButterKnife Finder for the view with that
 * id under source and casts it to the field's type. It passes the quoted field text along so that
 * a failure names the field concerned. A missing id or a wrong view type stops binding with an
 * IllegalStateException, so the inflated layout must contain every one of these ids with a
 * matching widget class. unbind nulls the same fourteen fields.
 */
package com.zenvolix.financing.client.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * T is bounded by the holder type, so the binder also works for subclasses of the holder.
 */
public class InvestmentListAdapter$InvestmentDhbViewHodler$$ViewBinder<T extends InvestmentListAdapter.InvestmentDhbViewHodler>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T hodler, Object source) {
        // Lookups happen one after another, so if one id fails the fields assigned before it stay
        // set and those after it stay untouched.
        hodler.mHold = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.hold, "field 'mHold'"),
                R.id.hold, "field 'mHold'");

        hodler.mInvestmentStatus = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.investment_status, "field 'mInvestmentStatus'"),
                R.id.investment_status, "field 'mInvestmentStatus'");

        hodler.mName = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.name, "field 'mName'"),
                R.id.name, "field 'mName'");

        hodler.mYesyerdayEarning = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.yesterday_earning, "field 'mYesyerdayEarning'"),
                R.id.yesterday_earning, "field 'mYesyerdayEarning'");

        hodler.mTotalEarning = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.total_earning, "field 'mTotalEarning'"),
                R.id.total_earning, "field 'mTotalEarning'");

        // The sale-time icon field reads the icon_product_saletime_bg id; field and id names
        // differ, so both must stay in step with the holder's @Bind annotation and the layout.
        hodler.mIconProductSaletim = (ImageView) finder.castView(
                (View) finder.findRequiredView(source, R.id.icon_product_saletime_bg, "field 'mIconProductSaletim'"),
                R.id.icon_product_saletime_bg, "field 'mIconProductSaletim'");

        // The three LinearLayout fields must really be LinearLayouts in the layout, or castView
        // rejects them.
        hodler.mTimeLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.time_layout, "field 'mTimeLayout'"),
                R.id.time_layout, "field 'mTimeLayout'");

        hodler.mProductPresaleLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_presale_layout, "field 'mProductPresaleLayout'"),
                R.id.product_presale_layout, "field 'mProductPresaleLayout'");

        hodler.mProductPresaleTimeTv1 = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_presale_time_tv1, "field 'mProductPresaleTimeTv1'"),
                R.id.product_presale_time_tv1, "field 'mProductPresaleTimeTv1'");

        hodler.mProductPresaleTime = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_presale_time, "field 'mProductPresaleTime'"),
                R.id.product_presale_time, "field 'mProductPresaleTime'");

        hodler.mProductPresaleTimeTv = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_presale_time_tv, "field 'mProductPresaleTimeTv'"),
                R.id.product_presale_time_tv, "field 'mProductPresaleTimeTv'");

        // mProductMoneyLayout reads the product_menoy_layout id exactly as written; any rename has
        // to change the layout, the @Bind annotation and this lookup together.
        hodler.mProductMoneyLayout = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_menoy_layout, "field 'mProductMoneyLayout'"),
                R.id.product_menoy_layout, "field 'mProductMoneyLayout'");

        hodler.mProductMoneyTime = (TextView) finder.castView(
                (View) finder.findRequiredView(source, R.id.product_money_time, "field 'mProductMoneyTime'"),
                R.id.product_money_time, "field 'mProductMoneyTime'");

        // bank_icon is also looked up by the other row binders, each only within its own row's
        // source view.
        hodler.mBankIcon = (ImageView) finder.castView(
                (View) finder.findRequiredView(source, R.id.bank_icon, "field 'mBankIcon'"),
                R.id.bank_icon, "field 'mBankIcon'");
    }

    @Override
    public void unbind(T hodler) {
        // Only the holder's references are cleared; the views themselves are not changed.
        hodler.mHold = null;
        hodler.mInvestmentStatus = null;
        hodler.mName = null;
        hodler.mYesyerdayEarning = null;
        hodler.mTotalEarning = null;
        hodler.mIconProductSaletim = null;
        hodler.mTimeLayout = null;
        hodler.mProductPresaleLayout = null;
        hodler.mProductPresaleTimeTv1 = null;
        hodler.mProductPresaleTime = null;
        hodler.mProductPresaleTimeTv = null;
        hodler.mProductMoneyLayout = null;
        hodler.mProductMoneyTime = null;
        hodler.mBankIcon = null;
    }
}
