package com.soldalix.android.androidcommon.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the application has gone to the background, from the importance the system gives
 * this app's process.
 */
public class AppStatusHelper {

    /**
     * Built by the first getInstance call and kept for the life of the process.
     */
    private static AppStatusHelper instance;

    private final Context context;

    private AppStatusHelper(Context context) {
        // Keeps the application context so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized AppStatusHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppStatusHelper(context);
        }
        return instance;
    }

    /**
     * True unless this app's process is in the foreground, i.e. shows an activity to the user.
     */
    public boolean isBackground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list counts as background.
        if (processes == null) {
            return true;
        }
        String processName = context.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only IMPORTANCE_FOREGROUND counts as foreground, so a visible but unfocused app
            // reports background.
            if (info.processName.equals(processName)) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If this process is not in the list, the app counts as background.
        return true;
    }
}
