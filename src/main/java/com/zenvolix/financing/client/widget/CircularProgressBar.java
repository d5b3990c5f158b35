/*
 * Draws a round progress indicator in one of three modes, chosen on each onDraw. While spinning is
 * true it draws a rotating arc. Otherwise it plays an intro that grows a translucent disc and then
 * hollows it into a ring, and after that it shows a static track with a progress arc held by
 * ProgressRingDrawable. The intro and the spinner advance one step per frame and call invalidate
 * for the next frame, so their progress lives in the fields below.
 */
package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

/**
 * 圆环进度条：先播放圆形展开动画，之后绘制进度圆环；spinning为true时绘制旋转的加载弧
 */
public class CircularProgressBar extends CustomView {

    ProgressRingDrawable ringDrawable;

    boolean spinning = false;

    private float currentRadius = 0;
    private float innerRadius = 0;
    private int ringPasses = 0;
    private boolean animationDone = false;
    /**
     * Ring thickness in dp units as passed to SystemUtils.dipToPx; the ringWidth XML attribute
     * replaces the default 4 when present.
     */
    private float ringWidth = 4f;
    /**
     * Spinner state in degrees: sweepAngle is the arc length, startAngle its trailing end and
     * baseAngle where the current cycle began, while rotation turns the whole canvas.
     */
    private int sweepAngle = 1;
    private int startAngle = 0;
    private float rotation = 0;
    private int baseAngle = 0;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(attrs);
        // The progress stroke is one dp unit wider than the track band, which uses ringWidth, and
        // starts with a 1-degree sweep.
        ringDrawable = new ProgressRingDrawable(getResources().getColor(R.color.circular_progress_color), SystemUtils.dipToPx(getContext(), ringWidth + 1), 1);
    }

    @Override
    protected void applyDefaults() {
        minWidth = 32; minHeight = 32;
        backgroundColor = Color.parseColor("#1E88E5");
    }

    @Override
    protected void setAttributes(AttributeSet attrs) {
        super.setAttributes(attrs);
        String s = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "ringWidth");
        ringWidth = s != null ? DimensionUtil.parseDimension(s) : 4f;
    }

    protected int getTranslucentColor() {
        // Keeps the red, green and blue bytes of backgroundColor and sets alpha to 128, so the
        // disc and track show at about half opacity.
        return Color.argb(128, (backgroundColor >> 16) & 0xFF, (backgroundColor >> 8) & 0xFF, (backgroundColor >> 0) & 0xFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only one mode draws per frame; once animationDone is set, the ring is redrawn only when
        // something else invalidates the view.
        if(spinning)
            drawSpinner(canvas);
        else if(!animationDone) {
            drawGrowingCircle(canvas);
            invalidate(); //calls onDraw again
        } else {
            ringDrawable.draw(canvas);
        }
    }

    private void drawSpinner(Canvas canvas) {
        if (startAngle == baseAngle) {
            sweepAngle += 6;
        }

        // Once the sweep reaches 290 or more, the tail advances 6 and the sweep shrinks 6, so the
        // head (start plus sweep) stays put. Trace from 0: the sweep grows 1, 7, … 289, then
        // reaches 295 and in the same frame becomes start 6 with sweep 289, then 12 with 283, with
        // the head fixed at 295.
        if (sweepAngle < 290 && startAngle <= baseAngle) {

        } else {
            startAngle += 6;
            sweepAngle -= 6;
        }

        // When the tail has moved more than 290 past the cycle start, a new cycle begins there
        // with a 1-degree sweep; in the trace this happens at start 294, when the sweep is back to
        // 1.
        if (startAngle > baseAngle + 290) {
            baseAngle = startAngle;
            startAngle = baseAngle;
            sweepAngle = 1;
        }

        if(sweepAngle != 1) {
            rotation += 4;
            canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
            // The slice goes into a separate bitmap so the CLEAR circle empties only that bitmap's
            // pixels, leaving an outer band ringWidth thick; the bitmap is then drawn over the
            // canvas.
            Bitmap eraserBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas eraserCanvas = new Canvas(eraserBitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(backgroundColor); //any color you like

            RectF rectF = new RectF(0, 0, getWidth(), getHeight());

            eraserCanvas.drawArc(rectF, startAngle, sweepAngle, true,
                    paint);

            Paint eraser = new Paint();
            eraser.setAntiAlias(true);
            eraser.setColor(getResources().getColor(android.R.color.transparent)); //get transparent color
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            eraserCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - SystemUtils.dipToPx(getContext(), ringWidth), eraser);

            canvas.drawBitmap(eraserBitmap, 0, 0, new Paint());
        }
        invalidate();
    }

    /**
     * Values outside 0..1 are ignored; otherwise the sweep is 360 times the fraction, truncated,
     * so 0.25 gives 90 degrees and 0.333 gives 119.
     */
    public void setProgressPecentage(float percentage) {
        if(percentage > 1 || percentage < 0)
            return;
        else
            ringDrawable.setSweepAngle((int)(360 * percentage));
    }

    private void drawGrowingCircle(Canvas canvas) {
        // getWidth()/2 is integer division, so for width 101 the disc stops at radius 50; growing
        // one pixel per frame, it takes 50 frames for width 100.
        if(currentRadius < getWidth()/2) {

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getTranslucentColor());

            currentRadius = currentRadius >= getWidth()/2 ? getWidth()/2f : (currentRadius +=1);

            canvas.drawCircle(getWidth()/2, getHeight()/2, currentRadius, paint);
        } else {

            Bitmap eraserBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas eraserCanvas = new Canvas(eraserBitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getTranslucentColor()); //any color you like


            eraserCanvas.drawCircle(getWidth()/2, getHeight()/2, getHeight()/2, paint);

            Paint eraser = new Paint();
            eraser.setAntiAlias(true);
            eraser.setColor(getResources().getColor(android.R.color.transparent)); //get transparent color
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // The hole grows by 1 per frame and is clamped at half the width minus the ring band;
            // for width 100 and an 8-pixel band it stops at 42, which ends the intro.
            if (ringPasses < 50) {
                innerRadius = innerRadius >= (getWidth()/2 - SystemUtils.dipToPx(getContext(), ringWidth))  ? (getWidth()/2f - SystemUtils.dipToPx(getContext(), ringWidth)) : (innerRadius +=1);
            }
            eraserCanvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, eraser);

            canvas.drawBitmap(eraserBitmap, 0, 0, new Paint());

            eraserBitmap.recycle();

            if(innerRadius >= (getWidth()/2 - SystemUtils.dipToPx(getContext(), ringWidth)))
            {
                animationDone = true;
                ringPasses++;
            }
            if(innerRadius >= getWidth()/2)
                animationDone = true;
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The view's own background stays transparent, and the colour goes to backgroundColor,
        // which the drawing code here paints itself; previousBackgroundColor keeps the old value
        // while the view is enabled.
        super.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        if(isEnabled())
            previousBackgroundColor = backgroundColor;
        backgroundColor = color;
    }

    public void setRingWidth(float ringWidth) {
        // Affects the spinner and the intro from their next frame; ringDrawable keeps the widths
        // it was built with.
        this.ringWidth = ringWidth;
    }

    private class ProgressRingDrawable extends Drawable {

        private final RectF arcBounds = new RectF();
        private Paint strokePaint;
        private int sweepAngle = 20;
        private float strokeWidth;
        private Paint backgroundPaint;

        public ProgressRingDrawable(int color, int strokeWidth, int initialSweepAngle) {
            super();
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(color);
            this.strokeWidth = strokeWidth;

            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(getTranslucentColor());
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(SystemUtils.dipToPx(getContext(), ringWidth));
            this.sweepAngle = initialSweepAngle;
        }

        public void setSweepAngle(int sweepAngle) {
            this.sweepAngle = sweepAngle;
            // Drawable has no invalidate method, so this calls the enclosing view's invalidate to
            // redraw with the new sweep.
            invalidate();
        }

        @Override
        public void draw(Canvas canvas) {

            // Bounds come from the view size and replace what onBoundsChange set; the inset of
            // half the stroke plus 0.5 keeps the stroke inside, so width 100 and stroke 10 give
            // left 5.5 and right 94.5.
            arcBounds.left = strokeWidth / 2f + 0.5f;
            arcBounds.right = getWidth() - strokeWidth / 2f - 0.5f;
            arcBounds.top = strokeWidth / 2f + 0.5f;
            arcBounds.bottom = getHeight() - strokeWidth / 2f - 0.5f;

            //DRAW A BACKGROUND FOR THE RING
            canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);

            canvas.drawArc(arcBounds, 0, sweepAngle, false, strokePaint);
        }

        @Override
        public void setAlpha(int alpha) {
            strokePaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            strokePaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            arcBounds.left = bounds.left + strokeWidth / 2f + 0.5f;
            arcBounds.right = bounds.right - strokeWidth / 2f - 0.5f;
            arcBounds.top = bounds.top + strokeWidth / 2f + 0.5f;
            arcBounds.bottom = bounds.bottom - strokeWidth / 2f - 0.5f;
        }
    }
}
