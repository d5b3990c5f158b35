/*
 * Wires the activity's layout views into its fields and clears them again. bind looks up each of
 * ten views by resource id in the source, casts it to the field's declared type and stores it on
 * the target; unbind sets the same ten fields back to null. Every lookup is required, so bind can
 * only succeed once the layout holding all ten ids has been set.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;

/**
 * The bound on T lets bind and unbind write the package-visible fields of CancelStorkeActivity
 * directly, since both classes share a package.
 */
public class CancelStorkeActivity$$ViewBinder<T extends CancelStorkeActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws if an id is absent from source, so a layout missing any of these ids
     * fails here at bind time instead of leaving a null field; the quoted text names the field in
     * that error. One local view variable is reused for every lookup.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.commonbar, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.commonbar, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.cancel_code1_icon,
                "field 'mCancaleCodeIcon1'");
        target.mCancaleCodeIcon1 = finder.castView(view, R.id.cancel_code1_icon, "field " +
                "'mCancaleCodeIcon1'");
        view = finder.findRequiredView(source, R.id.cancel_code2_icon,
                "field 'mCancaleCodeIcon2'");
        target.mCancaleCodeIcon2 = finder.castView(view, R.id.cancel_code2_icon, "field " +
                "'mCancaleCodeIcon2'");
        view = finder.findRequiredView(source, R.id.cancel_code3_icon,
                "field 'mCancaleCodeIcon3'");
        target.mCancaleCodeIcon3 = finder.castView(view, R.id.cancel_code3_icon, "field " +
                "'mCancaleCodeIcon3'");
        view = finder.findRequiredView(source, R.id.cancel_code4_icon,
                "field 'mCancaleCodeIcon4'");
        target.mCancaleCodeIcon4 = finder.castView(view, R.id.cancel_code4_icon, "field " +
                "'mCancaleCodeIcon4'");
        view = finder.findRequiredView(source, R.id.cancel_code5_icon,
                "field 'mCancaleCodeIcon5'");
        target.mCancaleCodeIcon5 = finder.castView(view, R.id.cancel_code5_icon, "field " +
                "'mCancaleCodeIcon5'");
        view = finder.findRequiredView(source, R.id.cancel_code6_icon,
                "field 'mCancaleCodeIcon6'");
        target.mCancaleCodeIcon6 = finder.castView(view, R.id.cancel_code6_icon, "field " +
                "'mCancaleCodeIcon6'");
        view = finder.findRequiredView(source, R.id.cancel_code7_icon,
                "field 'mCancaleCodeIcon7'");
        target.mCancaleCodeIcon7 = finder.castView(view, R.id.cancel_code7_icon, "field " +
                "'mCancaleCodeIcon7'");
        // The two action buttons are bound the same way as the icons; castView gives them their
        // field type, TextView.
        view = finder.findRequiredView(source, R.id.no_cancle_button,
                "field 'mNoCancleButton'");
        target.mNoCancleButton = finder.castView(view, R.id.no_cancle_button, "field " +
                "'mNoCancleButton'");
        view = finder.findRequiredView(source, R.id.cancle_button,
                "field 'mCancleButton'");
        target.mCancleButton = finder.castView(view, R.id.cancle_button, "field " +
                "'mCancleButton'");
    }

    /**
     * Nulls exactly the fields that bind set, so the target no longer holds these views, and any
     * of these fields read after this call is null.
     */
    @Override public void unbind(T target) {
        target.mTitleBar = null;
        target.mCancaleCodeIcon1 = null;
        target.mCancaleCodeIcon2 = null;
        target.mCancaleCodeIcon3 = null;
        target.mCancaleCodeIcon4 = null;
        target.mCancaleCodeIcon5 = null;
        target.mCancaleCodeIcon6 = null;
        target.mCancaleCodeIcon7 = null;
        target.mNoCancleButton = null;
        target.mCancleButton = null;
    }
}
