/*
 * Configures the shared Universal Image Loader singleton once, before images are loaded through
 * it.
 */
package com.zenvolix.financing.client.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 加载图片的工具类
 */
public class ImageLoaderUtils {
	
	/**
	 * 初始化ImageLoader
	 * @param context
	 */
	public static void initImageLoader(Context context){
		// The isInited guard makes repeated calls harmless, since the singleton keeps its first
		// configuration.
		if(!ImageLoader.getInstance().isInited()){
			// LIFO ordering loads the most recently requested images first, disk cache files are
			// named by MD5 of the URI, and only one decoded size per image is kept in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(3) 
			.denyCacheImageMultipleSizesInMemory()	
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
			ImageLoader.getInstance().init(config);
			
		}
		
		
	}
}
