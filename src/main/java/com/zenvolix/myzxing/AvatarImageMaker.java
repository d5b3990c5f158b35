/*
 * Draws a default avatar. For a non-empty string it picks one of nine background images from a
 * hash of the string, scales the image to the requested size and paints the string's last two
 * characters, centered, in white bold. A null or empty string instead returns the plain default
 * image, decoded as is and not scaled. hashToIndex, getShadowResId, lastTwoChars and textSizeFor
 * each supply one of these choices to createTextAvatar.
 */
package com.zenvolix.myzxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.soldalix.android.androidcommon.util.CommonUtils;
import com.fenvanex.android.licaiclient.R;

import java.io.InputStream;

/**
 * 默认头像管理器
 */
public class AvatarImageMaker {
    /**
     * Used only for scaleBitmap.
     */
    private QrCodeEncoder bitmapProcessor = new QrCodeEncoder();
    private Context context;

    public AvatarImageMaker(Context context) {
        this.context = context;
    }

    /**
     * 生成默认头像图片
     *
     * @param value  文本
     * @param width  初始图像的宽度
     * @param height 初始图像的高度
     */
    public Bitmap createTextAvatar(String value, int width, int height) {
        Bitmap bitmap;
        if (value == null || value.equals("")) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_avatar_shadow);
        } else {
            // The same string always maps to the same background image.
            int shadowIndex = hashToIndex(value);
            int shadowResId = getShadowResId(shadowIndex);
            bitmap = decodeRawResource(context, shadowResId);
            // The decoded image is RGB_565 and may be immutable. The mutable ARGB_8888 copy is
            // what the Canvas can draw on.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap = bitmapProcessor.scaleBitmap(bitmap, width, height);

            Canvas canvas = new Canvas(bitmap);

            // textSizeFor uses only the width; the height affects only vertical placement.
            int textSize = textSizeFor(width);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(Color.WHITE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // 计算文本的位置
            Paint textPaint = new Paint();
            Rect textBound = new Rect();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(lastTwoChars(value), 0, lastTwoChars(value).length(), textBound);
            // Centers the text bounds: offsetX leaves equal space on the left and right, and
            // offsetY is the baseline, half the text height below the middle. Example: a 120 by
            // 120 image with 60 by 40 bounds gives x = 30 and y = 80.
            int offsetX = (width - textBound.width()) / 2;
            int offsetY = (height + textBound.height()) / 2;
            // 绘制文字
            canvas.drawText(lastTwoChars(value), offsetX, offsetY, paint);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }

        return bitmap;
    }

    private int getShadowResId(int index) {
        // Index 0, and any value outside 1 to 8, gives shadow0.
        int resId = R.drawable.default_avatar_shadow0;
        switch (index) {
            case 1:
                resId = R.drawable.default_avatar_shadow1;
                break;
            case 2:
                resId = R.drawable.default_avatar_shadow2;
                break;
            case 3:
                resId = R.drawable.default_avatar_shadow3;
                break;
            case 4:
                resId = R.drawable.default_avatar_shadow4;
                break;
            case 5:
                resId = R.drawable.default_avatar_shadow5;
                break;
            case 6:
                resId = R.drawable.default_avatar_shadow6;
                break;
            case 7:
                resId = R.drawable.default_avatar_shadow7;
                break;
            case 8:
                resId = R.drawable.default_avatar_shadow8;
                break;
        }
        return resId;
    }

    /**
     * 取最后两个字符
     */
    private String lastTwoChars(String value) {
        // A one-character string is returned whole; "abcd" gives "cd".
        if (value.length() >= 2) {
            value = value.substring(value.length() - 2);
        }
        return value;
    }

    /**
     * 将字符的hash值后两位转换为0-8的数字
     */
    private int hashToIndex(String value) {
        int index = 0;
        String md5Hash = CommonUtils.hash(value);
        if (md5Hash.length() >= 2) {
            // Parses the last two hex digits of CommonUtils.hash's result and folds them into 0 to
            // 8. Example: a hash ending in "ff" gives 255 % 9 = 3, which selects shadow3. A result
            // shorter than two characters gives 0.
            index = Integer.parseInt(md5Hash.substring(md5Hash.length() - 2), 16) % 9;
        }
        return index;
    }

    /**
     * 根据宽度取文字大小
     */
    private int textSizeFor(int width) {
        int textSize = 28;

        // Example: a width of 200 gives 56, 120 gives 42 and 100 gives 28.
        if (width >= 160) {
            textSize = 56;
        } else if (width >= 116) {
            textSize = 42;
        }

        return textSize;
    }

    /**
     * 通过resource转化bitmap
     */
    public static Bitmap decodeRawResource(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opts);
    }
}
