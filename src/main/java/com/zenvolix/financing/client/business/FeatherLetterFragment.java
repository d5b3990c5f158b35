package com.zenvolix.financing.client.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvanex.android.licaiclient.R;
import com.umeng.analytics.MobclickAgent;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.adapter.TabPagerAdapter;
import com.zenvolix.financing.client.addcontact.AddFriendActivity;
import com.zenvolix.financing.client.addcontact.AddManagerActivity;
import com.zenvolix.financing.client.fragment.BaseFragment;
import com.zenvolix.financing.client.fragment.PageStatisticsCallback;
import com.zenvolix.financing.client.ui.TabLayout;
import com.zenvolix.financing.client.ui.TitleBarPopupMenu;
import com.zenvolix.myzxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 鸡毛信: the chat history and the contacts as two pages under a tab row, with a menu for adding
 * contacts. The pages report their own page statistics through this fragment.
 */
public class FeatherLetterFragment extends BaseFragment implements PageStatisticsCallback,
        TitleBarPopupMenu.PopupMenuListener {

    private View rootView;
    private TabLayout tabs;
    private ViewPager viewPager;

    @Override
    protected boolean skipStatistic() {
        // True here. The two pages send their own page start and end through requestSendPageStart
        // and requestSendPageEnd instead.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsPrepared = true;
        rootView = inflater.inflate(R.layout.fragment_feather_letter, container, false);
        tabs = (TabLayout) rootView.findViewById(R.id.feather_letter_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.feather_letter_pager);
        final ImageView addButton = (ImageView) rootView.findViewById(R.id.feather_letter_add);

        // The pages are nested fragments, so they belong to the child fragment manager.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(adapter);
        List<String> titles = new ArrayList<>();
        // Tab titles are taken from the adapter, so the tab row always matches the pages in number
        // and order.
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        tabs.setTabList(titles);
        tabs.refreshTabs();
        tabs.setOnTabClickListener(new TabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // A tab click moves the pager, and a page swipe moves the tab marker, which keeps
                // the two in step.
                viewPager.setCurrentItem(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabs.setTab(position);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user is sent to sign in instead of seeing the add-contact menu.
                if (!mApplication.isLoggedIn()) {
                    startActivity(new Intent(mContext, HomeLoginActivity.class));
                    return;
                }
                // This fragment is the menu's listener, so each menu row ends in one of the on...
                // methods below.
                new TitleBarPopupMenu(addButton, mContext, R.layout.popup_menu_add_contact,
                        FeatherLetterFragment.this).show();
            }
        });
        return rootView;
    }

    @Override
    public void requestSendPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void requestSendPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    /**
     * 添加理财师
     */
    @Override
    public void onAddAmaldarContact() {
        startActivity(new Intent(mContext, AddManagerActivity.class));
    }

    @Override
    public void onAddTwoCodeContact() {
        // Opens the code scanner.
        startActivity(new Intent(mContext, CaptureActivity.class));
    }

    @Override
    public void onAddClientContact() {
        startActivity(new Intent(mContext, AddFriendActivity.class));
    }

    /**
     * Share and user-info rows are not acted on here.
     */
    @Override
    public void onShareProduct() {
    }

    @Override
    public void onShareAmaldar() {
    }

    @Override
    public void onUserInfo() {
    }
}
