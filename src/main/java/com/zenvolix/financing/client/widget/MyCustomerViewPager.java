/*
 * A ViewPager that neither intercepts nor handles touches while its adapter is null or empty,
 * returning false so events stay with the other views; otherwise it behaves like ViewPager.
 */
package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyCustomerViewPager extends ViewPager {

    public MyCustomerViewPager(Context context) {
        super(context);
    }
    public MyCustomerViewPager(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Checked on every event, so touches resume as soon as an adapter with items is set.
            if(getAdapter() == null || getAdapter().getCount() == 0){
                return false;
            }
            return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
            if(getAdapter() == null || getAdapter().getCount() == 0){
                return false;
            }
            return super.onTouchEvent(ev);
    }

}
