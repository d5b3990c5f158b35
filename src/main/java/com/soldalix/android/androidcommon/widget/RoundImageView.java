package com.soldalix.android.androidcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to a circle: the largest circle centred in the content
 * area (inside the padding). The background, if any, is drawn as usual and is not cut.
 */
public class RoundImageView extends ImageView {

    /**
     * DST_OUT erases the layer wherever this paint draws; its color only supplies full alpha.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Inverse fill makes the circle path cover everything outside the circle.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        // With no image or no room inside the padding, draws as a normal ImageView.
        if (getDrawable() == null || contentWidth <= 0 || contentHeight <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The image is drawn into its own layer, then everything outside the circle is erased
        // from that layer before it is put onto the canvas.
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        // Without the layer, DST_OUT would also erase the background and whatever lies under the
        // view.
        super.onDraw(canvas);
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // E.g. a 100x60 content area gives a radius of 30 centred in it.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        maskPath.reset();
        maskPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Set again after reset so the inverse fill holds on every draw.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        // Restoring composites the cut image onto the canvas.
        canvas.restoreToCount(saveCount);
    }
}
