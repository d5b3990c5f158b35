/*
 * Links the fields of a CurrentDatilActivity to views found by resource id, and later clears them.
 * bind goes through forty fields in a fixed order. For each one it asks the ButterKnife finder for
 * a required view under source and casts that view to the field's type. unbind sets the same forty
 * fields back to null, so code that uses them must run after bind and before unbind.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * T may be CurrentDatilActivity or any subclass of it. This class writes each field directly, so
 * every field must be visible within this package, and making one private stops this class from
 * compiling.
 */
public class CurrentDatilActivity$$ViewBinder<T extends CurrentDatilActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when no view with the given id exists under source. The quoted text,
     * such as "field 'mTurnOut'", becomes part of that error message. castView then casts the
     * found view to the target field's type and reports the same description if the cast fails.
     * How source is searched is up to the finder, so one binder serves whichever root the finder
     * handles.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Fields are assigned one at a time in this order, so a failure partway through leaves the
        // earlier fields set. For example, a layout without R.id.chart leaves mTitleBar through
        // mIncomeLins assigned and mChart through mProtocolsLayout untouched when the exception
        // leaves bind.
        target.mTitleBar = finder.castView((View) finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'"), R.id.commonbar, "field 'mTitleBar'");
        target.mTurnOut = finder.castView((View) finder.findRequiredView(source, R.id.turn_out, "field 'mTurnOut'"), R.id.turn_out, "field 'mTurnOut'");
        target.mTurnIn = finder.castView((View) finder.findRequiredView(source, R.id.turn_in, "field 'mTurnIn'"), R.id.turn_in, "field 'mTurnIn'");
        target.mHoldAmmount = finder.castView((View) finder.findRequiredView(source, R.id.hold_ammount, "field 'mHoldAmmount'"), R.id.hold_ammount, "field 'mHoldAmmount'");
        target.mYesterdayEarnings = finder.castView((View) finder.findRequiredView(source, R.id.yesterday_earnings, "field 'mYesterdayEarnings'"), R.id.yesterday_earnings, "field 'mYesterdayEarnings'");
        // The layout must contain the id R.id.total_earings as written. The description string
        // only names the field for error messages and plays no part in the lookup.
        target.mTotalEarnings = finder.castView((View) finder.findRequiredView(source, R.id.total_earings, "field 'mTotalEarnings'"), R.id.total_earings, "field 'mTotalEarnings'");
        target.mRateLayout = finder.castView((View) finder.findRequiredView(source, R.id.rate_layout, "field 'mRateLayout'"), R.id.rate_layout, "field 'mRateLayout'");
        target.mRateText = finder.castView((View) finder.findRequiredView(source, R.id.rate_text, "field 'mRateText'"), R.id.rate_text, "field 'mRateText'");
        target.mRateNumber = finder.castView((View) finder.findRequiredView(source, R.id.rate_number, "field 'mRateNumber'"), R.id.rate_number, "field 'mRateNumber'");
        // mRateLins gets the found view as a plain View without castView, so its field type must
        // accept any View. Changing it to a narrower widget type would need a castView call like
        // the lines around it.
        target.mRateLins = (View) finder.findRequiredView(source, R.id.rate_lins, "field 'mRateLins'");
        target.mIncomeLayout = finder.castView((View) finder.findRequiredView(source, R.id.income_layout, "field 'mIncomeLayout'"), R.id.income_layout, "field 'mIncomeLayout'");
        target.mIncomeText = finder.castView((View) finder.findRequiredView(source, R.id.income_text, "field 'mIncomeText'"), R.id.income_text, "field 'mIncomeText'");
        target.mIncomeNumber = finder.castView((View) finder.findRequiredView(source, R.id.income_number, "field 'mIncomeNumber'"), R.id.income_number, "field 'mIncomeNumber'");
        // Like mRateLins, mIncomeLins is assigned with no castView step, so a type mismatch here
        // surfaces at compile time rather than as a castView error.
        target.mIncomeLins = (View) finder.findRequiredView(source, R.id.income_lins, "field 'mIncomeLins'");
        target.mChart = finder.castView((View) finder.findRequiredView(source, R.id.chart, "field 'mChart'"), R.id.chart, "field 'mChart'");
        target.mSevenDay = finder.castView((View) finder.findRequiredView(source, R.id.seven_day, "field 'mSevenDay'"), R.id.seven_day, "field 'mSevenDay'");
        target.mOneMonth = finder.castView((View) finder.findRequiredView(source, R.id.one_month, "field 'mOneMonth'"), R.id.one_month, "field 'mOneMonth'");
        target.mThreeMonth = finder.castView((View) finder.findRequiredView(source, R.id.three_month, "field 'mThreeMonth'"), R.id.three_month, "field 'mThreeMonth'");
        target.mChartText = finder.castView((View) finder.findRequiredView(source, R.id.chart_text, "field 'mChartText'"), R.id.chart_text, "field 'mChartText'");
        target.mCurrentCommonProblem = finder.castView((View) finder.findRequiredView(source, R.id.current_common_problem, "field 'mCurrentCommonProblem'"), R.id.current_common_problem, "field 'mCurrentCommonProblem'");
        target.mCurrentInfo = finder.castView((View) finder.findRequiredView(source, R.id.current_info, "field 'mCurrentInfo'"), R.id.current_info, "field 'mCurrentInfo'");
        target.mCurrentEvent = finder.castView((View) finder.findRequiredView(source, R.id.current_event, "field 'mCurrentEvent'"), R.id.current_event, "field 'mCurrentEvent'");
        target.mTaxiBank = finder.castView((View) finder.findRequiredView(source, R.id.taxi_bank, "field 'mTaxiBank'"), R.id.taxi_bank, "field 'mTaxiBank'");
        target.mChatManagerLayout = finder.castView((View) finder.findRequiredView(source, R.id.chat_manager_layout, "field 'mChatManagerLayout'"), R.id.chat_manager_layout, "field 'mChatManagerLayout'");
        target.mCollapseManagerLayout = finder.castView((View) finder.findRequiredView(source, R.id.collapse_manager_layout, "field 'mCollapseManagerLayout'"), R.id.collapse_manager_layout, "field 'mCollapseManagerLayout'");
        target.mManagerAvatar = finder.castView((View) finder.findRequiredView(source, R.id.manager_avatar, "field 'mManagerAvatar'"), R.id.manager_avatar, "field 'mManagerAvatar'");
        target.mManagerDistance = finder.castView((View) finder.findRequiredView(source, R.id.manager_distance, "field 'mManagerDistance'"), R.id.manager_distance, "field 'mManagerDistance'");
        target.mManagerOnlineInfo = finder.castView((View) finder.findRequiredView(source, R.id.manager_online_info, "field 'mManagerOnlineInfo'"), R.id.manager_online_info, "field 'mManagerOnlineInfo'");
        target.mOpenChatManagerLayout = finder.castView((View) finder.findRequiredView(source, R.id.open_chat_manager_layout, "field 'mOpenChatManagerLayout'"), R.id.open_chat_manager_layout, "field 'mOpenChatManagerLayout'");
        target.mOpenManagerAcatar = finder.castView((View) finder.findRequiredView(source, R.id.open_manager_avatar, "field 'mOpenManagerAcatar'"), R.id.open_manager_avatar, "field 'mOpenManagerAcatar'");
        target.mManagerCellName = finder.castView((View) finder.findRequiredView(source, R.id.manager_cellname, "field 'mManagerCellName'"), R.id.manager_cellname, "field 'mManagerCellName'");
        target.mSubbankName = finder.castView((View) finder.findRequiredView(source, R.id.subbank_name, "field 'mSubbankName'"), R.id.subbank_name, "field 'mSubbankName'");
        target.mOpneManagerDistance = finder.castView((View) finder.findRequiredView(source, R.id.opne_manager_distance, "field 'mOpneManagerDistance'"), R.id.opne_manager_distance, "field 'mOpneManagerDistance'");
        target.mChatManager = finder.castView((View) finder.findRequiredView(source, R.id.chat_manager, "field 'mChatManager'"), R.id.chat_manager, "field 'mChatManager'");
        target.mMoreSubbank = finder.castView((View) finder.findRequiredView(source, R.id.more_subbank, "field 'mMoreSubbank'"), R.id.more_subbank, "field 'mMoreSubbank'");
        target.mCloseLayout = finder.castView((View) finder.findRequiredView(source, R.id.close_layout, "field 'mCloseLayout'"), R.id.close_layout, "field 'mCloseLayout'");
        target.mGrrenChannel = finder.castView((View) finder.findRequiredView(source, R.id.green_channel, "field 'mGrrenChannel'"), R.id.green_channel, "field 'mGrrenChannel'");
        target.mSubBankInfoLayout = finder.castView((View) finder.findRequiredView(source, R.id.subbank_info_layout, "field 'mSubBankInfoLayout'"), R.id.subbank_info_layout, "field 'mSubBankInfoLayout'");
        // R.id.xiyi_laypout is looked up exactly as written, so renaming that id in the layout
        // without changing it here makes findRequiredView throw.
        target.mXiyiLayout = finder.castView((View) finder.findRequiredView(source, R.id.xiyi_laypout, "field 'mXiyiLayout'"), R.id.xiyi_laypout, "field 'mXiyiLayout'");
        target.mProtocolsLayout = finder.castView((View) finder.findRequiredView(source, R.id.protocols_layout, "field 'mProtocolsLayout'"), R.id.protocols_layout, "field 'mProtocolsLayout'");
    }

    /**
     * Clears every field that bind set, in the same order, so the activity no longer holds these
     * views. A field added to bind needs a matching line here, or its view stays referenced after
     * unbinding.
     */
    @Override public void unbind(T target) {
        target.mTitleBar = null;
        target.mTurnOut = null;
        target.mTurnIn = null;
        target.mHoldAmmount = null;
        target.mYesterdayEarnings = null;
        target.mTotalEarnings = null;
        target.mRateLayout = null;
        target.mRateText = null;
        target.mRateNumber = null;
        target.mRateLins = null;
        target.mIncomeLayout = null;
        target.mIncomeText = null;
        target.mIncomeNumber = null;
        target.mIncomeLins = null;
        target.mChart = null;
        target.mSevenDay = null;
        target.mOneMonth = null;
        target.mThreeMonth = null;
        target.mChartText = null;
        target.mCurrentCommonProblem = null;
        target.mCurrentInfo = null;
        target.mCurrentEvent = null;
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
        target.mXiyiLayout = null;
        // Once this runs, reading any of these fields gives null, so code that calls methods on
        // them after unbind fails unless bind runs again first.
        target.mProtocolsLayout = null;
    }
}
