package com.soldalix.android.androidcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z index bar (with "#" last for everything else). Touching or sliding over it
 * reports each letter the finger enters to the listener; the bar darkens while touched.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * 27 entries; the touch maths divides the height evenly among them.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int TEXT_COLOR = 0xff666666;
    private static final int CHOSEN_TEXT_COLOR = 0xff3399ff;
    private static final int PRESSED_BACKGROUND = 0x22000000;

    private OnTouchingLetterChangedListener listener;
    /** Index of the letter under the finger, or -1 when not touched. */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Text size is capped at 12sp but shrinks to fit short bars.
     */
    private final float maxTextSize;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // The full width is used, but only the height inside the padding.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // E.g. a 540px bar gives 20px per letter, so the text is at most 16px.
        float letterHeight = (float) height / LETTERS.length;
        paint.setTextSize(Math.min(maxTextSize, letterHeight * 0.8f));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres each letter in its cell: ascent is negative. E.g. cell 20, ascent -12, descent 3
        // gives a baseline 14.5 below the cell top.
        float baselineOffset = (letterHeight - metrics.ascent - metrics.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            if (i == chosen) {
                paint.setColor(CHOSEN_TEXT_COLOR);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(TEXT_COLOR);
                paint.setTypeface(Typeface.DEFAULT);
            }
            float y = getPaddingTop() + letterHeight * i + baselineOffset;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(PRESSED_BACKGROUND);
                if (height > 0) {
                    // E.g. height 540 and y 100 below the top padding give 100/540*27 = 5, "F".
                    // The cast truncates toward zero, so a touch up to one cell above the first
                    // letter still gives "A".
                    int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
                    // Positions outside the letters are ignored, and the same letter is not
                    // reported twice in a row.
                    if (index >= 0 && index < LETTERS.length && index != chosen) {
                        chosen = index;
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[index]);
                        }
                        invalidate();
                    }
                }
                // Returning true keeps the MOVE and UP events of this gesture coming.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Reset so the next touch reports its first letter even if it is the last one
                // chosen.
                chosen = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
