/*
 * Judges whether the soft keyboard opened or closed by comparing the height offered in each
 * measure pass with the current height. It tells every registered KeyboardListener before
 * measuring as a normal RelativeLayout.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class KeyboardDetectorRelativeLayout extends RelativeLayout {

    public interface KeyboardListener {

        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private ArrayList<KeyboardListener> listeners = new ArrayList<KeyboardListener>();

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs,
                                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addKeyboardListener(KeyboardListener listener) {
        // Listeners stay registered for the view's lifetime, and adding the same one twice makes
        // it fire twice.
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 70 dp in pixels, rounded up: at density 3 this is 210.
        int keyboardThreshold = (int) Math.ceil(70 * metrics.density);

        if (proposedheight != actualHeight) {
            // Example with a current height of 1920 and a threshold of 210: an offer below 1710
            // reports shown, an offer above 1710 reports hidden, and exactly 1710 fires nothing.
            // Before the first layout getHeight is 0, so any positive offer reports hidden.
            if ((actualHeight - keyboardThreshold) > proposedheight) {
                notifyKeyboardShown();
            } else if ((actualHeight - keyboardThreshold) < proposedheight) {
                notifyKeyboardHidden();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners) {
            listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown() {
        for (KeyboardListener listener : listeners) {
            listener.onKeyboardShown();
        }
    }
}
