/*
 * Fills the view fields of a CurrentTurnResultActivity from its layout and clears them again. bind
 * finds each of eleven views by resource id under the given source and casts it to the field's
 * declared type. unbind sets the same eleven fields to null so the activity no longer holds its
 * views. bind must run before the activity reads any of these fields.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * T is bounded to the activity so the fields can be assigned directly; they have no access
 * modifier in the activity, which shares this package.
 */
public class CurrentTurnResultActivity$$ViewBinder<T extends CurrentTurnResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not under source, and the quoted description names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
    // castView turns the found View into mTitleBar's declared type, CommonTitleBar; the same
    // find-then-cast pair repeats for every field below.
    target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.turn_type, "field 'mTurnType'");
    target.mTurnType = finder.castView(view, R.id.turn_type, "field 'mTurnType'");
    view = finder.findRequiredView(source, R.id.turn_amount, "field 'mTurnAmount'");
    target.mTurnAmount = finder.castView(view, R.id.turn_amount, "field 'mTurnAmount'");
    view = finder.findRequiredView(source, R.id.current_name, "field 'mCurrentName'");
    target.mCurrentName = finder.castView(view, R.id.current_name, "field 'mCurrentName'");
    view = finder.findRequiredView(source, R.id.turn_apply, "field 'mTurnApply'");
    target.mTurnApply = finder.castView(view, R.id.turn_apply, "field 'mTurnApply'");
    view = finder.findRequiredView(source, R.id.turn_apply_time, "field 'mTurnApplyTime'");
    target.mTurnApplyTime = finder.castView(view, R.id.turn_apply_time, "field 'mTurnApplyTime'");
    view = finder.findRequiredView(source, R.id.turn_to_account, "field 'mTurnToAccount'");
    target.mTurnToAccount = finder.castView(view, R.id.turn_to_account, "field 'mTurnToAccount'");
    view = finder.findRequiredView(source, R.id.turn_to_account_time, "field 'mTurnToAccountTime'");
    target.mTurnToAccountTime = finder.castView(view, R.id.turn_to_account_time, "field 'mTurnToAccountTime'");
    view = finder.findRequiredView(source, R.id.turn_assault, "field 'mTurnAssault'");
    target.mTurnAssault = finder.castView(view, R.id.turn_assault, "field 'mTurnAssault'");
    view = finder.findRequiredView(source, R.id.ok_button, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.ok_button, "field 'mOkButton'");
    view = finder.findRequiredView(source, R.id.current_turn_icon, "field 'mCurrentTurnIcon'");
    target.mCurrentTurnIcon = finder.castView(view, R.id.current_turn_icon, "field 'mCurrentTurnIcon'");
  }

  @Override
  public void unbind(T target) {
    // Nulls each field bound above, in the same order.
    target.mTitleBar = null;
    target.mTurnType = null;
    target.mTurnAmount = null;
    target.mCurrentName = null;
    target.mTurnApply = null;
    target.mTurnApplyTime = null;
    target.mTurnToAccount = null;
    target.mTurnToAccountTime = null;
    target.mTurnAssault = null;
    target.mOkButton = null;
    target.mCurrentTurnIcon = null;
  }
}
