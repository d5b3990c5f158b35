package com.zenvolix.financing.client.utils;

import android.content.Context;

import com.nostra13.universalimageloader.a.a.b.c;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;

/**
 * 加载图片的工具类
 */
public class ImageLoaderUtils {
	
	/**
	 * 初始化ImageLoader
	 * @param context
	 */
	public static void initImageLoader(Context context){
		if(!d_2.a().b()){
			e_2 config = new e_2.a(context)
			.b(3) 
			.a()	
			.a(new c())
			.a(QueueProcessingType.LIFO)
			.b()
			.c();
			d_2.a().a(config);
			
		}
		
		
	}
}
