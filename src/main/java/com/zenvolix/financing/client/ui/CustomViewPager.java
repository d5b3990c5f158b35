/*
 * A ViewPager whose touch paging is switched off. Both touch hooks return touchLocked without
 * calling super, so pages change only through code such as setCurrentItem.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * When true, the pager intercepts and consumes every touch, so its pages get none. When false,
     * touches pass on to the children.
     */
    public boolean touchLocked = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        return touchLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchLocked;
    }
}
