package com.zenvolix.financing.client.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.zenvolix.financing.client.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * File helpers for the chat screens. The sdcard check is SystemUtils.isSdcardMounted.
 */
public class FileUtils {

	/**
	 * Writes the bitmap as a JPEG to StoragePaths.imageDir + fileName + ".JPEG", the path the chat
	 * upload reads; the bitmap is left as it is. Failures are logged.
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName) {
		File dir = new File(StoragePaths.imageDir);
		if (!dir.exists()) {
			// The mkdirs result is not checked; if it fails, the open below throws and is logged.
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			// An existing file with the same name is overwritten.
			fos = new FileOutputStream(new File(dir, fileName + ".JPEG"));
			// Quality 80 of 100.
			bitmap.compress(CompressFormat.JPEG, 80, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Class name of the activity on top of the current task, or "" when no task is reported.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Since Android 5.0 this reports only the caller's own tasks, so another app on top is not
		// seen.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}
}
