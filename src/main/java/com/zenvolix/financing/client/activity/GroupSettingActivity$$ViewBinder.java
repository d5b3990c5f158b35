/*
 * Binds the group settings screen's eleven views into fields of the target activity, and clears
 * them again. bind looks up each view by id in the given source and casts it to the type the field
 * is declared with. The quoted field text is used only in the message ButterKnife gives when a
 * required view is missing or has the wrong type. unbind sets the same eleven fields back to null,
 * so it pairs with an earlier bind.
 */
package com.zenvolix.financing.client.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * 绑定 GroupSettingActivity 的控件
 */
public class GroupSettingActivity$$ViewBinder<T extends GroupSettingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The one local view is reused for every lookup. Each pair of lines below finds one id and
        // stores the cast result in its matching field.
        View view;
        view = finder.findRequiredView(source, R.id.common_title_bar, "field 'mCommonTitleBar'");
        target.mCommonTitleBar = (CommonTitleBar) finder.castView(view, R.id.common_title_bar, "field 'mCommonTitleBar'");
        view = finder.findRequiredView(source, R.id.rv_group_people, "field 'mGroupPeople'");
        target.mGroupPeople = (RecyclerView) finder.castView(view, R.id.rv_group_people, "field 'mGroupPeople'");
        view = finder.findRequiredView(source, R.id.tv_group_components_name, "field 'mGroupComponentsName'");
        target.mGroupComponentsName = (TextView) finder.castView(view, R.id.tv_group_components_name, "field 'mGroupComponentsName'");
        view = finder.findRequiredView(source, R.id.rl_group_components, "field 'mGroupComponents'");
        target.mGroupComponents = (RelativeLayout) finder.castView(view, R.id.rl_group_components, "field 'mGroupComponents'");
        view = finder.findRequiredView(source, R.id.tv_group_name, "field 'mTvGroupName'");
        target.mTvGroupName = (TextView) finder.castView(view, R.id.tv_group_name, "field 'mTvGroupName'");
        view = finder.findRequiredView(source, R.id.rl_group_name, "field 'mGroupNameTv'");
        target.mGroupNameTv = (RelativeLayout) finder.castView(view, R.id.rl_group_name, "field 'mGroupNameTv'");
        view = finder.findRequiredView(source, R.id.rl_refuse_disturb, "field 'mRlRefuseDisturb'");
        target.mRlRefuseDisturb = (RelativeLayout) finder.castView(view, R.id.rl_refuse_disturb, "field 'mRlRefuseDisturb'");
        view = finder.findRequiredView(source, R.id.rl_top_chat, "field 'mRlTopChat'");
        target.mRlTopChat = (RelativeLayout) finder.castView(view, R.id.rl_top_chat, "field 'mRlTopChat'");
        view = finder.findRequiredView(source, R.id.btn_delete_and_out, "field 'mBtnDeleteAndOut'");
        target.mBtnDeleteAndOut = (Button) finder.castView(view, R.id.btn_delete_and_out, "field 'mBtnDeleteAndOut'");
        view = finder.findRequiredView(source, R.id.silent_toggle, "field 'mSilentToggle'");
        target.mSilentToggle = (ToggleButton) finder.castView(view, R.id.silent_toggle, "field 'mSilentToggle'");
        view = finder.findRequiredView(source, R.id.btn_top_chat, "field 'mBtnTopChat'");
        target.mBtnTopChat = (ToggleButton) finder.castView(view, R.id.btn_top_chat, "field 'mBtnTopChat'");
    }

    @Override
    public void unbind(T target) {
        target.mCommonTitleBar = null;
        target.mGroupPeople = null;
        target.mGroupComponentsName = null;
        target.mGroupComponents = null;
        target.mTvGroupName = null;
        target.mGroupNameTv = null;
        target.mRlRefuseDisturb = null;
        target.mRlTopChat = null;
        target.mBtnDeleteAndOut = null;
        target.mSilentToggle = null;
        target.mBtnTopChat = null;
    }
}
