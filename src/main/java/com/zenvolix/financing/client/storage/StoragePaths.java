/*
 * Builds the app's directory paths as static strings under external storage when the class loads;
 * each ends with a separator, so file names can be appended directly.
 */
package com.zenvolix.financing.client.storage;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径常量
 */
public class StoragePaths {

    public static String externalRoot = Environment.getExternalStorageDirectory() + File.separator;
    public static String appDir = externalRoot + "zenvolix/";
    public static String cacheDir = appDir + "cache/";
    public static String mediaDir = appDir + "media/";
    public static String audioDir = mediaDir + "audio/";
    public static String imageDir = cacheDir + "img/";

}
