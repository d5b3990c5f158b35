package com.zenvolix.financing.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {

	/**
	 * 保存图片
	 */
	public static String saveBitmap(Bitmap bt, String filename, Context context) {
		return saveBitmapQuality(bt, filename, context, 80);
	}

	/**
	 * Writes a JPEG into the app's external files directory and recycles the bitmap; returns "" if
	 * the bitmap is null or writing fails.
	 */
	public static String saveBitmapQuality(Bitmap bt, String filename, Context context, int quality) {
		String path = "";
		if (bt == null) {
			return path;
		}
		File f = new File("/storage/emulated/0/Android/data/com.fenvanex.android.licaiclient/files/");
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File("/storage/emulated/0/Android/data/com.fenvanex.android.licaiclient/files/" + filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bt.compress(CompressFormat.JPEG, quality, fos);
			fos.close();
			// The bitmap is unusable after this call, so callers must not draw it again.
			bt.recycle();
			path = file.toString().replace("file:", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 保存广告图到本地
	 */
	public static String saveBitmapAD(Bitmap bt, Context context) {
		String path = "";
		if (bt == null) {
			return path;
		}
		File f = new File("/storage/emulated/0/Android/data/com.fenvanex.android.licaiclient/files/");
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File("/storage/emulated/0/Android/data/com.fenvanex.android.licaiclient/files/ad.png");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bt.compress(CompressFormat.PNG, 80, fos);
			fos.close();
			bt.recycle();
			path = file.toString().replace("file:", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	public static String getBase64String(Bitmap bt) {
		String encoded = null;
		if (bt == null) {
			return encoded;
		}
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bt.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			output.close();

			// Flag 0 is Base64.DEFAULT, which wraps lines in the output.
			encoded = Base64.encodeToString(output.toByteArray(), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return encoded;
	}

	/**
	 * Re-encodes as JPEG with quality scaled to the byte budget, e.g. a 400 KB encode with size
	 * 100 KB uses quality 25.
	 */
	public static Bitmap ratio(Bitmap image, long size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	 
		ByteArrayInputStream isBm = null;
		if (baos.toByteArray().length > size) {
			int option = (int) ((double) size / baos.toByteArray().length * 100);
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, option, baos);
			// Input is recycled only when it was over budget; otherwise the same bitmap is
			// returned.
			image.recycle();
			isBm = new ByteArrayInputStream(baos.toByteArray());
			image = BitmapFactory.decodeStream(isBm);
		}
		try {
			baos.close();
			isBm.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public static byte[] bitmapToArry(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, out);
		byte[] bitArray = out.toByteArray();
		try {
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitArray;
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.JPEG, 80, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Downloads the URL into the files directory under adFileName, replacing any old file; returns
	 * "" on failure.
	 */
	public static String savaBitmapAd(String path, String adFileName) {
		String filePath = "/storage/emulated/0/Android/data/com.fenvanex.android.licaiclient/files/" + adFileName;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}

		try {
			URL url = new URL(path);
			URLConnection urlCon = url.openConnection();
			int length = urlCon.getContentLength();
			System.out.println("长度 :" + length);
			InputStream is = urlCon.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			OutputStream os = new FileOutputStream(filePath);
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			filePath = "";
		}
		return filePath;
	}

	/**
	 * Decodes an image file at full size; null if the file is missing or not an image.
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes an image file, halving its size while both sides stay at least reqWidth x
	 * reqHeight, so a full-screen picture takes no more memory than the screen needs; null if
	 * the file is missing or not an image.
	 */
	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes a drawable resource the same way as decodeFile(path, reqWidth, reqHeight).
	 */
	public static Bitmap decodeResource(Context context, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sampleSize;
		}
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
