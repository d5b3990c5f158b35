/*
 * Lets a ViewPager sit inside a scrolling parent. It claims every touch sequence and then decides,
 * move by move, whether the parent may take the gesture over. Mostly horizontal moves keep the
 * parent out and mostly vertical ones hand it back. A release that stayed within the touch slop
 * counts as a tap.
 */
package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌套在可滚动父容器中的ViewPager：横向滑动时阻止父容器拦截事件，并在轻点时回调
 */
public class InsideViewPager extends ViewPager {

    PointF downPoint = new PointF();

    private float touchSlop;

    OnTapListener tapListener;

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    public InsideViewPager(Context context) {
        this(context, null);
    }

    public InsideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // System touch slop in pixels; a release closer than this to the down point on both axes
        // is a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 1.f;
    }


    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means child pages never receive touches, so the tap listener is the
        // way to react to a press on a page.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d("actiontest", "down");
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);

        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            float dx = x - downPoint.x;
            float dy = y - downPoint.y;
            // Direction is judged against the down point on each move: dx 30 with dy 10 keeps the
            // parent out, while dx 10 with dy 30 lets it intercept.
            if (Math.abs(dx) > Math.abs(dy)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else
                getParent().requestDisallowInterceptTouchEvent(false);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
            if (Math.abs(downPoint.x - ev.getX()) < touchSlop && Math.abs(downPoint.y - ev.getY()) < touchSlop)
                notifyTap();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        try {
            // Exceptions of this type from the pager are printed, and the event is then reported
            // as unhandled.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void notifyTap() {
        if (tapListener != null) tapListener.onTap(this);
    }

    public interface OnTapListener {
        public void onTap(InsideViewPager view);
    }
}
