/*
 * Wraps android.util.Log info output and Toast display. The only state is the last cancellable
 * toast, which is kept so that cancleToast can hide it later.
 */
package com.zenvolix.financing.client.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 *输出系統的调试信息
 */
public class PrintUtil {
    /**
     * Holds only the most recent toast from toastForCancle; earlier ones can no longer be
     * cancelled.
     */
    private static Toast lastToast;
    /**
     * 輸出調試信息 單個值
     *
     * @param value 任意值
     */
    public static void logI(Object value) {
        // A null value logs a placeholder text instead of throwing on toString.
        if (null == value) {
            Log.i("info", "值为null");
        } else {
            Log.i("info", value.toString());
        }
    }

    /**
     * 輸出調試信息 單個值
     *
     * @param value 任意值
     */
    public static void logI(String Tag, Object value) {
        if (null == value) {
            Log.i(Tag, "值为null");
        } else {
            Log.i(Tag, value.toString());
        }
    }

    /**
     * 显示短时间的Toast
     *
     * @param mContext
     * @param showMessage
     */
    public static void toast(final Context mContext, final String showMessage) {
        Toast.makeText(mContext, showMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时间的吐司
     *
     * @param mContext
     * @param showMessage
     */
    public static void toastLong(final Context mContext, final String showMessage) {
        Toast.makeText(mContext, showMessage, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 显示Toast，可以使用{@link #cancleToast()}方法取消显示
     * @param mContext
     * @param showMessage 显示的内容
     */
    public static void toastForCancle(final Context mContext, final String showMessage) {
        // Replacing the stored reference means that only this latest toast can be cancelled.
        lastToast = Toast.makeText(mContext, showMessage, Toast.LENGTH_LONG);
        lastToast.show();
    }
    
    /**
     * 取消显示Toast（{@link #toastForCancle(Context, String)}方法可以取消的Toast）
     */
    public static void cancleToast() {
    	// This does nothing if toastForCancle was never called, and cancelling a toast that has
    	// already disappeared is harmless.
    	if (lastToast != null) {
    		lastToast.cancel();
    	}
    }
}
