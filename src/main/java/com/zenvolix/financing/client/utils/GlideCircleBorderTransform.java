/*
 * Crops a loaded bitmap to a centred square, paints it as an anti-aliased circle and, when a
 * border colour and width were given, strokes a ring inside that circle. Glide calls transform for
 * each load and caches the result under the key from getId, so both border settings must feed that
 * key.
 */
package com.zenvolix.financing.client.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * des:圆圈带边框
 */

public class GlideCircleBorderTransform extends BitmapTransformation {

    /**
     * Border width in pixels; it stays 0 with the context-only constructor.
     */
    private float strokeWidth;
    /**
     * Null when built with the context-only constructor, so no ring is drawn and the cache key
     * ends with an empty colour.
     */
    private Paint borderPaint;

    public GlideCircleBorderTransform(Context context) {
        super(context);
    }

    public GlideCircleBorderTransform(Context context, int strokeWidthDp, int strokeColor) {
        super(context);

        // Uses the system display density, not the passed context's, so 2dp at density 2 gives
        // 4px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        strokeWidth = density * strokeWidthDp;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(strokeColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return makeCircular(pool, toTransform);
    }

    private Bitmap makeCircular(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The square is shrunk by half the stroke: for a 100x80 source with a 4px stroke, size is
        // (int)(80 - 2) = 78.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (strokeWidth / 2));
        // Centres the crop: with the same source, x = (100 - 78) / 2 = 11 and y = (80 - 78) / 2 =
        // 1.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Output size comes only from the source, not from outWidth or outHeight; a pooled bitmap
        // is reused if one of that size exists.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP tiling works because the shader bitmap is exactly the canvas size.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (borderPaint != null) {
            // inset by half the stroke so the border stays inside the circle
            float borderRadius = r - strokeWidth / 2f;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached results on this id, so the border width and colour are part of the
        // key.
        return getClass().getName() + "-" + strokeWidth + "-"
                + (borderPaint == null ? "" : borderPaint.getColor());
    }

}
