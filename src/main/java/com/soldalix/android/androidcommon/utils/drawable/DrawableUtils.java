package com.soldalix.android.androidcommon.utils.drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Helpers that change how drawables are drawn.
 */
public class DrawableUtils {

    /**
     * Paints the drawable's visible pixels in the given ARGB color, keeping its shape and alpha.
     * The drawable is mutated first, so other drawables loaded from the same resource keep their
     * own colors.
     */
    public static void tintDrawable(int color, Drawable drawable) {
        // A null drawable is ignored.
        if (drawable == null) {
            return;
        }
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
