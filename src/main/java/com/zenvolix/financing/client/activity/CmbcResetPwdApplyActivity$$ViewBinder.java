/*
 * Binds the eight view fields of the password reset application screen to views found in a source,
 * and clears them again. bind looks up each required view by its resource id through the Finder
 * and casts it to the type of its field. The quoted text names the field in the error ButterKnife
 * raises when a view is missing from the layout. unbind sets the same eight fields back to null so
 * the target stops holding views; it is the counterpart to bind and expects the same target.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class CmbcResetPwdApplyActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CmbcResetPwdApplyActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required, so a layout without any one of these ids fails here instead of
        // leaving a null field for the activity to use later.
        target.mTitleBar = finder.castView((View) finder.findRequiredView(source, R.id.common_title,
                "field 'mTitleBar'"), R.id.common_title, "field 'mTitleBar'");
        target.mIdCardFron = finder.castView((View) finder.findRequiredView(source, R.id.id_card_fron,
                "field 'mIdCardFron'"), R.id.id_card_fron, "field 'mIdCardFron'");
        target.mIdCardBack = finder.castView((View) finder.findRequiredView(source, R.id.id_card_back,
                "field 'mIdCardBack'"), R.id.id_card_back, "field 'mIdCardBack'");
        target.mIdHandHeld = finder.castView((View) finder.findRequiredView(source, R.id.id_handheld,
                "field 'mIdHandHeld'"), R.id.id_handheld, "field 'mIdHandHeld'");
        target.mSendCode = finder.castView((View) finder.findRequiredView(source, R.id.send_code,
                "field 'mSendCode'"), R.id.send_code, "field 'mSendCode'");
        target.mUserIphoneCode = finder.castView((View) finder.findRequiredView(source, R.id.user_ipone_code,
                "field 'mUserIphoneCode'"), R.id.user_ipone_code, "field 'mUserIphoneCode'");
        target.mPhoneMsg = finder.castView((View) finder.findRequiredView(source, R.id.phone_msg,
                "field 'mPhoneMsg'"), R.id.phone_msg, "field 'mPhoneMsg'");
        target.mButton = finder.castView((View) finder.findRequiredView(source, R.id.button,
                "field 'mButton'"), R.id.button, "field 'mButton'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is cleared here, so a field added to bind also needs a line in
        // this method.
        target.mTitleBar = null;
        target.mIdCardFron = null;
        target.mIdCardBack = null;
        target.mIdHandHeld = null;
        target.mSendCode = null;
        target.mUserIphoneCode = null;
        target.mPhoneMsg = null;
        target.mButton = null;
    }
}
