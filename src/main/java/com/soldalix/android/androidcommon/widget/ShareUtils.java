package com.soldalix.android.androidcommon.widget;

public class ShareUtils {

    /**
     * A transaction id for a share request: the type followed by the current milliseconds, e.g.
     * "webpage1700000000000"; a null type gives only the digits.
     */
    public static String buildTransaction(String type) {
        // Two calls within the same millisecond with the same type give the same id.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
