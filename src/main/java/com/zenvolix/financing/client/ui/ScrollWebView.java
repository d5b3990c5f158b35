/*
 * Reports the scroll position of a WebView to a ScrollListener as bottom, top or somewhere in
 * between, worked out on every scroll change from the scaled content height.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {


    public ScrollListener scrollListener;

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    /**
     * 滑到底部、顶部或中间时回调
     *
     * @param l          Current horizontal scroll origin.
     * @param t          Current vertical scroll origin.
     * @param oldl       Previous horizontal scroll origin.
     * @param oldt       Previous vertical scroll origin.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Bottom is tested before top, so content exactly as tall as the view reports
        // onReachBottom at scroll 0, not onReachTop. For example, content 800 at scale 1.5 gives
        // 1200; with a view height of 1000 and scrollY 200 the sum is also 1200, and the gap of 0
        // counts as the bottom.
        super.onScrollChanged(l, t, oldl, oldt);
        // WebView的总高度
        float contentHeight = getContentHeight() * getScale();
        // WebView的现高度
        float currentHeight = getHeight() + getScrollY();
        // 差值小于1视为已到底部，getScrollY() == 0 为顶部
        if (Math.abs(contentHeight - currentHeight) < 1) {
            // Every branch checks for null, so with no listener scrolling reports nothing.
            if (scrollListener != null) {
                scrollListener.onReachBottom(l, t, oldl, oldt);
            }
        } else if (getScrollY() == 0) {

            if (scrollListener != null) {
                scrollListener.onReachTop(l, t, oldl, oldt);
            }
        } else {
            if (scrollListener != null) {
                scrollListener.onScrolled(l, t, oldl, oldt);
            }
        }

    }

    /**
     * Replaces any earlier listener; the public scrollListener field can also be set directly.
     */
    public void setOnScrollChangeListener(ScrollListener mscrollListener) {
        scrollListener = mscrollListener;
    }


    /**
     * Returns the same zoom-scaled content height that the bottom test uses.
     */
    public float getWebContent() {

        float contentHeight1 = getContentHeight() * getScale();

        return contentHeight1;
    }

    public interface ScrollListener {
        void onReachTop(int l, int t, int oldl, int oldt);

        void onReachBottom(int l, int t, int oldl, int oldt);

        void onScrolled(int l, int t, int oldl, int oldt);
    }

}
