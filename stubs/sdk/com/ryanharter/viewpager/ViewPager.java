// Stand-in for ryanharter's ViewPager library: its pager, the support library's ViewPager as it
// is (pages move horizontally).
package com.ryanharter.viewpager;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
