/*
 * Wires each view-bound field of AccountRechargeActivity to its view in the inflated layout, and
 * clears those fields again. bind looks up every layout id in source through the Finder, casts the
 * found view to the field's declared type and assigns it. The quoted text names the field in the
 * failure message if a view is missing or has the wrong type. unbind sets the same 21 fields back
 * to null, so both methods must stay in step with the fields marked by Bind in the activity. The
 * fields are package-private, which lets this same-package class write them directly.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * Generic over T so the same binder also serves subclasses of the activity; ButterKnife.bind(this)
 * in onCreate is what leads to bind being called with the activity as target.
 */
public class AccountRechargeActivity$$ViewBinder<T extends AccountRechargeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Must run after setContentView, because every lookup is required: an id absent from the current
   * layout stops binding with an exception rather than leaving the field null.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup; each found view is cast at once and only
    // the cast result is kept on the target.
    View view;
    view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mCommonTitle'");
    target.mCommonTitle = finder.castView(view, R.id.common_title_bar, "field 'mCommonTitle'");
    view = finder.findRequiredView(source, R.id.bank_icon, "field 'mBankIcon'");
    target.mBankIcon = finder.castView(view, R.id.bank_icon, "field 'mBankIcon'");
    view = finder.findRequiredView(source, R.id.bank_name, "field 'mBankName'");
    target.mBankName = finder.castView(view, R.id.bank_name, "field 'mBankName'");
    view = finder.findRequiredView(source, R.id.bank_no, "field 'mBankNo'");
    target.mBankNo = finder.castView(view, R.id.bank_no, "field 'mBankNo'");
    view = finder.findRequiredView(source, R.id.bank_recharge_explain, "field 'mBankRechargeExplain'");
    target.mBankRechargeExplain = finder.castView(view, R.id.bank_recharge_explain, "field 'mBankRechargeExplain'");
    view = finder.findRequiredView(source, R.id.account_bank_name, "field 'mAccountBankName'");
    target.mAccountBankName = finder.castView(view, R.id.account_bank_name, "field 'mAccountBankName'");
    view = finder.findRequiredView(source, R.id.account_bank_no, "field 'mAccountBankNo'");
    target.mAccountBankNo = finder.castView(view, R.id.account_bank_no, "field 'mAccountBankNo'");
    view = finder.findRequiredView(source, R.id.recharge_amount, "field 'mRechargeAmount'");
    target.mRechargeAmount = finder.castView(view, R.id.recharge_amount, "field 'mRechargeAmount'");
    view = finder.findRequiredView(source, R.id.single_lowest, "field 'mSingleLowest'");
    target.mSingleLowest = finder.castView(view, R.id.single_lowest, "field 'mSingleLowest'");
    view = finder.findRequiredView(source, R.id.ok_button, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.ok_button, "field 'mOkButton'");
    // The underscore in mBankExplain_layout must match the activity's field name exactly, here and
    // in unbind, for the assignment to compile.
    view = finder.findRequiredView(source, R.id.bank_explain_layout, "field 'mBankExplain_layout'");
    target.mBankExplain_layout = finder.castView(view, R.id.bank_explain_layout, "field 'mBankExplain_layout'");
    view = finder.findRequiredView(source, R.id.account_recharge_prompt1, "field 'mAccountRechargePrompt1'");
    target.mAccountRechargePrompt1 = finder.castView(view, R.id.account_recharge_prompt1, "field 'mAccountRechargePrompt1'");
    view = finder.findRequiredView(source, R.id.account_recharge_prompt2, "field 'mAccountRechargePrompt2'");
    target.mAccountRechargePrompt2 = finder.castView(view, R.id.account_recharge_prompt2, "field 'mAccountRechargePrompt2'");
    view = finder.findRequiredView(source, R.id.account_recharge_prompt0, "field 'mAccountRechargePrompt0'");
    target.mAccountRechargePrompt0 = finder.castView(view, R.id.account_recharge_prompt0, "field 'mAccountRechargePrompt0'");
    view = finder.findRequiredView(source, R.id.account_recharge_prompt4, "field 'mAccountRechargePrompt4'");
    target.mAccountRechargePrompt4 = finder.castView(view, R.id.account_recharge_prompt4, "field 'mAccountRechargePrompt4'");
    view = finder.findRequiredView(source, R.id.account_recharge_one_layout, "field 'mAccountRechargeOneLayout'");
    target.mAccountRechargeOneLayout = finder.castView(view, R.id.account_recharge_one_layout, "field 'mAccountRechargeOneLayout'");
    view = finder.findRequiredView(source, R.id.receipt_name, "field 'mReceiptName'");
    target.mReceiptName = finder.castView(view, R.id.receipt_name, "field 'mReceiptName'");
    view = finder.findRequiredView(source, R.id.receipt_account, "field 'mReceiptAccount'");
    target.mReceiptAccount = finder.castView(view, R.id.receipt_account, "field 'mReceiptAccount'");
    view = finder.findRequiredView(source, R.id.account_copy, "field 'mAccountCopy'");
    target.mAccountCopy = finder.castView(view, R.id.account_copy, "field 'mAccountCopy'");
    view = finder.findRequiredView(source, R.id.open_bank, "field 'mOpenBank'");
    target.mOpenBank = finder.castView(view, R.id.open_bank, "field 'mOpenBank'");
    view = finder.findRequiredView(source, R.id.account_bank_icon, "field 'mAccountBankIcon'");
    target.mAccountBankIcon = finder.castView(view, R.id.account_bank_icon, "field 'mAccountBankIcon'");
  }

  /**
   * After this runs, any activity code that touches these fields sees null, so it must not be
   * called while the screen still uses its views.
   */
  @Override
  public void unbind(T target) {
    // Fields are cleared in the same order bind assigned them; the order itself carries no
    // meaning.
    target.mCommonTitle = null;
    target.mBankIcon = null;
    target.mBankName = null;
    target.mBankNo = null;
    target.mBankRechargeExplain = null;
    target.mAccountBankName = null;
    target.mAccountBankNo = null;
    target.mRechargeAmount = null;
    target.mSingleLowest = null;
    target.mOkButton = null;
    target.mBankExplain_layout = null;
    target.mAccountRechargePrompt1 = null;
    target.mAccountRechargePrompt2 = null;
    target.mAccountRechargePrompt0 = null;
    target.mAccountRechargePrompt4 = null;
    target.mAccountRechargeOneLayout = null;
    target.mReceiptName = null;
    target.mReceiptAccount = null;
    target.mAccountCopy = null;
    target.mOpenBank = null;
    target.mAccountBankIcon = null;
  }
}
