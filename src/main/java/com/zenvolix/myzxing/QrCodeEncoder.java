package com.zenvolix.myzxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Turns text into a QR code bitmap (ZXing core), and puts a logo into it or the code onto a
 * background picture.
 */
public class QrCodeEncoder {

    /** Side in pixels of the code that encode(String) makes. */
    private static final int QR_SIZE = 420;
    /** Side in pixels of a logo from scaleLogo: a fifth of QR_SIZE, small enough to keep the code readable. */
    private static final int LOGO_SIZE = QR_SIZE / 5;

    /**
     * Both colours are fully opaque ARGB values, as ARGB_8888 pixels need.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    public QrCodeEncoder() {
    }

    public QrCodeEncoder(Context context) {
    }

    /**
     * Encodes the text as a QR_SIZE square code.
     */
    public Bitmap encode(String content) {
        return encodeAsBitmap(content, QR_SIZE, QR_SIZE);
    }

    /**
     * Encodes the text (UTF-8) as a black on white QR code of the given size; null if the text
     * is empty or cannot be encoded.
     */
    public Bitmap encodeAsBitmap(String content, int width, int height) {
        // Callers get null rather than an exception for empty text or a non-positive size.
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet zone is one module wide, which keeps more of the bitmap for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        // High error correction (30%), so that the code still reads with a logo in its centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The bitmap size comes from the matrix, not from the request, because ZXing makes the
        // matrix larger than width × height when the text needs more modules.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Scales a logo to LOGO_SIZE square, the size addLogo expects for a code from encode.
     */
    public Bitmap scaleLogo(Bitmap logo) {
        if (logo == null) {
            return null;
        }
        return scaleBitmap(logo, LOGO_SIZE, LOGO_SIZE);
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Draws the logo at the centre of a copy of the code; the code itself is returned when
     * either is null.
     */
    public Bitmap addLogo(Bitmap qrCode, Bitmap logo) {
        if (qrCode == null || logo == null) {
            return qrCode;
        }
        // For a 420 px code and an 84 px logo, left and top are both 168.
        int left = (qrCode.getWidth() - logo.getWidth()) / 2;
        int top = (qrCode.getHeight() - logo.getHeight()) / 2;
        return mergeBitmaps(qrCode, logo, left, top);
    }

    /**
     * Draws foreground onto a copy of background with its top-left corner at (left, top).
     */
    public Bitmap mergeBitmaps(Bitmap background, Bitmap foreground, int left, int top) {
        if (background == null) {
            return null;
        }
        // This is a mutable copy: Canvas needs one, and the caller's bitmap stays unchanged.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (foreground != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(foreground, left, top, null);
        }
        return result;
    }
}
