// Stand-in for the glide-transformations library (Glide 3 API): rounds the corners of the image
// with the given radius (px), inset by the given margin (px); the corner type picks which corners
// are rounded, the others stay square.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * The library's CornerType also has OTHER_ and DIAGONAL_FROM_ types, which this stub lacks.
     */
    public enum CornerType {
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(context, radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float left = margin, top = margin, right = width - margin, bottom = height - margin;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
        // Square off the corners that the type leaves unrounded.
        float midX = (left + right) / 2f, midY = (top + bottom) / 2f;
        if (!rounded(true, true)) {
            canvas.drawRect(left, top, Math.min(left + radius, midX), Math.min(top + radius, midY), paint);
        }
        if (!rounded(true, false)) {
            canvas.drawRect(Math.max(right - radius, midX), top, right, Math.min(top + radius, midY), paint);
        }
        if (!rounded(false, true)) {
            canvas.drawRect(left, Math.max(bottom - radius, midY), Math.min(left + radius, midX), bottom, paint);
        }
        if (!rounded(false, false)) {
            canvas.drawRect(Math.max(right - radius, midX), Math.max(bottom - radius, midY), right, bottom, paint);
        }
        return bitmap;
    }

    private boolean rounded(boolean top, boolean left) {
        switch (cornerType) {
            case ALL:
                return true;
            case TOP_LEFT:
                return top && left;
            case TOP_RIGHT:
                return top && !left;
            case BOTTOM_LEFT:
                return !top && left;
            case BOTTOM_RIGHT:
                return !top && !left;
            case TOP:
                return top;
            case BOTTOM:
                return !top;
            case LEFT:
                return left;
            default:
                return !left;
        }
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}
