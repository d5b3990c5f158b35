/*
 * ButterKnife view binder for RechargeWithdrawResultActivity. bind looks up four required views by
 * id in source and casts each into its matching field, and unbind sets those fields back to null.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class RechargeWithdrawResultActivity$$ViewBinder<T extends RechargeWithdrawResultActivity>
	implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails when the id is absent from the layout, and the quoted field name
		// identifies which field caused the failure.
		view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
		target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
		view = finder.findRequiredView(source, R.id.operate_type, "field 'mOperateType'");
		target.mOperateType = finder.castView(view, R.id.operate_type, "field 'mOperateType'");
		view = finder.findRequiredView(source, R.id.operate_text, "field 'mOperateText'");
		target.mOperateText = finder.castView(view, R.id.operate_text, "field 'mOperateText'");
		view = finder.findRequiredView(source, R.id.ok_button, "field 'mOkButton'");
		target.mOkButton = finder.castView(view, R.id.ok_button, "field 'mOkButton'");
	}
	
	@Override
	public void unbind(T target) {
		// Clearing the fields drops the target's references to views once the binding is released.
		target.mTitleBar = null;
		target.mOperateType = null;
		target.mOperateText = null;
		target.mOkButton = null;
	}
}
