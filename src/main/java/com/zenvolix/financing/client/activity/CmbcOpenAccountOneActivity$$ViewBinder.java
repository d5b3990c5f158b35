/*
 * Binds the six view fields of CmbcOpenAccountOneActivity to their layout IDs and clears them
 * again. bind looks up each view by ID in the given source and casts it to the field's type.
 * unbind sets the same six fields to null, so the activity stops holding the views.
 */
package com.zenvolix.financing.client.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * CmbcOpenAccountOneActivity ViewBinder.
 */
public class CmbcOpenAccountOneActivity$$ViewBinder<T extends com.zenvolix.financing.client.activity.CmbcOpenAccountOneActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView gets an error text that names the field, so a layout missing any of these
     * IDs fails during binding rather than leaving a null field; the common_title view goes into
     * mTitleBar, whose name differs from its ID.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.next_button, "field 'next_button'");
        target.next_button = finder.castView(view, R.id.next_button, "field 'next_button'");
        view = finder.findRequiredView(source, R.id.user_name_et, "field 'user_name_et'");
        target.user_name_et = finder.castView(view, R.id.user_name_et, "field 'user_name_et'");
        view = finder.findRequiredView(source, R.id.user_no_et, "field 'user_no_et'");
        target.user_no_et = finder.castView(view, R.id.user_no_et, "field 'user_no_et'");
        view = finder.findRequiredView(source, R.id.id_card_fron, "field 'id_card_fron'");
        target.id_card_fron = finder.castView(view, R.id.id_card_fron, "field 'id_card_fron'");
        view = finder.findRequiredView(source, R.id.id_card_back, "field 'id_card_back'");
        target.id_card_back = finder.castView(view, R.id.id_card_back, "field 'id_card_back'");
        view = finder.findRequiredView(source, R.id.common_title, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.common_title, "field 'mTitleBar'");
    }

    @Override public void unbind(T target) {
        target.next_button = null;
        target.user_name_et = null;
        target.user_no_et = null;
        target.id_card_fron = null;
        target.id_card_back = null;
        target.mTitleBar = null;
    }
}
