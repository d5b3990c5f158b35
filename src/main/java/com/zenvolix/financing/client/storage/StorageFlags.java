/*
 * Both methods return 1 for any context and ignore the argument.
 */
package com.zenvolix.financing.client.storage;

import android.content.Context;

/**
 * 存储版本标记
 */
public class StorageFlags {

    public static int getPathVersion(Context context) {
        return 1;
    }

    public static int getMediaVersion(Context context) {
        return 1;
    }

}
