// Stand-in for ryanharter's ViewPager library: the adapter of its pager, the support library's
// page adapter as it is.
package com.ryanharter.viewpager;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
