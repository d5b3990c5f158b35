// Stand-in for the ViewPagerIndicator library: a view that shows which page of a pager is shown.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

    void setViewPager(ViewPager view);
}
