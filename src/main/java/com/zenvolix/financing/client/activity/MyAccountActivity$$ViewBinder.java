/*
 * Copies views out of a MyAccountActivity layout into the activity's package-private fields, and
 * later clears them. bind takes a Finder and a source object. For each field it finds the view by
 * resource id and then casts it to the field's declared type. unbind writes null into the same 37
 * fields that bind assigns. The activity's code can rely on these fields only between the two
 * calls, because before bind and after unbind they hold null.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * Generic over T, so the same binder serves MyAccountActivity or any subclass of it. Every write
 * goes through target, so it needs only the fields that MyAccountActivity declares.
 */
public class MyAccountActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.MyAccountActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from top to bottom with no early return. A required view missing from source, or a view
   * of the wrong class, throws at its own line, and every field after that point stays unassigned.
   * The quoted "field '...'" strings are only used to name the field in those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference reused for every lookup; each findRequiredView result is used by the
    // castView on the next line and then overwritten.
    View view;
    // findRequiredView does not hand back null here: a layout without common_title stops the whole
    // bind at this line, so the activity never sees a half-found title bar.
    view = finder.findRequiredView(source, R.id.common_title, "field 'mCommonTitle'");
    // castView's return type is inferred from the field being assigned, so mCommonTitle receives a
    // CommonTitleBar. A different widget under this id is reported as a cast failure that names
    // mCommonTitle, not as a later crash in the activity.
    target.mCommonTitle = finder.castView(view, R.id.common_title, "field 'mCommonTitle'");
    view = finder.findRequiredView(source, R.id.account_name, "field 'mAccountName'");
    target.mAccountName = finder.castView(view, R.id.account_name, "field 'mAccountName'");
    view = finder.findRequiredView(source, R.id.account_bind_card, "field 'mAccountBindCard'");
    target.mAccountBindCard = finder.castView(view, R.id.account_bind_card, "field 'mAccountBindCard'");
    view = finder.findRequiredView(source, R.id.account_balance_tv, "field 'mAccountBalanceTv'");
    target.mAccountBalanceTv = finder.castView(view, R.id.account_balance_tv, "field 'mAccountBalanceTv'");
    view = finder.findRequiredView(source, R.id.account_balance, "field 'mAccountBalance'");
    target.mAccountBalance = finder.castView(view, R.id.account_balance, "field 'mAccountBalance'");
    // The id account_rechatge fills field mAccountRecharge. Ids and field names are copied exactly
    // as they appear in R and in the activity, so renaming either one means editing both this line
    // and the matching @Bind.
    view = finder.findRequiredView(source, R.id.account_rechatge, "field 'mAccountRecharge'");
    target.mAccountRecharge = finder.castView(view, R.id.account_rechatge, "field 'mAccountRecharge'");
    view = finder.findRequiredView(source, R.id.account_withdraw, "field 'mAccountWithdraw'");
    target.mAccountWithdraw = finder.castView(view, R.id.account_withdraw, "field 'mAccountWithdraw'");
    view = finder.findRequiredView(source, R.id.open_account, "field 'mOpenAccount'");
    target.mOpenAccount = finder.castView(view, R.id.open_account, "field 'mOpenAccount'");
    view = finder.findRequiredView(source, R.id.pufa_card_no, "field 'mPufaCardNo'");
    target.mPufaCardNo = finder.castView(view, R.id.pufa_card_no, "field 'mPufaCardNo'");
    // account_means is the only field here without the m prefix; the binder uses the name
    // unchanged, so the activity must keep it that spelling.
    view = finder.findRequiredView(source, R.id.account_means, "field 'account_means'");
    target.account_means = finder.castView(view, R.id.account_means, "field 'account_means'");
    view = finder.findRequiredView(source, R.id.cmbc_account_bind_card, "field 'mCmbcAccountBindCard'");
    target.mCmbcAccountBindCard = finder.castView(view, R.id.cmbc_account_bind_card, "field 'mCmbcAccountBindCard'");
    view = finder.findRequiredView(source, R.id.cmbc_account_means, "field 'mCmbcAccountMeans'");
    target.mCmbcAccountMeans = finder.castView(view, R.id.cmbc_account_means, "field 'mCmbcAccountMeans'");
    view = finder.findRequiredView(source, R.id.cmbc_card_no, "field 'mCmbcCardNo'");
    target.mCmbcCardNo = finder.castView(view, R.id.cmbc_card_no, "field 'mCmbcCardNo'");
    view = finder.findRequiredView(source, R.id.cmbc_open_account, "field 'mCmbcOpenAccount'");
    target.mCmbcOpenAccount = finder.castView(view, R.id.cmbc_open_account, "field 'mCmbcOpenAccount'");
    view = finder.findRequiredView(source, R.id.cmbc_account_balance, "field 'mCmbcAccountBalance'");
    target.mCmbcAccountBalance = finder.castView(view, R.id.cmbc_account_balance, "field 'mCmbcAccountBalance'");
    view = finder.findRequiredView(source, R.id.cmbc_account_rechatge, "field 'mCmbcAccountRechatge'");
    target.mCmbcAccountRechatge = finder.castView(view, R.id.cmbc_account_rechatge, "field 'mCmbcAccountRechatge'");
    // The id is cmbc_account_withdraw but the field is mCmbcAccountWithdeaw; the description
    // string follows the field name, so errors mention the field, not the id.
    view = finder.findRequiredView(source, R.id.cmbc_account_withdraw, "field 'mCmbcAccountWithdeaw'");
    target.mCmbcAccountWithdeaw = finder.castView(view, R.id.cmbc_account_withdraw, "field 'mCmbcAccountWithdeaw'");
    view = finder.findRequiredView(source, R.id.account_sucess_layout, "field 'mAccountSucessLayout'");
    target.mAccountSucessLayout = finder.castView(view, R.id.account_sucess_layout, "field 'mAccountSucessLayout'");
    // The id is spelled account_error_lauout while the field is mAccountErrorLayout; both must
    // match their declarations exactly for this generated line to compile.
    view = finder.findRequiredView(source, R.id.account_error_lauout, "field 'mAccountErrorLayout'");
    target.mAccountErrorLayout = finder.castView(view, R.id.account_error_lauout, "field 'mAccountErrorLayout'");
    view = finder.findRequiredView(source, R.id.account_upload, "field 'mAccountUpload'");
    target.mAccountUpload = finder.castView(view, R.id.account_upload, "field 'mAccountUpload'");
    view = finder.findRequiredView(source, R.id.cmbc_account_status, "field 'mCmbcAccountStatus'");
    target.mCmbcAccountStatus = finder.castView(view, R.id.cmbc_account_status, "field 'mCmbcAccountStatus'");
    view = finder.findRequiredView(source, R.id.account_error_msg, "field 'mAccountErrorMsg'");
    target.mAccountErrorMsg = finder.castView(view, R.id.account_error_msg, "field 'mAccountErrorMsg'");
    view = finder.findRequiredView(source, R.id.account_error_right, "field 'mAccountErrorRight'");
    target.mAccountErrorRight = finder.castView(view, R.id.account_error_right, "field 'mAccountErrorRight'");
    view = finder.findRequiredView(source, R.id.cmbc_account_setings, "field 'mCmbcAccountSeting'");
    target.mCmbcAccountSeting = finder.castView(view, R.id.cmbc_account_setings, "field 'mCmbcAccountSeting'");
    view = finder.findRequiredView(source, R.id.cmbc_account_close, "field 'mCmbcAccountClose'");
    target.mCmbcAccountClose = finder.castView(view, R.id.cmbc_account_close, "field 'mCmbcAccountClose'");
    view = finder.findRequiredView(source, R.id.cmbc_account_layout, "field 'mCmbcAccountLayout'");
    target.mCmbcAccountLayout = finder.castView(view, R.id.cmbc_account_layout, "field 'mCmbcAccountLayout'");
    view = finder.findRequiredView(source, R.id.cgfb_account_layout, "field 'mCgfbAccountLayout'");
    target.mCgfbAccountLayout = finder.castView(view, R.id.cgfb_account_layout, "field 'mCgfbAccountLayout'");
    view = finder.findRequiredView(source, R.id.cgfb_account_icon, "field 'mCgfbAccountIcon'");
    target.mCgfbAccountIcon = finder.castView(view, R.id.cgfb_account_icon, "field 'mCgfbAccountIcon'");
    view = finder.findRequiredView(source, R.id.cgfb_account_bind_card, "field 'mCgfbAccountBindCard'");
    target.mCgfbAccountBindCard = finder.castView(view, R.id.cgfb_account_bind_card, "field 'mCgfbAccountBindCard'");
    view = finder.findRequiredView(source, R.id.cgfb_account_name, "field 'mCgfbAccountName'");
    target.mCgfbAccountName = finder.castView(view, R.id.cgfb_account_name, "field 'mCgfbAccountName'");
    view = finder.findRequiredView(source, R.id.cgfb_account_means, "field 'mCgfbAccountMeans'");
    target.mCgfbAccountMeans = finder.castView(view, R.id.cgfb_account_means, "field 'mCgfbAccountMeans'");
    view = finder.findRequiredView(source, R.id.cgfb_account_setings, "field 'mCgfbAccountSettings'");
    target.mCgfbAccountSettings = finder.castView(view, R.id.cgfb_account_setings, "field 'mCgfbAccountSettings'");
    view = finder.findRequiredView(source, R.id.cgfb_card_no, "field 'mCgfbCardNo'");
    target.mCgfbCardNo = finder.castView(view, R.id.cgfb_card_no, "field 'mCgfbCardNo'");
    view = finder.findRequiredView(source, R.id.cgfb_open_account, "field 'mCgfbOpenAccount'");
    target.mCgfbOpenAccount = finder.castView(view, R.id.cgfb_open_account, "field 'mCgfbOpenAccount'");
    // These last three ids begin with cgbf while their fields begin with mCgfb; the binder pairs
    // them by the @Bind annotations, not by any naming pattern.
    view = finder.findRequiredView(source, R.id.cgbf_account_balance, "field 'mCgfbAccountBalance'");
    target.mCgfbAccountBalance = finder.castView(view, R.id.cgbf_account_balance, "field 'mCgfbAccountBalance'");
    view = finder.findRequiredView(source, R.id.cgbf_account_rechatge, "field 'mCgfbAccountRechatge'");
    target.mCgfbAccountRechatge = finder.castView(view, R.id.cgbf_account_rechatge, "field 'mCgfbAccountRechatge'");
    view = finder.findRequiredView(source, R.id.cgbf_account_withdraw, "field 'mCgfbAccountWithdraw'");
    target.mCgfbAccountWithdraw = finder.castView(view, R.id.cgbf_account_withdraw, "field 'mCgfbAccountWithdraw'");
  }

  /**
   * Nulls the 37 fields assigned in bind, in the same order, one for one. Code that reads them
   * after this sees null. Click listeners that the activity set on these views are not removed
   * here.
   */
  @Override public void unbind(T target) {
    // Adding a bound field means adding a line both in bind and here, or that field keeps its view
    // after unbind.
    target.mCommonTitle = null;
    target.mAccountName = null;
    target.mAccountBindCard = null;
    target.mAccountBalanceTv = null;
    target.mAccountBalance = null;
    target.mAccountRecharge = null;
    target.mAccountWithdraw = null;
    target.mOpenAccount = null;
    target.mPufaCardNo = null;
    target.account_means = null;
    target.mCmbcAccountBindCard = null;
    target.mCmbcAccountMeans = null;
    target.mCmbcCardNo = null;
    target.mCmbcOpenAccount = null;
    target.mCmbcAccountBalance = null;
    target.mCmbcAccountRechatge = null;
    target.mCmbcAccountWithdeaw = null;
    target.mAccountSucessLayout = null;
    target.mAccountErrorLayout = null;
    target.mAccountUpload = null;
    target.mCmbcAccountStatus = null;
    target.mAccountErrorMsg = null;
    target.mAccountErrorRight = null;
    target.mCmbcAccountSeting = null;
    target.mCmbcAccountClose = null;
    target.mCmbcAccountLayout = null;
    target.mCgfbAccountLayout = null;
    target.mCgfbAccountIcon = null;
    target.mCgfbAccountBindCard = null;
    target.mCgfbAccountName = null;
    target.mCgfbAccountMeans = null;
    target.mCgfbAccountSettings = null;
    target.mCgfbCardNo = null;
    target.mCgfbOpenAccount = null;
    target.mCgfbAccountBalance = null;
    target.mCgfbAccountRechatge = null;
    target.mCgfbAccountWithdraw = null;
  }
}
