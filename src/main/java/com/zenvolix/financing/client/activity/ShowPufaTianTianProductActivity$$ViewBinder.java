/*
 * Binds the views of the product detail screen to the fields of ShowPufaTianTianProductActivity,
 * and clears those fields again. ButterKnife calls bind when the activity calls
 * ButterKnife.bind(this), and calls unbind on ButterKnife.unbind. Each bind step finds a view by
 * its layout id in the source and casts it to the field's declared type. The activity must
 * therefore keep these fields non-private and must keep their names in step with this class.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.fenvanex.android.licaiclient.R;

/**
 * T is bounded to the activity, so the binder can assign that class's package-private fields
 * directly. That means renaming or retyping a field in the activity also requires changing the
 * matching lines in bind and unbind.
 */
public class ShowPufaTianTianProductActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.ShowPufaTianTianProductActivity> implements ViewBinder<T> {
  /**
   * Runs the same two calls for each of the 36 fields: look up the view, then cast and assign it.
   * The assignments are independent, so their order does not matter, but each lookup must come
   * before its own cast.
   */
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    // Reused as a scratch holder for each lookup result; it is always overwritten before it is
    // read again.
    View view;
    // findRequiredView throws if the layout has no view with this id. The quoted "field '…'" text
    // only labels which field failed in that error. castView likewise fails with the same label
    // when the view's class does not match the field type, here CommonTitleBar.
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.product_duration, "field 'mProdutcDuration'");
    target.mProdutcDuration = finder.castView(view, R.id.product_duration, "field 'mProdutcDuration'");
    view = finder.findRequiredView(source, R.id.product_start_money, "field 'mProdutcStartMoney'");
    target.mProdutcStartMoney = finder.castView(view, R.id.product_start_money, "field 'mProdutcStartMoney'");
    view = finder.findRequiredView(source, R.id.expected_rate, "field 'mProductRate'");
    target.mProductRate = finder.castView(view, R.id.expected_rate, "field 'mProductRate'");
    view = finder.findRequiredView(source, R.id.interest_rate, "field 'mProductInterestRate'");
    target.mProductInterestRate = finder.castView(view, R.id.interest_rate, "field 'mProductInterestRate'");
    view = finder.findRequiredView(source, R.id.product_redeem_base_tv, "field 'mProductRedeemBaseTv'");
    target.mProductRedeemBaseTv = finder.castView(view, R.id.product_redeem_base_tv, "field 'mProductRedeemBaseTv'");
    view = finder.findRequiredView(source, R.id.expected_rate_text, "field 'mProductRateText'");
    target.mProductRateText = finder.castView(view, R.id.expected_rate_text, "field 'mProductRateText'");
    view = finder.findRequiredView(source, R.id.product_buy_date, "field 'mProductBuyDate'");
    target.mProductBuyDate = finder.castView(view, R.id.product_buy_date, "field 'mProductBuyDate'");
    view = finder.findRequiredView(source, R.id.product_rate_start, "field 'mProductRateStart'");
    target.mProductRateStart = finder.castView(view, R.id.product_rate_start, "field 'mProductRateStart'");
    view = finder.findRequiredView(source, R.id.product_rate_end, "field 'mProductRateEnd'");
    target.mProductRateEnd = finder.castView(view, R.id.product_rate_end, "field 'mProductRateEnd'");
    view = finder.findRequiredView(source, R.id.product_bank_name, "field 'mProductBankName'");
    target.mProductBankName = finder.castView(view, R.id.product_bank_name, "field 'mProductBankName'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductName'");
    target.mProductName = finder.castView(view, R.id.product_name, "field 'mProductName'");
    view = finder.findRequiredView(source, R.id.product_start_moneys, "field 'mProductStartMoneys'");
    target.mProductStartMoneys = finder.castView(view, R.id.product_start_moneys, "field 'mProductStartMoneys'");
    view = finder.findRequiredView(source, R.id.product_open_rule, "field 'mProductOpenRule'");
    target.mProductOpenRule = finder.castView(view, R.id.product_open_rule, "field 'mProductOpenRule'");
    view = finder.findRequiredView(source, R.id.investment_strategy, "field 'mInvestmentStrategy'");
    target.mInvestmentStrategy = finder.castView(view, R.id.investment_strategy, "field 'mInvestmentStrategy'");
    // The layout-type fields (LinearLayout here, RelativeLayout for the collapsed card) go through
    // the same cast, so the XML element types must match the activity's field types.
    view = finder.findRequiredView(source, R.id.product_buy_layout, "field 'mProductBuyLayout'");
    target.mProductBuyLayout = finder.castView(view, R.id.product_buy_layout, "field 'mProductBuyLayout'");
    view = finder.findRequiredView(source, R.id.xiyi_laypout, "field 'mXiyiLayout'");
    target.mXiyiLayout = finder.castView(view, R.id.xiyi_laypout, "field 'mXiyiLayout'");
    view = finder.findRequiredView(source, R.id.protocols_layout, "field 'mProtocolsLayout'");
    target.mProtocolsLayout = finder.castView(view, R.id.protocols_layout, "field 'mProtocolsLayout'");
    view = finder.findRequiredView(source, R.id.product_buy, "field 'mProductBuy'");
    target.mProductBuy = finder.castView(view, R.id.product_buy, "field 'mProductBuy'");
    view = finder.findRequiredView(source, R.id.product_buy_text, "field 'mProductBuyText'");
    target.mProductBuyText = finder.castView(view, R.id.product_buy_text, "field 'mProductBuyText'");
    view = finder.findRequiredView(source, R.id.taxi_bank, "field 'mTaxiBank'");
    target.mTaxiBank = finder.castView(view, R.id.taxi_bank, "field 'mTaxiBank'");
    view = finder.findRequiredView(source, R.id.chat_manager_layout, "field 'mChatManagerLayout'");
    target.mChatManagerLayout = finder.castView(view, R.id.chat_manager_layout, "field 'mChatManagerLayout'");
    view = finder.findRequiredView(source, R.id.collapse_manager_layout, "field 'mCollapseManagerLayout'");
    target.mCollapseManagerLayout = finder.castView(view, R.id.collapse_manager_layout, "field 'mCollapseManagerLayout'");
    // The two avatar fields are RoundImageView. A plain ImageView in the layout would fail this
    // cast when the screen is bound.
    view = finder.findRequiredView(source, R.id.manager_avatar, "field 'mManagerAvatar'");
    target.mManagerAvatar = finder.castView(view, R.id.manager_avatar, "field 'mManagerAvatar'");
    view = finder.findRequiredView(source, R.id.manager_distance, "field 'mManagerDistance'");
    target.mManagerDistance = finder.castView(view, R.id.manager_distance, "field 'mManagerDistance'");
    view = finder.findRequiredView(source, R.id.manager_online_info, "field 'mManagerOnlineInfo'");
    target.mManagerOnlineInfo = finder.castView(view, R.id.manager_online_info, "field 'mManagerOnlineInfo'");
    view = finder.findRequiredView(source, R.id.open_chat_manager_layout, "field 'mOpenChatManagerLayout'");
    target.mOpenChatManagerLayout = finder.castView(view, R.id.open_chat_manager_layout, "field 'mOpenChatManagerLayout'");
    view = finder.findRequiredView(source, R.id.open_manager_avatar, "field 'mOpenManagerAcatar'");
    target.mOpenManagerAcatar = finder.castView(view, R.id.open_manager_avatar, "field 'mOpenManagerAcatar'");
    view = finder.findRequiredView(source, R.id.manager_cellname, "field 'mManagerCellName'");
    target.mManagerCellName = finder.castView(view, R.id.manager_cellname, "field 'mManagerCellName'");
    view = finder.findRequiredView(source, R.id.subbank_name, "field 'mSubbankName'");
    target.mSubbankName = finder.castView(view, R.id.subbank_name, "field 'mSubbankName'");
    view = finder.findRequiredView(source, R.id.opne_manager_distance, "field 'mOpneManagerDistance'");
    target.mOpneManagerDistance = finder.castView(view, R.id.opne_manager_distance, "field 'mOpneManagerDistance'");
    view = finder.findRequiredView(source, R.id.chat_manager, "field 'mChatManager'");
    target.mChatManager = finder.castView(view, R.id.chat_manager, "field 'mChatManager'");
    view = finder.findRequiredView(source, R.id.more_subbank, "field 'mMoreSubbank'");
    target.mMoreSubbank = finder.castView(view, R.id.more_subbank, "field 'mMoreSubbank'");
    view = finder.findRequiredView(source, R.id.close_layout, "field 'mCloseLayout'");
    target.mCloseLayout = finder.castView(view, R.id.close_layout, "field 'mCloseLayout'");
    view = finder.findRequiredView(source, R.id.green_channel, "field 'mGrrenChannel'");
    target.mGrrenChannel = finder.castView(view, R.id.green_channel, "field 'mGrrenChannel'");
    view = finder.findRequiredView(source, R.id.subbank_info_layout, "field 'mSubBankInfoLayout'");
    target.mSubBankInfoLayout = finder.castView(view, R.id.subbank_info_layout, "field 'mSubBankInfoLayout'");
  }

  /**
   * Sets every field bound above back to null, so the activity stops holding its views once
   * unbound. Any field added to bind also needs a matching line here, or it keeps its view.
   */
  @Override
  public void unbind(T target) {
    // The order mirrors bind, but any order works because each line only clears one field.
    target.mTitleBar = null;
    target.mProdutcDuration = null;
    target.mProdutcStartMoney = null;
    target.mProductRate = null;
    target.mProductInterestRate = null;
    target.mProductRedeemBaseTv = null;
    target.mProductRateText = null;
    target.mProductBuyDate = null;
    target.mProductRateStart = null;
    target.mProductRateEnd = null;
    target.mProductBankName = null;
    target.mProductName = null;
    target.mProductStartMoneys = null;
    target.mProductOpenRule = null;
    target.mInvestmentStrategy = null;
    target.mProductBuyLayout = null;
    target.mXiyiLayout = null;
    target.mProtocolsLayout = null;
    target.mProductBuy = null;
    target.mProductBuyText = null;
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
