/*
 * Connects the eight Butter Knife fields of ResetPayPasswordActivity to their layout views and
 * clears them again. bind uses the Finder to look up each view by id in source, casts it to the
 * field's type and assigns it to target. unbind sets the same fields to null so the views can be
 * released. The field description strings say which field an id belongs to when a lookup or cast
 * fails.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class ResetPayPasswordActivity$$ViewBinder<T extends ResetPayPasswordActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is required: a missing id or a wrong view type makes the Finder raise an error
     * that names the field, instead of leaving the field null.
     */
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mTitleBar = (CommonTitleBar) finder.castView((View) finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'"), R.id.common_title, "field 'mTitleBar'");
        target.mUserNo = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.user_no, "field 'mUserNo'"), R.id.user_no, "field 'mUserNo'");
        target.mNewPwd = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.new_pwd, "field 'mNewPwd'"), R.id.new_pwd, "field 'mNewPwd'");
        target.mNewConfirmPwd = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.new_confirm_pwd, "field 'mNewConfirmPwd'"), R.id.new_confirm_pwd, "field 'mNewConfirmPwd'");
        target.mUserIponeCode = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.user_ipone_code, "field 'mUserIponeCode'"), R.id.user_ipone_code, "field 'mUserIponeCode'");
        target.mSendCode = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.send_code, "field 'mSendCode'"), R.id.send_code, "field 'mSendCode'");
        target.mPhoneMsg = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.phone_msg, "field 'mPhoneMsg'"), R.id.phone_msg, "field 'mPhoneMsg'");
        target.mButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button, "field 'mButton'"), R.id.button, "field 'mButton'");
    }

    /**
     * Clears exactly the fields that bind sets, so adding a view means editing both methods.
     */
    public void unbind(T target) {
        target.mTitleBar = null;
        target.mUserNo = null;
        target.mNewPwd = null;
        target.mNewConfirmPwd = null;
        target.mUserIponeCode = null;
        target.mSendCode = null;
        target.mPhoneMsg = null;
        target.mButton = null;
    }
}
