/*
 * Static helpers that parse strings with fallback defaults, test for email or blank text, dump
 * bytes as hex, read streams, format decimals, read fields by reflection, convert dp to pixels,
 * and decode bitmaps. Both bitmap loaders pass their decoded image through compressBitmap, which
 * re-encodes it as a JPEG. getImageBitmap also rotates the image according to its EXIF
 * orientation.
 */
package com.zenvolix.financing.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.zenvolix.financing.client.FinancingApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * The pattern needs word characters, an @, and at least one dot-separated domain part.
     * matches() applies it to the whole string, not to a substring.
     */
    private static final Pattern emailPattern =
            Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 匹配规则

    public static boolean isEmail(String email) {
        boolean ret = false;
        // Null, empty or whitespace-only input returns false without running the pattern.
        if (null != email && email.trim().length() != 0) {
            Matcher m = emailPattern.matcher(email);
            ret = m.matches();
        }
        return ret;
    }

    public static int toInt(String value, int defaultValue) {
        try {
            // Any failure keeps the caller's default, so toInt("12a", 5) returns 5.
            defaultValue = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static int toInt(Object obj) {
        if (obj == null)
            return 0;
        // This parses the object's toString text, so Integer 7 gives 7 but Double 7.0 gives "7.0",
        // which fails to parse and returns 0.
        return toInt(obj.toString(), 0);
    }

    public static long toLong(String value) {
        try {
            // A failed parse returns 0, which cannot be told apart from a real "0".
            return Long.parseLong(value);
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean toBool(String b) {
        try {
            // parseBoolean does not throw; it returns true only for "true" in any letter case, and
            // false otherwise, including for null.
            return Boolean.parseBoolean(b);
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isEmpty(String input) {
        // The literal text "null", with surrounding whitespace trimmed, counts as empty, as does
        // text made only of space, tab, CR and LF. Other whitespace characters make the string
        // non-empty.
        if (input == null || "".equals(input) || input.trim().equals("null"))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    public static String bytesAsHexString(byte[] bytes, int len) {
        StringBuilder ret = new StringBuilder();
        // The header reports the full array length even when len limits how many bytes are
        // printed.
        ret.append("bytes size is:[" + bytes.length + "]\r\n");

        int col = 0;

        for (byte b : bytes) {
            // Masking with 0xff maps a signed byte to 0..255, so -1 prints "FF" and 10 is padded
            // to "0A".
            String tmp = Integer.toHexString( b & 0xff).toUpperCase();
            if (1 == tmp.length()) {
                ret.append("0");
            }
            ret.append(tmp);
            ret.append(" ");
            ++col;
            // Output is wrapped after every 16 bytes.
            if (16 == col) {
                ret.append("\r\n");
                col = 0;
            }
            // The count is checked only after a byte has been written, so a len of 0 or less still
            // prints the first byte of a non-empty array.
            len--;
            if (len <= 0)
                break;
        }

        // Ends a final line that holds fewer than 16 bytes.
        if (col != 0) {
            ret.append("\r\n");
        }
        return ret.toString();
    }

    /** 将inputStream转成string */
    public static String convertStreamToString(InputStream is) {
        // The reader uses the platform default charset. Each line, including the last, is ended
        // with "\n", so CRLF input comes back as LF.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed even after a read error, and the text read so far is still
                // returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static String toDecimalFormat(float value) {
        // new DecimalFormat uses the default locale's symbols, so the decimal separator can be a
        // comma; 1.5f gives "1.50" in a locale that uses a dot.
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(value);
    }

    public static String toDecimalFormat(float value, String format) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }

    public static String toDecimalFormat4(float value) {
        DecimalFormat format = new DecimalFormat("0.0000");
        return format.format(value);
    }

    public static String toDoubleFormat1(double value, String format) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }

    /**
     * 取到实体类全部字段
     */
    public static String[] getFiledName(Object o) {
        // Only fields declared on the runtime class itself are returned, not inherited ones, and
        // each field's type is printed to stdout.
        Field[] fields = o.getClass().getDeclaredFields();
        String[] fieldNames = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            System.out.println(fields[i].getType());
            fieldNames[i] = fields[i].getName();
        }
        return fieldNames;
    }

    /**
     * 根据属性名获取属性值
     *
     * @param fieldName 属性名称
     * @param o         实体
     */
    public static Object getFieldValueByName(String fieldName, Object o) {
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            // Builds a bean getter name, so "name" becomes "getName". Boolean "is" getters,
            // non-public getters and an empty fieldName all end in the catch and return null.
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter, new Class[]{});
            return method.invoke(o, new Object[]{});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将DP转换成int型
     */
    public static int getIntDip(int dp) {
        // Multiplies by screen density and truncates toward zero, so dp 10 at density 2.75 gives
        // 27.
        return (int) (FinancingApplication.getInstance().getResources().getDisplayMetrics().density * dp);
    }

    /**
     * 字节转换Bitmap
     */
    public static Bitmap byteToBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks the decoder to subsample, so the decoded bitmap is smaller than the source image.
        options.inSampleSize = 5;
        InputStream is = new ByteArrayInputStream(bytes);
        SoftReference<Bitmap> reference = new SoftReference<>(BitmapFactory.decodeStream(is, null, options));
        bitmap = reference.get();
        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Undecodable bytes yield null, which is returned without compression.
        if (bitmap != null)
            bitmap = compressBitmap(bitmap);

        return bitmap;
    }

    /**
     * 获取图片
     */
    public static Bitmap getImageBitmap(String url) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call returns no pixels and only fills outWidth and
            // outHeight.
            bitmap = BitmapFactory.decodeFile(url, options);

            //判断图片是否在容许的范围内
            options.inJustDecodeBounds = false;
            int be = 1;//be=1表示不缩放
            int w = options.outWidth;
            int h = options.outHeight;
            int hh = 800;
            int ww = 480;
            //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                be = (int) (options.outWidth / (float) ww);
            } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                be = (int) (options.outHeight / (float) hh);
            }
            if (be <= 0) be = 1;
            options.inSampleSize = be;//设置缩放比例

            Log.i("compressImage","缩放比例===>"+be);
            //重新读入图片并进行质量压缩，注意此时已经把options.inJustDecodeBounds 设回false了
            bitmap = compressBitmap(BitmapFactory.decodeFile(url, options));

            // 按照图片的EXIF方向设置旋转角度
            int degree = 0;
            ExifInterface exifInterface = new ExifInterface(url);
            // A missing tag defaults to 0 and leaves the image unrotated; only the three pure
            // rotation values are handled.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

            if (degree != 0) {
                // 旋转图片
                Matrix m = new Matrix();
                m.postRotate(degree);
                // Creates a rotated, filtered copy of the compressed bitmap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an EXIF read error, discards the bitmap and returns null.
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * 图片压缩——质量压缩法
     */
    private static Bitmap compressBitmap(Bitmap bitmap) {
        // Encodes as JPEG at quality 70 and decodes the result, so the caller gets a new bitmap
        // and the input one is not recycled. The logged size is whole kilobytes, rounded down.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，70表示压缩质量，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

        Log.i("compressImage","压缩后大小===>" + baos.toByteArray().length / 1024 + "kb");
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

}
