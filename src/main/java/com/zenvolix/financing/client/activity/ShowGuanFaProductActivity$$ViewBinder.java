/*
 * Connects each view of a ShowGuanFaProductActivity layout to a field of that activity, and later
 * disconnects it. bind takes a Finder and a source object and looks up each view by its resource
 * ID. It checks that the view exists, casts it to the field's type and stores it on the target.
 * unbind sets those same fields back to null. The binder keeps no state of its own; everything
 * lives in the target's fields, so bind must run while the views can be found in source and before
 * the activity reads any of these fields.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CurrentLineChart;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.soldalix.android.androidcommon.widget.RoundImageView;

/**
 * T is bounded by the activity class, so one binder serves that activity and any subclass of it.
 * Fields are written directly on target, so each one must be non-private and visible from this
 * package.
 */
public class ShowGuanFaProductActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.ShowGuanFaProductActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is filled in two steps. findRequiredView fetches the view for an ID from source and
   * throws, naming the quoted field, when no such view exists. castView then converts the view to
   * the field's type and fails the same way on a type mismatch. The steps run top to bottom, so if
   * R.id.chart were absent, every field bound before mChart would already be set and every one
   * after it would stay untouched.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it holds only the view found most recently and is not
    // read again after the assignment that follows.
    View view;
    // The title bar is the first required view, so a layout without it stops binding before any
    // field is set.
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    // The description passed to castView is the same as the one given to findRequiredView, so
    // either failure names the same field.
    target.mTitleBar = (CommonTitleBar) finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.buy_button, "field 'mBuyButton'");
    target.mBuyButton = (RelativeLayout) finder.castView(view, R.id.buy_button, "field 'mBuyButton'");
    view = finder.findRequiredView(source, R.id.buy_button_text, "field 'mBuyButtonText'");
    target.mBuyButtonText = (TextView) finder.castView(view, R.id.buy_button_text, "field 'mBuyButtonText'");
    view = finder.findRequiredView(source, R.id.show_product_name, "field 'show_product_name'");
    target.show_product_name = (TextView) finder.castView(view, R.id.show_product_name, "field 'show_product_name'");
    view = finder.findRequiredView(source, R.id.expected_rate, "field 'mProductRate'");
    target.mProductRate = (TextView) finder.castView(view, R.id.expected_rate, "field 'mProductRate'");
    view = finder.findRequiredView(source, R.id.interest_rate, "field 'mProductInterestRate'");
    target.mProductInterestRate = (TextView) finder.castView(view, R.id.interest_rate, "field 'mProductInterestRate'");
    view = finder.findRequiredView(source, R.id.product_redeem_base_tv, "field 'mProductRedeemBaseTv'");
    target.mProductRedeemBaseTv = (TextView) finder.castView(view, R.id.product_redeem_base_tv, "field 'mProductRedeemBaseTv'");
    view = finder.findRequiredView(source, R.id.expected_rate_text, "field 'mProductRateText'");
    target.mProductRateText = (TextView) finder.castView(view, R.id.expected_rate_text, "field 'mProductRateText'");
    view = finder.findRequiredView(source, R.id.product_duration, "field 'product_duration'");
    target.product_duration = (TextView) finder.castView(view, R.id.product_duration, "field 'product_duration'");
    view = finder.findRequiredView(source, R.id.product_start_money, "field 'product_start_money'");
    target.product_start_money = (TextView) finder.castView(view, R.id.product_start_money, "field 'product_start_money'");
    view = finder.findRequiredView(source, R.id.product_purchase_start, "field 'mProductPurchaseStart'");
    target.mProductPurchaseStart = (TextView) finder.castView(view, R.id.product_purchase_start, "field 'mProductPurchaseStart'");
    view = finder.findRequiredView(source, R.id.product_rate_start, "field 'mProductPurchaseEnd'");
    target.mProductPurchaseEnd = (TextView) finder.castView(view, R.id.product_rate_start, "field 'mProductPurchaseEnd'");
    view = finder.findRequiredView(source, R.id.product_rate_end, "field 'mProductRateEnd'");
    target.mProductRateEnd = (TextView) finder.castView(view, R.id.product_rate_end, "field 'mProductRateEnd'");
    view = finder.findRequiredView(source, R.id.lin_chat_layout, "field 'lin_chat_layout'");
    target.lin_chat_layout = (LinearLayout) finder.castView(view, R.id.lin_chat_layout, "field 'lin_chat_layout'");
    view = finder.findRequiredView(source, R.id.rate_layout, "field 'rate_layout'");
    target.rate_layout = (RelativeLayout) finder.castView(view, R.id.rate_layout, "field 'rate_layout'");
    view = finder.findRequiredView(source, R.id.rate_text, "field 'mRateText'");
    target.mRateText = (TextView) finder.castView(view, R.id.rate_text, "field 'mRateText'");
    view = finder.findRequiredView(source, R.id.rate_number, "field 'mRateNuber'");
    target.mRateNuber = (TextView) finder.castView(view, R.id.rate_number, "field 'mRateNuber'");
    // Unlike most entries, the view found for R.id.rate_lins is stored with no castView call. The
    // field's declared type has to accept a plain View, and no type check can fail at this step.
    view = finder.findRequiredView(source, R.id.rate_lins, "field 'mRateLins'");
    target.mRateLins = view;
    view = finder.findRequiredView(source, R.id.income_layout, "field 'income_layout'");
    target.income_layout = (RelativeLayout) finder.castView(view, R.id.income_layout, "field 'income_layout'");
    view = finder.findRequiredView(source, R.id.income_text, "field 'mIncomeText'");
    target.mIncomeText = (TextView) finder.castView(view, R.id.income_text, "field 'mIncomeText'");
    view = finder.findRequiredView(source, R.id.income_number, "field 'mIncomeNuber'");
    target.mIncomeNuber = (TextView) finder.castView(view, R.id.income_number, "field 'mIncomeNuber'");
    // This is the same uncast pattern as mRateLins. The income block otherwise mirrors the rate
    // block above it: a RelativeLayout, a label TextView and a number TextView.
    view = finder.findRequiredView(source, R.id.income_lins, "field 'mIncomeLins'");
    target.mIncomeLins = view;
    view = finder.findRequiredView(source, R.id.chart_text, "field 'mChartText'");
    target.mChartText = (TextView) finder.castView(view, R.id.chart_text, "field 'mChartText'");
    // mChart is cast to CurrentLineChart from the charting library, so the view under R.id.chart
    // in the layout must be that class or a subclass; otherwise castView throws.
    view = finder.findRequiredView(source, R.id.chart, "field 'mChart'");
    target.mChart = (CurrentLineChart) finder.castView(view, R.id.chart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.one_month, "field 'mOneMonth'");
    target.mOneMonth = (TextView) finder.castView(view, R.id.one_month, "field 'mOneMonth'");
    view = finder.findRequiredView(source, R.id.three_month, "field 'mThreeMonth'");
    target.mThreeMonth = (TextView) finder.castView(view, R.id.three_month, "field 'mThreeMonth'");
    view = finder.findRequiredView(source, R.id.six_month, "field 'mSixMonth'");
    target.mSixMonth = (TextView) finder.castView(view, R.id.six_month, "field 'mSixMonth'");
    view = finder.findRequiredView(source, R.id.one_year, "field 'mOneYear'");
    target.mOneYear = (TextView) finder.castView(view, R.id.one_year, "field 'mOneYear'");
    view = finder.findRequiredView(source, R.id.product_bank_name, "field 'mProductBankName'");
    target.mProductBankName = (TextView) finder.castView(view, R.id.product_bank_name, "field 'mProductBankName'");
    view = finder.findRequiredView(source, R.id.producet_risk_type, "field 'producet_risk_type'");
    target.producet_risk_type = (TextView) finder.castView(view, R.id.producet_risk_type, "field 'producet_risk_type'");
    view = finder.findRequiredView(source, R.id.producet_risk_level, "field 'producet_risk_level'");
    target.producet_risk_level = (TextView) finder.castView(view, R.id.producet_risk_level, "field 'producet_risk_level'");
    view = finder.findRequiredView(source, R.id.producet_start_money, "field 'producet_start_money'");
    target.producet_start_money = (TextView) finder.castView(view, R.id.producet_start_money, "field 'producet_start_money'");
    view = finder.findRequiredView(source, R.id.producet_open_rule, "field 'producet_open_rule'");
    target.producet_open_rule = (TextView) finder.castView(view, R.id.producet_open_rule, "field 'producet_open_rule'");
    view = finder.findRequiredView(source, R.id.producet_start_rate_rule, "field 'producet_start_rate_rule'");
    target.producet_start_rate_rule = (TextView) finder.castView(view, R.id.producet_start_rate_rule, "field 'producet_start_rate_rule'");
    view = finder.findRequiredView(source, R.id.producet_ransom_rule, "field 'producet_ransom_rule'");
    target.producet_ransom_rule = (TextView) finder.castView(view, R.id.producet_ransom_rule, "field 'producet_ransom_rule'");
    // Field names and IDs do not always match (mXiyiLayout comes from R.id.xiyi_laypout). Only the
    // ID argument decides which view is found; the quoted string is used just for the error text.
    view = finder.findRequiredView(source, R.id.xiyi_laypout, "field 'mXiyiLayout'");
    target.mXiyiLayout = (LinearLayout) finder.castView(view, R.id.xiyi_laypout, "field 'mXiyiLayout'");
    view = finder.findRequiredView(source, R.id.protocols_layout, "field 'mProtocolsLayout'");
    target.mProtocolsLayout = (LinearLayout) finder.castView(view, R.id.protocols_layout, "field 'mProtocolsLayout'");
    // Two parallel sets follow: yyy_speed_layout and gfy_speed_layout, then four product_gfy_
    // TextViews. All of them are required, so the layout must contain both sets regardless of
    // which one the activity later displays.
    view = finder.findRequiredView(source, R.id.yyy_speed_layout, "field 'yyy_speed_layout'");
    target.yyy_speed_layout = (LinearLayout) finder.castView(view, R.id.yyy_speed_layout, "field 'yyy_speed_layout'");
    view = finder.findRequiredView(source, R.id.gfy_speed_layout, "field 'gfy_speed_layout'");
    target.gfy_speed_layout = (LinearLayout) finder.castView(view, R.id.gfy_speed_layout, "field 'gfy_speed_layout'");
    view = finder.findRequiredView(source, R.id.product_gfy_purchase_start, "field 'product_gfy_purchase_start'");
    target.product_gfy_purchase_start = (TextView) finder.castView(view, R.id.product_gfy_purchase_start, "field 'product_gfy_purchase_start'");
    view = finder.findRequiredView(source, R.id.product_gfy_purchase_end, "field 'product_gfy_purchase_end'");
    target.product_gfy_purchase_end = (TextView) finder.castView(view, R.id.product_gfy_purchase_end, "field 'product_gfy_purchase_end'");
    view = finder.findRequiredView(source, R.id.product_gfy_rate_start, "field 'product_gfy_rate_start'");
    target.product_gfy_rate_start = (TextView) finder.castView(view, R.id.product_gfy_rate_start, "field 'product_gfy_rate_start'");
    view = finder.findRequiredView(source, R.id.product_gfy_rate_end, "field 'product_gfy_rate_end'");
    target.product_gfy_rate_end = (TextView) finder.castView(view, R.id.product_gfy_rate_end, "field 'product_gfy_rate_end'");
    view = finder.findRequiredView(source, R.id.cnacel_rule_layout, "field 'cnacel_rule_layout'");
    target.cnacel_rule_layout = (RelativeLayout) finder.castView(view, R.id.cnacel_rule_layout, "field 'cnacel_rule_layout'");
    view = finder.findRequiredView(source, R.id.producet_cancel_rule, "field 'producet_cancel_rule'");
    target.producet_cancel_rule = (TextView) finder.castView(view, R.id.producet_cancel_rule, "field 'producet_cancel_rule'");
    // cancel_lins and risk_type_lins, like mRateLins and mIncomeLins, are stored without a cast;
    // these four are the only uncast fields.
    view = finder.findRequiredView(source, R.id.cancel_lins, "field 'cancel_lins'");
    target.cancel_lins = view;
    view = finder.findRequiredView(source, R.id.risk_type_lins, "field 'risk_type_lins'");
    target.risk_type_lins = view;
    view = finder.findRequiredView(source, R.id.risk_type_layout, "field 'risk_type_layout'");
    target.risk_type_layout = (RelativeLayout) finder.castView(view, R.id.risk_type_layout, "field 'risk_type_layout'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = (TextView) finder.castView(view, R.id.product_name, "field 'mProductName'");
    view = finder.findRequiredView(source, R.id.taxi_bank, "field 'mTaxiBank'");
    target.mTaxiBank = (ImageView) finder.castView(view, R.id.taxi_bank, "field 'mTaxiBank'");
    view = finder.findRequiredView(source, R.id.chat_manager_layout, "field 'mChatManagerLayout'");
    target.mChatManagerLayout = (LinearLayout) finder.castView(view, R.id.chat_manager_layout, "field 'mChatManagerLayout'");
    view = finder.findRequiredView(source, R.id.collapse_manager_layout, "field 'mCollapseManagerLayout'");
    target.mCollapseManagerLayout = (RelativeLayout) finder.castView(view, R.id.collapse_manager_layout, "field 'mCollapseManagerLayout'");
    // Both avatar views, this one and mOpenManagerAcatar, must be RoundImageView instances. A
    // plain ImageView in the layout would pass findRequiredView but fail at castView.
    view = finder.findRequiredView(source, R.id.manager_avatar, "field 'mManagerAvatar'");
    target.mManagerAvatar = (RoundImageView) finder.castView(view, R.id.manager_avatar, "field 'mManagerAvatar'");
    view = finder.findRequiredView(source, R.id.manager_distance, "field 'mManagerDistance'");
    target.mManagerDistance = (TextView) finder.castView(view, R.id.manager_distance, "field 'mManagerDistance'");
    view = finder.findRequiredView(source, R.id.manager_online_info, "field 'mManagerOnlineInfo'");
    target.mManagerOnlineInfo = (TextView) finder.castView(view, R.id.manager_online_info, "field 'mManagerOnlineInfo'");
    view = finder.findRequiredView(source, R.id.open_chat_manager_layout, "field 'mOpenChatManagerLayout'");
    target.mOpenChatManagerLayout = (LinearLayout) finder.castView(view, R.id.open_chat_manager_layout, "field 'mOpenChatManagerLayout'");
    view = finder.findRequiredView(source, R.id.open_manager_avatar, "field 'mOpenManagerAcatar'");
    target.mOpenManagerAcatar = (RoundImageView) finder.castView(view, R.id.open_manager_avatar, "field 'mOpenManagerAcatar'");
    view = finder.findRequiredView(source, R.id.manager_cellname, "field 'mManagerCellName'");
    target.mManagerCellName = (TextView) finder.castView(view, R.id.manager_cellname, "field 'mManagerCellName'");
    view = finder.findRequiredView(source, R.id.subbank_name, "field 'mSubbankName'");
    target.mSubbankName = (TextView) finder.castView(view, R.id.subbank_name, "field 'mSubbankName'");
    view = finder.findRequiredView(source, R.id.opne_manager_distance, "field 'mOpneManagerDistance'");
    target.mOpneManagerDistance = (TextView) finder.castView(view, R.id.opne_manager_distance, "field 'mOpneManagerDistance'");
    // mChatManager, mMoreSubbank and mCloseLayout are all cast to ImageView. mCloseLayout is cast
    // to ImageView despite the Layout in its name, so making that view a layout container in XML
    // would make castView fail.
    view = finder.findRequiredView(source, R.id.chat_manager, "field 'mChatManager'");
    target.mChatManager = (ImageView) finder.castView(view, R.id.chat_manager, "field 'mChatManager'");
    view = finder.findRequiredView(source, R.id.more_subbank, "field 'mMoreSubbank'");
    target.mMoreSubbank = (ImageView) finder.castView(view, R.id.more_subbank, "field 'mMoreSubbank'");
    view = finder.findRequiredView(source, R.id.close_layout, "field 'mCloseLayout'");
    target.mCloseLayout = (ImageView) finder.castView(view, R.id.close_layout, "field 'mCloseLayout'");
    view = finder.findRequiredView(source, R.id.green_channel, "field 'mGrrenChannel'");
    target.mGrrenChannel = (TextView) finder.castView(view, R.id.green_channel, "field 'mGrrenChannel'");
    // This is the last lookup. Only when it succeeds have all 65 fields been assigned. bind then
    // returns without any further setup, such as attaching listeners.
    view = finder.findRequiredView(source, R.id.subbank_info_layout, "field 'mSubBankInfoLayout'");
    target.mSubBankInfoLayout = (LinearLayout) finder.castView(view, R.id.subbank_info_layout, "field 'mSubBankInfoLayout'");
  }

  /**
   * unbind clears the same 65 fields in the same order that bind set them, so the target holds
   * none of these view references afterward. It uses no Finder and makes no lookups, so it works
   * even when the views are gone. Any of these fields read after this call is null.
   */
  @Override
  public void unbind(T target) {
    // No bound field is skipped here. A binding added to bind without a matching null assignment
    // below would keep that view referenced after unbind.
    target.mTitleBar = null;
    target.mBuyButton = null;
    target.mBuyButtonText = null;
    target.show_product_name = null;
    target.mProductRate = null;
    target.mProductInterestRate = null;
    target.mProductRedeemBaseTv = null;
    target.mProductRateText = null;
    target.product_duration = null;
    target.product_start_money = null;
    target.mProductPurchaseStart = null;
    target.mProductPurchaseEnd = null;
    target.mProductRateEnd = null;
    target.lin_chat_layout = null;
    target.rate_layout = null;
    target.mRateText = null;
    target.mRateNuber = null;
    // The uncast fields are cleared the same way as the cast ones.
    target.mRateLins = null;
    target.income_layout = null;
    target.mIncomeText = null;
    target.mIncomeNuber = null;
    target.mIncomeLins = null;
    target.mChartText = null;
    target.mChart = null;
    target.mOneMonth = null;
    target.mThreeMonth = null;
    target.mSixMonth = null;
    target.mOneYear = null;
    target.mProductBankName = null;
    target.producet_risk_type = null;
    target.producet_risk_level = null;
    target.producet_start_money = null;
    target.producet_open_rule = null;
    target.producet_start_rate_rule = null;
    target.producet_ransom_rule = null;
    target.mXiyiLayout = null;
    target.mProtocolsLayout = null;
    target.yyy_speed_layout = null;
    target.gfy_speed_layout = null;
    target.product_gfy_purchase_start = null;
    target.product_gfy_purchase_end = null;
    target.product_gfy_rate_start = null;
    target.product_gfy_rate_end = null;
    target.cnacel_rule_layout = null;
    target.producet_cancel_rule = null;
    target.cancel_lins = null;
    target.risk_type_lins = null;
    target.risk_type_layout = null;
    target.mProductName = null;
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
    // This is the last field cleared, matching the final lookup in bind. Apart from these fields,
    // the target is left unchanged.
    target.mSubBankInfoLayout = null;
  }
}
