package com.soldalix.android.androidcommon.util;

import android.content.Context;

/**
 * The common library's hold on the application context, set once at start.
 */
public class CommonLib {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, not the caller's activity; calling again replaces it.
        appContext = context.getApplicationContext();
    }
}
