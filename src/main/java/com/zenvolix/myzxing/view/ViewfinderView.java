package com.zenvolix.myzxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zenvolix.myzxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything outside the framing rectangle, marks the
 * rectangle's corners and moves a scan line down through it.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    /**
     * Alpha 0x60 is 96 of 255, about 38 % opaque black.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF00C000;
    private static final int LINE_COLOR = 0xFF00C000;
    /**
     * At one step every 20 ms the line moves 5 px per frame, 250 px a second.
     */
    private static final int LINE_STEP = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private CameraManager cameraManager;
    /**
     * -1 lies above any frame with a non-negative top, so the first draw resets the line to
     * frame.top.
     */
    private int lineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no camera manager, before setCameraManager or after release, nothing is drawn and
        // no next frame is posted, which is what ends the animation.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // Four strips cover the view outside the frame: full-width above and below, and
        // frame-height to the left and right.
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(Color.WHITE);
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.bottom, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom, paint);

        // Corner marks are sized in dp: at density 3 they are 60 px long and 12 px thick.
        int len = (int) (20 * density);
        int thick = (int) (4 * density);
        paint.setColor(CORNER_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // The line starts over at the top once it would reach the bottom corner marks, or when the
        // frame has moved so that lineTop is outside it.
        if (lineTop < frame.top || lineTop >= frame.bottom - thick) {
            lineTop = frame.top;
        } else {
            lineTop += LINE_STEP;
        }
        paint.setColor(LINE_COLOR);
        // The line is 2 dp tall and inset by the corner thickness, so it runs between the corner
        // marks.
        canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + 2 * density, paint);

        // Only the frame is redrawn, every 20 ms, about 50 frames a second.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** Redraws the viewfinder, e.g. when decoding restarts. */
    public void drawViewfinder() {
        invalidate();
    }

    /** Stops the animation and lets go of the camera manager. */
    public void release() {
        // onDraw returns early without a camera manager, so this also stops the posted redraws.
        cameraManager = null;
    }
}
