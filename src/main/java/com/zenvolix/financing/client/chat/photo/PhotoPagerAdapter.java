/*
 * Serves pages from a fixed list of fragments given at construction. The page count is that list's
 * size, and titles come from a second list by the same position.
 */
package com.zenvolix.financing.client.chat.photo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    List<Fragment> fragments = null;
    List<CharSequence> titles = null;

    public PhotoPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<CharSequence> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes only from the fragment list, so the titles list plays no part in the
        // page range.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
