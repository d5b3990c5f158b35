/*
 * Keeps a single static Toast and reuses it, so each call replaces the current text and duration
 * instead of queueing a new toast. release cancels it and drops the reference, so the next call
 * builds a fresh one from the context it is given.
 */
package com.zenvolix.financing.client.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String text, int duration) {
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(duration);
        } else {
            // The first context passed in is held by the stored Toast until release is called.
            toast = Toast.makeText(context, text, duration);
        }
        toast.show();
    }

    public static void showToast(Context context, int resId, int duration) {
        if (toast != null) {
            toast.setText(resId);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(context, resId, duration);
        }
        toast.show();
    }

    public static void release() {
        if (toast != null) {
            // 隐藏先前可能正在显示的Toast
            toast.cancel();
            toast = null;
        }

    }
}
