// Stand-in for the ViewPagerIndicator library: one circle a page of the bound pager, the circle
// of the current page filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Only View reads attrs here; the real indicator also takes its radius and colors from them.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        current = view.getCurrentItem();
        view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    private float radius() {
        return 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = viewPager == null ? 0 : viewPager.getAdapter().getCount();
        float r = radius();
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * r + Math.max(0, count - 1) * r * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * r + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float r = radius();
        float step = 4 * r;
        float total = (count - 1) * step;
        float startX = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(r / 3f);
        for (int i = 0; i < count; i++) {
            float cx = startX + i * step;
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
