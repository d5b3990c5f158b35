/*
 * Draws a 270-degree ring gauge on a white canvas. It has a faint, wide gradient track, and when
 * the animating flag is set it adds a thin gradient arc whose sweep grows over time toward the
 * progress/value fraction, with a small stroked dot just past its tip. onMeasure caches the view
 * size that every drawing method reads. onDraw then picks either drawBackground followed by
 * drawProgress, or drawIdle. While an animation runs, drawProgress posts an invalidate 5 ms after
 * each frame until startTime + duration has passed, so each frame recomputes the sweep from the
 * wall clock.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.fenvanex.android.licaiclient.R;

public class FillColorAnimatorView extends View {

    private static final String TAG = FillColorAnimatorView.class.getSimpleName();

    /**
     * Cached in onMeasure. All centres and radii below derive from these with integer halving, so
     * a 401-pixel height gives a centre of 200.
     */
    int measuredWidth;
    int measuredHeight;

    /**
     * Selects the drawing path in onDraw; only the animated path reads progress, duration and
     * startTime.
     */
    private boolean animating = false;

    /**
     * Full-scale amount: progress / value is the filled fraction of the sweep, and a value above
     * 100 switches from the malt-to-red colour pair to the red-to-purple pair.
     */
    private float value;
    private float progress;
    /**
     * duration and startTime are wall-clock milliseconds, compared with System.currentTimeMillis
     * on every frame.
     */
    private long duration;
    private long startTime;

    private Handler handler;

    private Context context;

    public FillColorAnimatorView(Context context) {
        super(context);
        this.context = context;

        init();
    }

    public FillColorAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Created on the constructing thread, so the delayed invalidate posted by drawProgress
        // runs on that thread's looper.
        handler = new Handler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    private void drawBackground(Canvas canvas) {
        if (canvas == null) return;
        // 清空画板
        canvas.drawColor(Color.WHITE);
        // Integer arithmetic: 48 / 2 is 24, so for a 400-pixel height the track radius is 200 - 24
        // - 20 = 156.
        float radius2 = measuredHeight / 2 - 48 / 2 - 20;
        int[] colors = new int[]{
                Color.WHITE,
                value <= 100 ? context.getResources().getColor(R.color.common_text_malt)
                             : context.getResources().getColor(R.color.common_text_red),
                value <= 100 ? context.getResources().getColor(R.color.common_text_red)
                             : context.getResources().getColor(R.color.common_purple),
                Color.WHITE};
        // With the 90-degree rotation below, the gradient starts at the bottom. Stop 1/8 (45
        // degrees on) then lands at the arc start at 135 degrees and stop 7/8 at its end at 45, so
        // the white ends fill only the open gap at the bottom.
        float[] positions = new float[]{
                0, 1f / 8, 7f / 8, 1};
        SweepGradient sweepGradient2 = new SweepGradient(measuredWidth / 2, measuredHeight / 2, colors, positions);
        Matrix matrix2 = new Matrix();
        // 切线平行于y轴，并且默认第一个切线位置已经沿x轴向右旋转了90°
        matrix2.setRotate(90, measuredWidth / 2, measuredHeight / 2);
        sweepGradient2.setLocalMatrix(matrix2);
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setShader(sweepGradient2);
        bgPaint.setStrokeWidth(16);
        // The paint alpha of 20 out of 255 is applied to the shader colours, which gives a faint
        // track.
        bgPaint.setAlpha(20);

        RectF oval2 = new RectF(measuredWidth / 2 - radius2, measuredHeight / 2 - radius2, measuredWidth / 2 + radius2, measuredHeight / 2 + radius2);
        // Angles run clockwise from three o'clock, so starting at 135 (lower left) and sweeping
        // 270 leaves a 90-degree gap at the bottom.
        canvas.drawArc(oval2, 135, 270, false, bgPaint);
    }

    private void drawProgress(Canvas canvas) {
        if (canvas == null) return;
        long now = System.currentTimeMillis();
        // When value is 0 and progress is positive, the float division gives infinity, which the
        // cap below turns into a full sweep.
        float p = (progress / value);
        if (p > 1) {
            p = 1;
        }
        float angle;
        // Example: p = 0.5, duration 1000 ms and 400 ms elapsed give scale 0.4 and angle 270 * 0.5
        // * 0.4 = 54; once the duration is over the sweep stays at 135.
        if (now <= startTime + duration) {
            float scale = (float) (now - startTime) / duration;
            angle = 270 * p * scale;
        } else {
            angle = 270 * p;
        }
        int[] colors = new int[]{
                Color.WHITE,
                context.getResources().getColor(value <= 100 ? R.color.common_text_malt
                                                      : R.color.common_text_red),
                context.getResources().getColor(value <= 100 ? R.color.common_text_red
                                                      : R.color.common_purple),
                Color.WHITE};
        // The third stop follows the growing tip because the arc starts 45 degrees past the
        // gradient origin: an angle of 135 puts it at (135 + 45) / 360 = 0.5. For sweeps from 0 to
        // 270 it stays between 1/8 and 7/8, which keeps the stops in order.
        float[] positions = new float[]{
                0, 1f / 8, (angle + 45) / 360f, 1};
        SweepGradient sweepGradient = new SweepGradient(measuredWidth / 2, measuredHeight / 2, colors, positions);
        Matrix matrix = new Matrix();
        matrix.setRotate(90, measuredWidth / 2, measuredHeight / 2);
        sweepGradient.setLocalMatrix(matrix);
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setShader(sweepGradient);
        fillPaint.setStrokeWidth(4);
        // 4 / 2 is 2, so this arc runs on a radius of h/2 - 22 (178 for a 400-pixel height), not
        // on the track radius of h/2 - 44.
        float radius2 = measuredHeight / 2 - 4 / 2 - 20;
        RectF oval = new RectF(measuredWidth / 2 - radius2, measuredHeight / 2 - radius2, measuredWidth / 2 + radius2, measuredHeight / 2 + radius2);
        canvas.drawArc(oval, 135, angle, false, fillPaint);

        // 画圆点
        float hd = 8 / (float) (2 * Math.PI * radius2) * 360;
        // hd is the angle that an 8-pixel arc length covers at this radius, 8 / (2πr) * 360. At r
        // = 178 it is about 2.6 degrees, so the dot sits just ahead of the tip.
        float angle1 = angle + hd;
        // Converts the sweep to a point on the arc: for canvas angle 135 + a, cos is -sin(a + 45)
        // and sin is cos(a + 45), so a = 0 gives the lower-left start point.
        float x = (float) (measuredWidth / 2f - radius2 * Math.sin((angle1 + 45) * Math.PI / 180));
        float y = (float) (measuredHeight / 2f + radius2 * Math.cos((angle1 + 45) * Math.PI / 180));

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setColor(context.getResources().getColor(value <= 100
                                                                ? R.color.common_text_red
                                                                : R.color.common_purple));
        paint1.setStrokeWidth(4);
        canvas.drawCircle(x, y, 6, paint1);

        // Strictly less than the end time: a frame drawn at or after the end shows the full sweep
        // and posts nothing, which ends the redraw loop.
        if (now < startTime + duration) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 5);
        }
    }

    /**
     * Same track as drawBackground but with the colour pair fixed to malt-to-red, plus a dot at
     * the arc start; the dot colour still follows value.
     */
    private void drawIdle(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        float radius2 = measuredHeight / 2 - 48 / 2 - 20;
        int[] colors = new int[]{
                Color.WHITE,
                context.getResources().getColor(R.color.common_text_malt),
                context.getResources().getColor(R.color.common_text_red),
                Color.WHITE};
        float[] positions = new float[]{
                0, 1f / 8, 7f / 8 , 1};
        SweepGradient sweepGradient2 = new SweepGradient(measuredWidth / 2, measuredHeight / 2, colors, positions);
        Matrix matrix2 = new Matrix();
        matrix2.setRotate(90, measuredWidth / 2, measuredHeight / 2);
        sweepGradient2.setLocalMatrix(matrix2);
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setShader(sweepGradient2);
        bgPaint.setStrokeWidth(16);
        bgPaint.setAlpha(20);

        RectF oval2 = new RectF(measuredWidth / 2 - radius2, measuredHeight / 2 - radius2, measuredWidth / 2 + radius2, measuredHeight / 2 + radius2);
        canvas.drawArc(oval2, 135, 270, false, bgPaint);

        float radius = measuredHeight / 2 - 4 / 2 - 20;
        float hd = 8 / (float) (2 * Math.PI * radius) * 360;
        float angle1 = hd;
        float x = (float) (measuredWidth / 2f - radius * Math.sin((angle1 + 45) * Math.PI / 180));
        float y = (float) (measuredHeight / 2f + radius * Math.cos((angle1 + 45) * Math.PI / 180));

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setColor(context.getResources().getColor(value <= 100
                                                                ? R.color.common_text_red
                                                                : R.color.common_purple));
        paint1.setStrokeWidth(4);
        canvas.drawCircle(x, y, 6, paint1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawBackground must run first, because it clears the canvas to white before the progress
        // arc is drawn on top.
        if (animating) {
            drawBackground(canvas);
            drawProgress(canvas);
        } else {
            drawIdle(canvas);
        }
    }
}
