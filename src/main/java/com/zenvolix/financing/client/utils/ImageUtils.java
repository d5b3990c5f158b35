/*
 * Provides stateless bitmap helpers that each take a source bitmap and return a new result. The
 * grayscale and rounding helpers draw the source onto a fresh Canvas through a filtered or masked
 * Paint. The byte-array helper compresses to PNG and can recycle the source. The source bitmap is
 * left unchanged except when recycling is requested.
 */
package com.zenvolix.financing.client.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * 图像处理
 * 
 */
public class ImageUtils {

	/**
	 * 将彩色的图片转换为灰色的图片（黑白色的）
	 * @param bmpOriginal
	 * @return
	 */
	 public static Bitmap bitmap2Gray(Bitmap bmpOriginal) {  
	        int w, h;  
	        w = bmpOriginal.getWidth();  
	        h = bmpOriginal.getHeight();  
	        // RGB_565 has no alpha channel, so transparent source pixels end up over the new
	        // bitmap's initial zeroed, black pixels.
	        Bitmap bmpGrayscale = Bitmap.createBitmap(w,h,Bitmap.Config.RGB_565);
	        Canvas c = new Canvas(bmpGrayscale);  
	        Paint paint = new Paint();  
	        ColorMatrix cm = new ColorMatrix();  
	        // Zero saturation turns each pixel into its gray value while keeping its brightness.
	        cm.setSaturation(0);  
	        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);  
	        paint.setColorFilter(f);  
	        c.drawBitmap(bmpOriginal, 0,0, paint);   
	        return bmpGrayscale;  
	    }  
	 
	 
	/**
	 * 将Bitmap转换为byte[]数组
	 * @param bm
	 * @return
	 */
	 public static byte[] bmpToByteArray(Bitmap bm,boolean isRecycle){
		 
		 ByteArrayOutputStream outs = new ByteArrayOutputStream();
		 byte[] photoData = null;
		 
		 // A null bitmap yields null rather than an empty array.
		 if(bm == null){
			 return null ;
		 }
		 // PNG is lossless, so Android ignores the quality value of 80 here.
		 bm.compress(Bitmap.CompressFormat.PNG,80,outs);
		 // Recycling happens only after compressing, and the caller must not draw or read bm again
		 // once it has been recycled.
		 if(isRecycle){
			 bm.recycle(); 
		 }
		 photoData = outs.toByteArray();
		 try {
			outs.close();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return photoData;
	 }
	
	
	/**
	 * Copies the bitmap with its corners rounded to the given radius in pixels; a radius of half
	 * the side of a square bitmap gives a circle.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 is needed so that the pixels outside the rounded corners can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as an opaque mask. SRC_IN then keeps source pixels
		// only where that mask is opaque, clipping the corners.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
