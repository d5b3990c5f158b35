/*
 * Shows a row of icon tabs under a thin divider and keeps it in step with a ViewPager whose
 * adapter is an IconTabPagerAdapter. setViewPager and setIsClient both call buildTabs, which
 * inflates one tab per TabItem, tags it with its position and stores it in tabViews. A tab click
 * is either consumed by the OnTabClickListener or passed to setCurrentItem, which swaps the
 * selected text state and icons between the previous tab and the new one and moves the pager
 * without animation. Tabs must be in the adapter, and the adapter on the pager, before
 * setViewPager, because the tab count is read only while tabs are built.
 */
package com.zenvolix.financing.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolix.financing.R;
import com.zenvolix.financing.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIconTabs extends LinearLayout {
    /**
     * Screen width in pixels. Only the attribute constructor sets it; with the one-argument
     * constructor it stays 0 and the orientation is left at LinearLayout's default.
     */
    private int screenWidth;
    private ViewPager viewPager;
    private int tabCount;
    private PagerAdapter adapter;
    private Context context;
    /**
     * Tab views keyed by position. buildTabs fills it, and setCurrentItem and setUnReadNum read
     * from it.
     */
    private SparseArray<RelativeLayout> tabViews = new SparseArray<RelativeLayout>();
    /**
     * The tab last passed to setCurrentItem. Its Integer tag gives its index into the adapter's
     * tabs.
     */
    private View selectedTab = null;

    private OnTabClickListener tabClickListener;

    /**
     * Selects which of the two tab layouts createTabView inflates.
     */
    private boolean isClient = false;

    public ViewPagerIconTabs(Context context) {
        super(context);
        this.context = context;
    }

    public ViewPagerIconTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(VERTICAL);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        this.screenWidth = outMetrics.widthPixels;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        buildTabs();
    }

    public void setIsClient(boolean isClient) {
        this.isClient = isClient;
        buildTabs();
    }

    /**
     * Each call appends views without removing earlier ones. Every call from setViewPager or
     * setIsClient therefore adds another divider and, when an adapter is present, another tab row,
     * while tabViews entries are replaced by position.
     */
    private void buildTabs() {
        // 顶部区域的分割线
        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.bottom_bar_divider_color));
        LayoutParams dividerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.icon_tabs_divider_height));
        addView(divider, dividerParams);

        // Without a pager or an adapter only the divider is added, and adapter stays null for
        // setCurrentItem.
        if(viewPager != null && viewPager.getAdapter() != null){
            adapter = viewPager.getAdapter();
            // 各Tab等宽分布
            LayoutParams weightParams = new LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            // A width of 0 with weight 1 splits the row equally among the tabs.
            weightParams.weight = 1;
            weightParams.gravity = Gravity.CENTER;

            LinearLayout tabsLayout = new LinearLayout(context);
            if (adapter instanceof IconTabPagerAdapter) {
                List<TabItem> tabs = ((IconTabPagerAdapter)adapter).tabs;
                // tabCount is set before the loop so createTabView can use it for the badge
                // margin.
                tabCount = adapter.getCount();
                for (int i = 0; i < tabCount; i++) {
                    RelativeLayout view = createTabView(tabs.get(i));
                    view.setTag(Integer.valueOf(i));
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer)v.getTag();
                            // Clicking the page already shown does nothing. Otherwise the listener
                            // is asked first, and a true return stops the switch.
                            if(viewPager.getCurrentItem() != position){
                                if(tabClickListener == null || !tabClickListener.onTabClick(position)){
                                    setCurrentItem(position);
                                }
                            }
                        }
                    });
                    tabViews.put(i, view);
                    tabsLayout.addView(view, weightParams);
                }
                addView(tabsLayout);
            } else {
                Log.e("ViewPagerIconTabs", "Adapter should inherit from IconTabPagerAdapter");
            }
        }
    }

    /**
     * Positions at or past the adapter's count are ignored. The cast to IconTabPagerAdapter and
     * the lookups in tabViews assume buildTabs ran with such an adapter. Example: moving from tab
     * 0 to tab 2 restores tab 0's unselected icon, marks tab 2's text selected and shows its
     * selected icon, then jumps the pager to page 2 without a smooth scroll.
     */
    synchronized public void setCurrentItem(int position) {
        Log.d("ViewPagerIconTabs", "setCurrentItem, position = " + position);
        if (position < adapter.getCount()) {
            if (selectedTab != null) {
                selectedTab.findViewById(R.id.tab_text_tv).setSelected(false);
                ImageView imageView = (ImageView) selectedTab.findViewById(R.id.tab_icon_iv);
                imageView.setImageResource(((IconTabPagerAdapter) adapter).tabs.get((Integer)selectedTab.getTag()).getUnselectedIconRes());
            }

            tabViews.get(position).findViewById(R.id.tab_text_tv).setSelected(true);
            ((ImageView) tabViews.get(position).findViewById(R.id.tab_icon_iv))
                    .setImageResource(((IconTabPagerAdapter) adapter).tabs.get(position).getSelectedIconRes());
            selectedTab = tabViews.get(position);
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * 设置消息数
     * @param position Tab位置
     * @param num 未读消息数
     */
    public void setUnReadNum(int position, int num){
        // Each pass reads the badge of the tab at position, but the badge changes only on the pass
        // where i equals position. A positive count is shown as text; zero or less hides the
        // badge.
        for(int i=0; i<tabViews.size(); i++){
            TextView textView = (TextView)(tabViews.get(position).findViewById(R.id.unread_tv));
            if(i == position){
                if(num > 0){
                    textView.setText(String.valueOf(num));
                    textView.setVisibility(VISIBLE);
                } else {
                    textView.setVisibility(GONE);
                }
            }
        }
    }

    private RelativeLayout createTabView(TabItem tabItem) {
        RelativeLayout view = null;
        if(isClient){
            view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_icon_tab_view_client, null, false);
        } else {
            view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_icon_tab_view, null, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.tab_text_tv);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon_iv);
        TextView unreadTV = (TextView)view.findViewById(R.id.unread_tv);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)unreadTV.getLayoutParams();
        if(tabCount != 0){
            // Offsets the unread badge by half a tab's width, screenWidth / (tabCount * 2), minus
            // SystemUtils.dipToPx(context, 24). Example: a 1080-pixel screen with 4 tabs gives 135
            // minus that value. The step is skipped when tabCount is 0, which avoids a division by
            // zero.
            lp.rightMargin = screenWidth / (tabCount * 2) - SystemUtils.dipToPx(context, 24.0f);
        }

        textView.setText(tabItem.title);
        // New tabs start unselected.
        imageView.setImageResource(tabItem.unselectedIconRes);

        return view;
    }

    /**
     * Pager adapter whose pages come from a list of TabItem. The outer class reads tabs directly
     * for titles and icon resources.
     */
    public static class IconTabPagerAdapter extends FragmentPagerAdapter {
        List<TabItem> tabs = new ArrayList<TabItem>();

        public IconTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            try {
                // Creates a new fragment through the class's no-argument constructor. On either
                // reflection exception it prints the trace and returns null.
                return (Fragment) tabs.get(i).fragmentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void addTabs(List<TabItem> data) {
            // Appends to the list without calling notifyDataSetChanged. The tab count that
            // buildTabs reads includes only tabs added before setViewPager.
            tabs.addAll(data);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    /**
     * Holds one tab's fragment class, title and two icon resources. The title and fragmentClass
     * fields are read directly by the outer class and the adapter.
     */
    public static class TabItem {
        private Class fragmentClass;
        private String title;
        private int unselectedIconRes;
        private int selectedIconRes;

        public void setFragmentClass(Class fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getUnselectedIconRes() {
            return unselectedIconRes;
        }

        public void setUnselectedIconRes(int unselectedIconRes) {
            this.unselectedIconRes = unselectedIconRes;
        }

        public int getSelectedIconRes() {
            return selectedIconRes;
        }

        public void setSelectedIconRes(int selectedIconRes) {
            this.selectedIconRes = selectedIconRes;
        }
    }

    public interface OnTabClickListener{
        /**
         * 点击事件
         * @param position 点击位置
         * @return 是否拦截
         */
        boolean onTabClick(int position);
    }
}
