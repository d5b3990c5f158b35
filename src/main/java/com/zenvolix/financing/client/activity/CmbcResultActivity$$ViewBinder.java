/*
 * Wires the result screen's widgets to its fields. bind looks up each of twenty layout ids in the
 * given source, casts each view to the type of the matching field on the target, and stores it.
 * unbind clears the same twenty fields back to null. Calling ButterKnife.bind on the activity
 * reaches this binder, so bind can only succeed once the content view holding these ids is set.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * T is generic, so this binder also serves subclasses of the activity. It assigns the target's
 * package-visible fields directly, so those fields must stay non-private and in this package.
 */
public class CmbcResultActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CmbcResultActivity> implements
        ButterKnife.ViewBinder<T> {
  /**
   * When bound through ButterKnife.bind(this), the source that the finder searches is the activity
   * itself. Each pair of lines finds one required view and then casts it. The first lookup or cast
   * that fails stops the whole bind with an exception naming the field from the description
   * string.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch variable reused for every lookup; only the cast result is kept.
    View view;
    // findRequiredView throws instead of returning null, so a layout without common_title fails
    // here rather than later, when setupResultView uses the title bar.
    view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
    // castView takes its target type from the field it is assigned to. A layout id that points at
    // a different widget class therefore fails at bind time, not at first use.
    target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.result_icon, "field 'mResultIcon'");
    target.mResultIcon = finder.castView(view, R.id.result_icon, "field 'mResultIcon'");
    view = finder.findRequiredView(source, R.id.result_msg, "field 'mResultMsg'");
    target.mResultMsg = finder.castView(view, R.id.result_msg, "field 'mResultMsg'");
    view = finder.findRequiredView(source, R.id.cmbc_open_success, "field 'mCmbcOpenSucess'");
    target.mCmbcOpenSucess = finder.castView(view, R.id.cmbc_open_success, "field 'mCmbcOpenSucess'");
    view = finder.findRequiredView(source, R.id.account_name, "field 'mAccountName'");
    target.mAccountName = finder.castView(view, R.id.account_name, "field 'mAccountName'");
    view = finder.findRequiredView(source, R.id.account_web_account, "field 'mAccountWebAccount'");
    target.mAccountWebAccount = finder.castView(view, R.id.account_web_account, "field 'mAccountWebAccount'");
    view = finder.findRequiredView(source, R.id.cmbc_open_fail, "field 'mCmbcOpenFail'");
    target.mCmbcOpenFail = finder.castView(view, R.id.cmbc_open_fail, "field 'mCmbcOpenFail'");
    view = finder.findRequiredView(source, R.id.result_errormsg, "field 'mResultErrorMsg'");
    target.mResultErrorMsg = finder.castView(view, R.id.result_errormsg, "field 'mResultErrorMsg'");
    view = finder.findRequiredView(source, R.id.cmbc_open_verify, "field 'mCmbcOpenVerify'");
    target.mCmbcOpenVerify = finder.castView(view, R.id.cmbc_open_verify, "field 'mCmbcOpenVerify'");
    view = finder.findRequiredView(source, R.id.cmb_withdraw, "field 'mCmbcWithdraw'");
    target.mCmbcWithdraw = finder.castView(view, R.id.cmb_withdraw, "field 'mCmbcWithdraw'");
    view = finder.findRequiredView(source, R.id.cmbc_recharge, "field 'mCmbcRecharge'");
    target.mCmbcRecharge = finder.castView(view, R.id.cmbc_recharge, "field 'mCmbcRecharge'");
    view = finder.findRequiredView(source, R.id.ok_button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.ok_button, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.text_msg, "field 'mTextMsg'");
    target.mTextMsg = finder.castView(view, R.id.text_msg, "field 'mTextMsg'");
    // Ids such as accoun_id_audit_failure and bing_card must match the layout's spelling exactly;
    // the field names differ from them.
    view = finder.findRequiredView(source, R.id.accoun_id_audit_failure, "field 'mAccounIdAuditFailure'");
    target.mAccounIdAuditFailure = finder.castView(view, R.id.accoun_id_audit_failure, "field 'mAccounIdAuditFailure'");
    view = finder.findRequiredView(source, R.id.turn_apply, "field 'mTurnApply'");
    target.mTurnApply = finder.castView(view, R.id.turn_apply, "field 'mTurnApply'");
    view = finder.findRequiredView(source, R.id.turn_to_account, "field 'mTurnToAccount'");
    target.mTurnToAccount = finder.castView(view, R.id.turn_to_account, "field 'mTurnToAccount'");
    view = finder.findRequiredView(source, R.id.accoun_bank, "field 'mAccountBank'");
    target.mAccountBank = finder.castView(view, R.id.accoun_bank, "field 'mAccountBank'");
    view = finder.findRequiredView(source, R.id.bind_card_layout, "field 'mBindCardLayout'");
    target.mBindCardLayout = finder.castView(view, R.id.bind_card_layout, "field 'mBindCardLayout'");
    view = finder.findRequiredView(source, R.id.bing_card, "field 'mBindCard'");
    target.mBindCard = finder.castView(view, R.id.bing_card, "field 'mBindCard'");
    view = finder.findRequiredView(source, R.id.audit_failure_layout, "field 'mAuditFailureLayout'");
    target.mAuditFailureLayout = finder.castView(view, R.id.audit_failure_layout, "field 'mAuditFailureLayout'");
  }

  /**
   * Clears exactly the fields set in bind, in the same order. Any field added to bind needs a
   * matching null here, or the target keeps holding that view after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTitleBar = null;
    target.mResultIcon = null;
    target.mResultMsg = null;
    target.mCmbcOpenSucess = null;
    target.mAccountName = null;
    target.mAccountWebAccount = null;
    target.mCmbcOpenFail = null;
    target.mResultErrorMsg = null;
    target.mCmbcOpenVerify = null;
    target.mCmbcWithdraw = null;
    target.mCmbcRecharge = null;
    target.mButton = null;
    target.mTextMsg = null;
    target.mAccounIdAuditFailure = null;
    target.mTurnApply = null;
    target.mTurnToAccount = null;
    target.mAccountBank = null;
    target.mBindCardLayout = null;
    target.mBindCard = null;
    target.mAuditFailureLayout = null;
  }
}
