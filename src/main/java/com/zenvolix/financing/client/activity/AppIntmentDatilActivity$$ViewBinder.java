/*
 * Connects each view field of the order-detail activity to its view in an inflated layout, and
 * later clears those fields. The bind method goes through a fixed list of resource ids. For each
 * id it asks the Finder for a view that must exist in the source, casts it to the field's declared
 * type and stores it on the target. Unbind sets the same fields back to null. ButterKnife.bind on
 * the activity finds this class by the target's class name plus the $$ViewBinder suffix, so
 * binding must run after the activity's content view is set.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.fenvanex.android.licaiclient.R;

/**
 * The activity declares these fields package-private, so this binder has to stay in the activity's
 * package to assign them. The bound T also lets any subclass of the activity be bound through the
 * same class.
 */
public class AppIntmentDatilActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.AppIntmentDatilActivity>
        implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field only for the error the Finder raises when the id is
        // missing. A layout that drops any of these ids fails here at bind time, not later with a
        // null field during refresh.
        view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
        // castView converts the found view to whatever type the target field declares. If the
        // layout uses a different widget class for this id, the failure happens here and not at
        // the later use.
        target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.status_layout, "field 'mInvestStatusLayout'");
        target.mInvestStatusLayout = finder.castView(view, R.id.status_layout, "field 'mInvestStatusLayout'");
        view = finder.findRequiredView(source, R.id.invest_status_icon, "field 'mInvestStatusIcon'");
        target.mInvestStatusIcon = finder.castView(view, R.id.invest_status_icon, "field 'mInvestStatusIcon'");
        view = finder.findRequiredView(source, R.id.invest_status, "field 'mInvestStatus'");
        target.mInvestStatus = finder.castView(view, R.id.invest_status, "field 'mInvestStatus'");
        view = finder.findRequiredView(source, R.id.invest_moeny, "field 'mInvestMoeny'");
        target.mInvestMoeny = finder.castView(view, R.id.invest_moeny, "field 'mInvestMoeny'");
        view = finder.findRequiredView(source, R.id.invest_status_info, "field 'mInvestStatusInfo'");
        target.mInvestStatusInfo = finder.castView(view, R.id.invest_status_info, "field 'mInvestStatusInfo'");
        view = finder.findRequiredView(source, R.id.product_name_layout, "field 'mProduuctNameLayout'");
        target.mProduuctNameLayout = finder.castView(view, R.id.product_name_layout, "field 'mProduuctNameLayout'");
        view = finder.findRequiredView(source, R.id.intment_product_name, "field 'mInvestProductName'");
        target.mInvestProductName = finder.castView(view, R.id.intment_product_name, "field 'mInvestProductName'");
        view = finder.findRequiredView(source, R.id.intment_order_id, "field 'mInvestOrderId'");
        target.mInvestOrderId = finder.castView(view, R.id.intment_order_id, "field 'mInvestOrderId'");
        view = finder.findRequiredView(source, R.id.intment_coupon, "field 'mInvest_coupon'");
        target.mInvest_coupon = finder.castView(view, R.id.intment_coupon, "field 'mInvest_coupon'");
        view = finder.findRequiredView(source, R.id.intment_trade_canal, "field 'mInvestTradeCanal'");
        target.mInvestTradeCanal = finder.castView(view, R.id.intment_trade_canal, "field 'mInvestTradeCanal'");
        view = finder.findRequiredView(source, R.id.intment_trade_date, "field 'mInvestTradeDate'");
        target.mInvestTradeDate = finder.castView(view, R.id.intment_trade_date, "field 'mInvestTradeDate'");
        view = finder.findRequiredView(source, R.id.continue_purches_time, "field 'mContinuePurchesTime'");
        target.mContinuePurchesTime = finder.castView(view, R.id.continue_purches_time, "field 'mContinuePurchesTime'");
        view = finder.findRequiredView(source, R.id.continue_purches, "field 'mContinuePurches'");
        target.mContinuePurches = finder.castView(view, R.id.continue_purches, "field 'mContinuePurches'");
        view = finder.findRequiredView(source, R.id.continue_purches_layout, "field 'mContinuePurchesLayout'");
        target.mContinuePurchesLayout = finder.castView(view, R.id.continue_purches_layout, "field 'mContinuePurchesLayout'");
        // This field is declared as a plain View, so the found view is stored directly without a
        // cast.
        view = finder.findRequiredView(source, R.id.canale_purches_line, "field 'mCanalePurchesLine'");
        target.mCanalePurchesLine = view;
        view = finder.findRequiredView(source, R.id.canale_purches, "field 'mCanalePurches'");
        target.mCanalePurches = finder.castView(view, R.id.canale_purches, "field 'mCanalePurches'");
        view = finder.findRequiredView(source, R.id.intment_coupon_layount, "field 'mInvestCouponLaypout'");
        target.mInvestCouponLaypout = finder.castView(view, R.id.intment_coupon_layount, "field 'mInvestCouponLaypout'");
        view = finder.findRequiredView(source, R.id.send_envelope_layout, "field 'mSendEnvelopeLayout'");
        target.mSendEnvelopeLayout = finder.castView(view, R.id.send_envelope_layout, "field 'mSendEnvelopeLayout'");
        view = finder.findRequiredView(source, R.id.intment_cash_coupon_layount, "field 'mInvestCashCouponLayout'");
        target.mInvestCashCouponLayout = finder.castView(view, R.id.intment_cash_coupon_layount, "field 'mInvestCashCouponLayout'");
        view = finder.findRequiredView(source, R.id.intment_cash_coupon, "field 'mInvestCashCoupon'");
        target.mInvestCashCoupon = finder.castView(view, R.id.intment_cash_coupon, "field 'mInvestCashCoupon'");
        // The content layout's LayoutParams are later cast to LinearLayout.LayoutParams by the
        // activity to change its bottom margin. That cast depends on the parent used in the layout
        // file, not on this binding.
        view = finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
        target.mContentLayout = finder.castView(view, R.id.content_layout, "field 'mContentLayout'");
        view = finder.findRequiredView(source, R.id.chat_manager_layout, "field 'mChatManagerLayout'");
        target.mChatManagerLayout = finder.castView(view, R.id.chat_manager_layout, "field 'mChatManagerLayout'");
        view = finder.findRequiredView(source, R.id.profile_avatar, "field 'mProfileAvater'");
        target.mProfileAvater = finder.castView(view, R.id.profile_avatar, "field 'mProfileAvater'");
        view = finder.findRequiredView(source, R.id.chat_manager, "field 'mChatManager'");
        target.mChatManager = finder.castView(view, R.id.chat_manager, "field 'mChatManager'");
        view = finder.findRequiredView(source, R.id.manager_name, "field 'mManagerName'");
        target.mManagerName = finder.castView(view, R.id.manager_name, "field 'mManagerName'");
        view = finder.findRequiredView(source, R.id.manager_bank, "field 'mManagerBank'");
        target.mManagerBank = finder.castView(view, R.id.manager_bank, "field 'mManagerBank'");
        view = finder.findRequiredView(source, R.id.send_envelope, "field 'mSendEnvelope'");
        target.mSendEnvelope = finder.castView(view, R.id.send_envelope, "field 'mSendEnvelope'");
        view = finder.findRequiredView(source, R.id.cancel_dhb, "field 'mCancelDhb'");
        target.mCancelDhb = finder.castView(view, R.id.cancel_dhb, "field 'mCancelDhb'");
        view = finder.findRequiredView(source, R.id.cancel_time_layout, "field 'mCancelTimeLayout'");
        target.mCancelTimeLayout = finder.castView(view, R.id.cancel_time_layout, "field 'mCancelTimeLayout'");
        view = finder.findRequiredView(source, R.id.intment_cancel_time, "field 'mCancelTime'");
        target.mCancelTime = finder.castView(view, R.id.intment_cancel_time, "field 'mCancelTime'");
    }
    /**
     * Clears the same fields that bind filled, in the same order. After this, any activity code
     * that still runs, such as the countdown timer's null-checked views, sees null instead of
     * stale views.
     */
    @Override
    public void unbind(T target) {
        target.mTitleBar = null;
        target.mInvestStatusLayout = null;
        target.mInvestStatusIcon = null;
        target.mInvestStatus = null;
        target.mInvestMoeny = null;
        target.mInvestStatusInfo = null;
        target.mProduuctNameLayout = null;
        target.mInvestProductName = null;
        target.mInvestOrderId = null;
        target.mInvest_coupon = null;
        target.mInvestTradeCanal = null;
        target.mInvestTradeDate = null;
        target.mContinuePurchesTime = null;
        target.mContinuePurches = null;
        target.mContinuePurchesLayout = null;
        target.mCanalePurchesLine = null;
        target.mCanalePurches = null;
        target.mInvestCouponLaypout = null;
        target.mSendEnvelopeLayout = null;
        target.mInvestCashCouponLayout = null;
        target.mInvestCashCoupon = null;
        target.mContentLayout = null;
        target.mChatManagerLayout = null;
        target.mProfileAvater = null;
        target.mChatManager = null;
        target.mManagerName = null;
        target.mManagerBank = null;
        target.mSendEnvelope = null;
        target.mCancelDhb = null;
        target.mCancelTimeLayout = null;
        target.mCancelTime = null;
    }
}
