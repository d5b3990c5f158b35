/*
 * Hosts three pages in a view pager driven by a custom tab layout and opens on the middle one.
 * setupViews builds the titles and creates the pages before installing the adapter, then selects
 * page 1 and calls getLoadingDate on it. Clicking a tab switches the pager and calls
 * getLoadingDate on that page. Pages are looked up in the child fragment manager first, so
 * fragments restored after recreation are reused instead of duplicated.
 */
package com.zenvolix.financing.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CustomViewPager;
import com.zenvolix.financing.client.ui.LiveTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FinancesLiveFragmnet extends BaseFragment {

    private final String TAG = FinancesLiveFragmnet.class.getSimpleName();
    private View rootView;
    private LiveTabLayout tabLayout;
    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Shared by the tab layout and the adapter; its size sets the page count.
     */
    private List<String> tabTitles = new ArrayList<>();

    private int startPage = 1;
    /**
     * Index matches tab and pager position; filled by createPages.
     */
    private List<BaseFragment> pages = new ArrayList<>();
    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_layout, container, false);

        return rootView;
    }

    /**
     * super runs first, then the views are bound before setupViews uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        setupViews();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
    }

    private void bindViews() {
        tabLayout = (LiveTabLayout) rootView.findViewById(R.id.live_tab);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.view_pager);

    }

    private void setupViews() {

        tabLayout.setTabList(buildTabTitles());
        tabLayout.buildTabs();

        // Marks tab 1 as current to match the pager opening on page 1 below.
        tabLayout.setmCurrentPos(1);
        // Pages must exist before the adapter is set, and restoredPage reads viewPager's id, so
        // bindViews must already have run.
        createPages();

        tabLayout.setOnTabClickListener(new LiveTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Positions outside the adapter's range are ignored; the adapter is assigned later
                // in this method but is used only once a click happens.
                if (position >= 0 && position < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(position);
                    pages.get(position).getLoadingDate();
                }
            }
        });

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps every page of the three-page pager alive while switching.
        viewPager.setOffscreenPageLimit(3);

        // With the three titles the count is 3, so the pager opens on page 1 and starts its
        // loading.
        if(pagerAdapter.getCount() > 2) {
            viewPager.setCurrentItem(1);
            pages.get(1).getLoadingDate();
        }
    }

    private void createPages() {
        LiveAttentionFragment attentionPage = new LiveAttentionFragment();
        LiveVideoFragment livePage = new LiveVideoFragment();
        LiveVideoPlaybackFragment playbackPage = new LiveVideoPlaybackFragment();
        pages.add(restoredPage(0, attentionPage));
        pages.add(restoredPage(1, livePage));
        pages.add(restoredPage(2, playbackPage));
    }

    /**
     * FragmentPagerAdapter tags the fragments it adds as "android:switcher:" plus the pager id and
     * position, so a fragment found under that tag is one restored with saved state.
     */
    private BaseFragment restoredPage(int pos, BaseFragment fresh) {
        Fragment restored = getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pos);
        return restored instanceof BaseFragment ? (BaseFragment) restored : fresh;
    }

    private List<String> buildTabTitles() {
        tabTitles.clear();
        tabTitles.add("关注");
        tabTitles.add("直播");
        tabTitles.add("精彩回放");
        return tabTitles;
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public int getItemPosition(Object object)   {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            switch (pos) {
                case 0:
                    fragment = pages.get(0);
                    break;

                case 1:
                    fragment = pages.get(1);
                    break;
                case 2:
                    fragment = pages.get(2);
                    break;
                default:
                    fragment = pages.get(0);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

    }
}
