package com.zenvolix.financing.client.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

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
	        Bitmap bmpGrayscale = Bitmap.createBitmap(w,h,Bitmap.Config.RGB_565);
	        Canvas c = new Canvas(bmpGrayscale);  
	        Paint paint = new Paint();  
	        ColorMatrix cm = new ColorMatrix();  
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
		 
		 if(bm == null){
			 return null ;
		 }
		 bm.compress(Bitmap.CompressFormat.PNG,80,outs);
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
	
	
}
