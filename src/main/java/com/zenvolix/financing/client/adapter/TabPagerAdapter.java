/*
 * Supplies the two pages of a ViewPager, a chat history page and a contacts page, with titles
 * taken from the titles array. Each fragment it creates gets the same PageStatisticsCallback
 * before it is returned.
 */
package com.zenvolix.financing.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenvolix.financing.client.fragment.BaseFragment;
import com.zenvolix.financing.client.fragment.ChatHistoryFragment;
import com.zenvolix.financing.client.fragment.ContactsFragment;
import com.zenvolix.financing.client.fragment.PageStatisticsCallback;

/**
 * Tab页适配器
 */

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Its length sets the page count, and getPageTitle indexes it directly, so positions must stay
     * below two.
     */
    private final String[] titles = {"鸡毛信", "联系人",};

    PageStatisticsCallback listener;

    public TabPagerAdapter(FragmentManager fm, PageStatisticsCallback listener) {
        super(fm);
        this.listener = listener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * 始终返回POSITION_NONE，notifyDataSetChanged()时重新创建页面
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on each call; any position other than 0 or 1 also yields a
        // contacts page.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ChatHistoryFragment();
                ((BaseFragment) fragment).setPageListener(listener);
                break;
            case 1:
                fragment = new ContactsFragment();
                ((BaseFragment) fragment).setPageListener(listener);
                break;
            default:
                fragment = new ContactsFragment();
                ((BaseFragment) fragment).setPageListener(listener);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
