/*
 * Finds each view of the screen by resource id in source and stores it, cast to the field's type,
 * into the matching field of the target activity; unbind later sets each of those fields back to
 * null. Every lookup goes through the ButterKnife Finder. findRequiredView fails when the id is
 * absent, castView fails when the view is of another type, and the quoted field text appears in
 * that error. Binding must therefore run after the layout is in place, and the target's fields
 * must be reachable from this package because they are written directly.
 */
package com.zenvolix.financing.client.business.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CurrentLineChart;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.soldalix.android.androidcommon.widget.RoundImageView;

/**
 * The type bound on T lets any subclass of the activity use this binder, with every field reached
 * through that bound.
 */
public class ShowDhbProductActivity$$ViewBinder<T extends ShowDhbProductActivity>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * Lookups run top to bottom and reuse one local view. If one of them throws, the fields before
   * it are already set and the ones after it are left untouched, so a failed bind leaves the
   * target half filled.
   */
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    // The quoted string is used only in the error message, so it has to name the field for the
    // error to point anywhere useful.
    View view = (View)finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    // castView checks the view against CommonTitleBar and reports a mismatch with the id and field
    // name, not just a bare cast failure.
    target.mTitleBar = ((CommonTitleBar)finder.castView(view, R.id.commonbar, "field 'mTitleBar'"));
    view = (View)finder.findRequiredView(source, R.id.buy_button, "field 'mBuyButton'");
    // The buy button is held as its RelativeLayout container, so the layout must use that class
    // for buy_button. No click listener is attached here.
    target.mBuyButton = ((RelativeLayout)finder.castView(view, R.id.buy_button, "field 'mBuyButton'"));
    // The views from expected_rate down to product_start_money are plain TextViews, so any
    // TextView subclass in the layout also passes the cast.
    view = (View)finder.findRequiredView(source, R.id.expected_rate, "field 'mProductRate'");
    target.mProductRate = ((TextView)finder.castView(view, R.id.expected_rate, "field 'mProductRate'"));
    view = (View)finder.findRequiredView(source, R.id.interest_rate, "field 'mProductInterestRate'");
    target.mProductInterestRate = ((TextView)finder.castView(view, R.id.interest_rate, "field 'mProductInterestRate'"));
    view = (View)finder.findRequiredView(source, R.id.product_redeem_base_tv, "field 'mProductRedeemBaseTv'");
    target.mProductRedeemBaseTv = ((TextView)finder.castView(view, R.id.product_redeem_base_tv, "field 'mProductRedeemBaseTv'"));
    view = (View)finder.findRequiredView(source, R.id.expected_rate_text, "field 'mProductRateText'");
    target.mProductRateText = ((TextView)finder.castView(view, R.id.expected_rate_text, "field 'mProductRateText'"));
    view = (View)finder.findRequiredView(source, R.id.product_duration, "field 'mProductDuration'");
    target.mProductDuration = ((TextView)finder.castView(view, R.id.product_duration, "field 'mProductDuration'"));
    view = (View)finder.findRequiredView(source, R.id.product_start_money, "field 'mProductStartMoney'");
    target.mProductStartMoney = ((TextView)finder.castView(view, R.id.product_start_money, "field 'mProductStartMoney'"));
    // pb_progress and pb_progressbar are separate views, one a TextView and one a ProgressBar.
    // Swapping their ids in the layout would make both casts fail.
    view = (View)finder.findRequiredView(source, R.id.pb_progress, "field 'mPbProgress'");
    target.mPbProgress = ((TextView)finder.castView(view, R.id.pb_progress, "field 'mPbProgress'"));
    view = (View)finder.findRequiredView(source, R.id.pb_progressbar, "field 'mPbProgressBar'");
    target.mPbProgressBar = ((ProgressBar)finder.castView(view, R.id.pb_progressbar, "field 'mPbProgressBar'"));
    // Ids and field names keep their spelling as written, for example product_raise_moeny, so a
    // rename must touch the layout, this pair of lines and unbind together.
    view = (View)finder.findRequiredView(source, R.id.product_raise_moeny, "field 'mProductRaiseMoeny'");
    target.mProductRaiseMoeny = ((TextView)finder.castView(view, R.id.product_raise_moeny, "field 'mProductRaiseMoeny'"));
    view = (View)finder.findRequiredView(source, R.id.product_raise_bal_unit, "field 'mProductRaiseBalUnit'");
    target.mProductRaiseBalUnit = ((TextView)finder.castView(view, R.id.product_raise_bal_unit, "field 'mProductRaiseBalUnit'"));
    view = (View)finder.findRequiredView(source, R.id.product_raise_bal, "field 'mProductRaiseBal'");
    target.mProductRaiseBal = ((TextView)finder.castView(view, R.id.product_raise_bal, "field 'mProductRaiseBal'"));
    view = (View)finder.findRequiredView(source, R.id.product_purchase_start, "field 'mProductPurchaseStart'");
    target.mProductPurchaseStart = ((TextView)finder.castView(view, R.id.product_purchase_start, "field 'mProductPurchaseStart'"));
    view = (View)finder.findRequiredView(source, R.id.product_purchase_end, "field 'mProductPurchaseEnd'");
    target.mProductPurchaseEnd = ((TextView)finder.castView(view, R.id.product_purchase_end, "field 'mProductPurchaseEnd'"));
    // Binding goes by id, not by name: the view with id product_rate_start is the one stored in
    // mProductRateEnd.
    view = (View)finder.findRequiredView(source, R.id.product_rate_start, "field 'mProductRateEnd'");
    target.mProductRateEnd = ((TextView)finder.castView(view, R.id.product_rate_start, "field 'mProductRateEnd'"));
    // rate_layout and income_layout must both be RelativeLayouts. Each group also has a lins view
    // that is bound further down without a cast.
    view = (View)finder.findRequiredView(source, R.id.rate_layout, "field 'mRateLayout'");
    target.mRateLayout = ((RelativeLayout)finder.castView(view, R.id.rate_layout, "field 'mRateLayout'"));
    view = (View)finder.findRequiredView(source, R.id.income_layout, "field 'mIncomeLayout'");
    target.mIncomeLayout = ((RelativeLayout)finder.castView(view, R.id.income_layout, "field 'mIncomeLayout'"));
    view = (View)finder.findRequiredView(source, R.id.income_number, "field 'mIncomeNuber'");
    target.mIncomeNuber = ((TextView)finder.castView(view, R.id.income_number, "field 'mIncomeNuber'"));
    view = (View)finder.findRequiredView(source, R.id.income_text, "field 'mIncomeText'");
    target.mIncomeText = ((TextView)finder.castView(view, R.id.income_text, "field 'mIncomeText'"));
    // income_lins is stored as a bare View with no castView call, so any view class is accepted.
    // The same holds for rate_lins and product_fundno_lins.
    view = (View)finder.findRequiredView(source, R.id.income_lins, "field 'mIncomeLins'");
    target.mIncomeLins = view;
    view = (View)finder.findRequiredView(source, R.id.rate_lins, "field 'mRateLins'");
    target.mRateLins = view;
    view = (View)finder.findRequiredView(source, R.id.rate_text, "field 'mRateText'");
    target.mRateText = ((TextView)finder.castView(view, R.id.rate_text, "field 'mRateText'"));
    view = (View)finder.findRequiredView(source, R.id.rate_number, "field 'mRateNuber'");
    target.mRateNuber = ((TextView)finder.castView(view, R.id.rate_number, "field 'mRateNuber'"));
    view = (View)finder.findRequiredView(source, R.id.chart_text, "field 'mChartText'");
    target.mChartText = ((TextView)finder.castView(view, R.id.chart_text, "field 'mChartText'"));
    // The chart must be declared in the layout as CurrentLineChart or a subclass of it, otherwise
    // castView rejects it.
    view = (View)finder.findRequiredView(source, R.id.chart, "field 'mChart'");
    target.mChart = ((CurrentLineChart)finder.castView(view, R.id.chart, "field 'mChart'"));
    // The four views from one_month to one_year are TextViews, each required on its own.
    view = (View)finder.findRequiredView(source, R.id.one_month, "field 'mOneMonth'");
    target.mOneMonth = ((TextView)finder.castView(view, R.id.one_month, "field 'mOneMonth'"));
    view = (View)finder.findRequiredView(source, R.id.three_month, "field 'mThreeMonth'");
    target.mThreeMonth = ((TextView)finder.castView(view, R.id.three_month, "field 'mThreeMonth'"));
    view = (View)finder.findRequiredView(source, R.id.six_month, "field 'mSixMonth'");
    target.mSixMonth = ((TextView)finder.castView(view, R.id.six_month, "field 'mSixMonth'"));
    view = (View)finder.findRequiredView(source, R.id.one_year, "field 'mOneYear'");
    target.mOneYear = ((TextView)finder.castView(view, R.id.one_year, "field 'mOneYear'"));
    // The descriptive views from product_bank_name to product_risk_type are all TextViews, found
    // and cast in the same way.
    view = (View)finder.findRequiredView(source, R.id.product_bank_name, "field 'mProductBankName'");
    target.mProductBankName = ((TextView)finder.castView(view, R.id.product_bank_name, "field 'mProductBankName'"));
    view = (View)finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = ((TextView)finder.castView(view, R.id.product_name, "field 'mProductName'"));
    view = (View)finder.findRequiredView(source, R.id.product_publisher, "field 'mProductPublisher'");
    target.mProductPublisher = ((TextView)finder.castView(view, R.id.product_publisher, "field 'mProductPublisher'"));
    view = (View)finder.findRequiredView(source, R.id.product_type, "field 'mProductType'");
    target.mProductType = ((TextView)finder.castView(view, R.id.product_type, "field 'mProductType'"));
    view = (View)finder.findRequiredView(source, R.id.product_durations, "field 'mProductDurations'");
    target.mProductDurations = ((TextView)finder.castView(view, R.id.product_durations, "field 'mProductDurations'"));
    view = (View)finder.findRequiredView(source, R.id.product_limit_day, "field 'mProductLimitDay'");
    target.mProductLimitDay = ((TextView)finder.castView(view, R.id.product_limit_day, "field 'mProductLimitDay'"));
    view = (View)finder.findRequiredView(source, R.id.product_buy_rule, "field 'mProductBuyRule'");
    target.mProductBuyRule = ((TextView)finder.castView(view, R.id.product_buy_rule, "field 'mProductBuyRule'"));
    view = (View)finder.findRequiredView(source, R.id.product_redemption_rule, "field 'mProductRedemptionRule'");
    target.mProductRedemptionRule = ((TextView)finder.castView(view, R.id.product_redemption_rule, "field 'mProductRedemptionRule'"));
    view = (View)finder.findRequiredView(source, R.id.product_risk, "field 'mProductRisk'");
    target.mProductRisk = ((TextView)finder.castView(view, R.id.product_risk, "field 'mProductRisk'"));
    view = (View)finder.findRequiredView(source, R.id.product_risk_type, "field 'mProductRiskType'");
    target.mProductRiskType = ((TextView)finder.castView(view, R.id.product_risk_type, "field 'mProductRiskType'"));
    // The id xiyi_laypout and the field mXiYiLayout are spelled differently. The quoted text
    // carries the field name, so an error here names the field.
    view = (View)finder.findRequiredView(source, R.id.xiyi_laypout, "field 'mXiYiLayout'");
    target.mXiYiLayout = ((LinearLayout)finder.castView(view, R.id.xiyi_laypout, "field 'mXiYiLayout'"));
    view = (View)finder.findRequiredView(source, R.id.protocols_layout, "field 'mProtocolsLayout'");
    target.mProtocolsLayout = ((LinearLayout)finder.castView(view, R.id.protocols_layout, "field 'mProtocolsLayout'"));
    // product_fundno_layout, product_fundno and product_fundno_lins are three separate required
    // ids, so the layout must contain all three even when no fund number is shown.
    view = (View)finder.findRequiredView(source, R.id.product_fundno_layout, "field 'mProductFundNoLayout'");
    target.mProductFundNoLayout = ((RelativeLayout)finder.castView(view, R.id.product_fundno_layout, "field 'mProductFundNoLayout'"));
    view = (View)finder.findRequiredView(source, R.id.product_fundno, "field 'mProductFundNo'");
    target.mProductFundNo = ((TextView)finder.castView(view, R.id.product_fundno, "field 'mProductFundNo'"));
    view = (View)finder.findRequiredView(source, R.id.product_fundno_lins, "field 'mProductFundNoLins'");
    target.mProductFundNoLins = view;
    // taxi_bank must be an ImageView; a TextView in its place would fail the cast.
    view = (View)finder.findRequiredView(source, R.id.taxi_bank, "field 'mTaxiBank'");
    target.mTaxiBank = ((ImageView)finder.castView(view, R.id.taxi_bank, "field 'mTaxiBank'"));
    // chat_manager_layout is a LinearLayout and collapse_manager_layout is a RelativeLayout. Both
    // lookups are required, so both ids must exist in the same layout.
    view = (View)finder.findRequiredView(source, R.id.chat_manager_layout, "field 'mChatManagerLayout'");
    target.mChatManagerLayout = ((LinearLayout)finder.castView(view, R.id.chat_manager_layout, "field 'mChatManagerLayout'"));
    view = (View)finder.findRequiredView(source, R.id.collapse_manager_layout, "field 'mCollapseManagerLayout'");
    target.mCollapseManagerLayout = ((RelativeLayout)finder.castView(view, R.id.collapse_manager_layout, "field 'mCollapseManagerLayout'"));
    // Both avatar fields use RoundImageView. An ordinary ImageView
    // in the layout would fail the cast.
    view = (View)finder.findRequiredView(source, R.id.manager_avatar, "field 'mManagerAvatar'");
    target.mManagerAvatar = ((RoundImageView)finder.castView(view, R.id.manager_avatar, "field 'mManagerAvatar'"));
    // Distance and online info are TextViews inside the manager block.
    view = (View)finder.findRequiredView(source, R.id.manager_distance, "field 'mManagerDistance'");
    target.mManagerDistance = ((TextView)finder.castView(view, R.id.manager_distance, "field 'mManagerDistance'"));
    view = (View)finder.findRequiredView(source, R.id.manager_online_info, "field 'mManagerOnlineInfo'");
    target.mManagerOnlineInfo = ((TextView)finder.castView(view, R.id.manager_online_info, "field 'mManagerOnlineInfo'"));
    // The open manager block has its own avatar, name and distance views under separate ids, so
    // each needs its own field and its own reset in unbind.
    view = (View)finder.findRequiredView(source, R.id.open_chat_manager_layout, "field 'mOpenChatManagerLayout'");
    target.mOpenChatManagerLayout = ((LinearLayout)finder.castView(view, R.id.open_chat_manager_layout, "field 'mOpenChatManagerLayout'"));
    view = (View)finder.findRequiredView(source, R.id.open_manager_avatar, "field 'mOpenManagerAcatar'");
    target.mOpenManagerAcatar = ((RoundImageView)finder.castView(view, R.id.open_manager_avatar, "field 'mOpenManagerAcatar'"));
    view = (View)finder.findRequiredView(source, R.id.manager_cellname, "field 'mManagerCellName'");
    target.mManagerCellName = ((TextView)finder.castView(view, R.id.manager_cellname, "field 'mManagerCellName'"));
    view = (View)finder.findRequiredView(source, R.id.subbank_name, "field 'mSubbankName'");
    target.mSubbankName = ((TextView)finder.castView(view, R.id.subbank_name, "field 'mSubbankName'"));
    view = (View)finder.findRequiredView(source, R.id.opne_manager_distance, "field 'mOpneManagerDistance'");
    target.mOpneManagerDistance = ((TextView)finder.castView(view, R.id.opne_manager_distance, "field 'mOpneManagerDistance'"));
    // chat_manager, more_subbank and close_layout are all cast to ImageView, so close_layout must
    // be an image in the layout despite its id.
    view = (View)finder.findRequiredView(source, R.id.chat_manager, "field 'mChatManager'");
    target.mChatManager = ((ImageView)finder.castView(view, R.id.chat_manager, "field 'mChatManager'"));
    view = (View)finder.findRequiredView(source, R.id.more_subbank, "field 'mMoreSubbank'");
    target.mMoreSubbank = ((ImageView)finder.castView(view, R.id.more_subbank, "field 'mMoreSubbank'"));
    view = (View)finder.findRequiredView(source, R.id.close_layout, "field 'mCloseLayout'");
    target.mCloseLayout = ((ImageView)finder.castView(view, R.id.close_layout, "field 'mCloseLayout'"));
    // green_channel is a TextView, kept under the field spelled mGrrenChannel.
    view = (View)finder.findRequiredView(source, R.id.green_channel, "field 'mGrrenChannel'");
    target.mGrrenChannel = ((TextView)finder.castView(view, R.id.green_channel, "field 'mGrrenChannel'"));
    // This is the last lookup, and a failure here still leaves every earlier field already set.
    view = (View)finder.findRequiredView(source, R.id.subbank_info_layout, "field 'mSubBankInfoLayout'");
    target.mSubBankInfoLayout = ((LinearLayout)finder.castView(view, R.id.subbank_info_layout, "field 'mSubBankInfoLayout'"));
  }

  /**
   * Clears the same fields in the same order as bind, so the activity stops referencing the views.
   * The views themselves are untouched, and any listeners set on them stay in place. Code that
   * runs afterwards sees null in every one of these fields and must check for it.
   */
  @Override
  public void unbind(T target)
  {
    target.mTitleBar = null;
    target.mBuyButton = null;
    target.mProductRate = null;
    target.mProductInterestRate = null;
    target.mProductRedeemBaseTv = null;
    target.mProductRateText = null;
    target.mProductDuration = null;
    target.mProductStartMoney = null;
    target.mPbProgress = null;
    target.mPbProgressBar = null;
    target.mProductRaiseMoeny = null;
    target.mProductRaiseBalUnit = null;
    target.mProductRaiseBal = null;
    target.mProductPurchaseStart = null;
    target.mProductPurchaseEnd = null;
    target.mProductRateEnd = null;
    target.mRateLayout = null;
    target.mIncomeLayout = null;
    target.mIncomeNuber = null;
    target.mIncomeText = null;
    // The three lins fields that bind stores without a cast are cleared just like the typed ones.
    target.mIncomeLins = null;
    target.mRateLins = null;
    target.mRateText = null;
    target.mRateNuber = null;
    target.mChartText = null;
    target.mChart = null;
    target.mOneMonth = null;
    target.mThreeMonth = null;
    target.mSixMonth = null;
    target.mOneYear = null;
    target.mProductBankName = null;
    target.mProductName = null;
    target.mProductPublisher = null;
    target.mProductType = null;
    target.mProductDurations = null;
    target.mProductLimitDay = null;
    target.mProductBuyRule = null;
    target.mProductRedemptionRule = null;
    target.mProductRisk = null;
    target.mProductRiskType = null;
    target.mXiYiLayout = null;
    target.mProtocolsLayout = null;
    target.mProductFundNoLayout = null;
    target.mProductFundNo = null;
    target.mProductFundNoLins = null;
    target.mTaxiBank = null;
    target.mChatManagerLayout = null;
    target.mCollapseManagerLayout = null;
    target.mManagerAvatar = null;
    target.mManagerDistance = null;
    target.mManagerOnlineInfo = null;
    target.mOpenChatManagerLayout = null;
    target.mOpenManagerAcatar = null;
    target.mManagerCellName = null;
    target.mSubbankName = null;
    target.mOpneManagerDistance = null;
    target.mChatManager = null;
    target.mMoreSubbank = null;
    target.mCloseLayout = null;
    target.mGrrenChannel = null;
    target.mSubBankInfoLayout = null;
  }
}
