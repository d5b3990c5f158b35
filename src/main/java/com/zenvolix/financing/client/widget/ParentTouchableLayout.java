/*
 * A LinearLayout that takes every touch sequence from its children, so child click listeners never
 * fire and only this layout's own touch handling responds.
 */
package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

//拦截所有触摸事件，由这个父布局自己处理，子View不再收到触摸事件

public class ParentTouchableLayout extends LinearLayout {
    public ParentTouchableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
