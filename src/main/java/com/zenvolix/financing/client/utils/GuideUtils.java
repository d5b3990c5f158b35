/*
 * Shows and removes a guide overlay view in an activity's window and stores per-key flags saying
 * whether a guide should still appear. The window manager saved by initWindowManager is shared
 * static state that removeView needs.
 */
package com.zenvolix.financing.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

public class GuideUtils {
    static WindowManager windowManager;
    static WindowManager.LayoutParams layoutParams;

    public static void initWindowManager(Context context, View view) {
        // The context must be an Activity, or the cast throws ClassCastException.
        windowManager = ((Activity) context).getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowManager.addView(view, layoutParams);
    }

    public static void removeView(View view){
        // Before initWindowManager runs, removeView does nothing.
        if(windowManager!=null){
            windowManager.removeView(view);
        }
    }

    public static boolean getGuideBoolean(Context context,String key){
        // Keys get a "4" prefix in the "config" preferences; an unset key reads as true.
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("4"+key,true);
    }

    public static void setGuideBoolean(Context context,String key,boolean value){
        SharedPreferences.Editor editor = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("4"+key,value);
        // commit writes synchronously and blocks until the flag is stored.
        editor.commit();
    }
}
