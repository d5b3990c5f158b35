package com.soldalix.android.androidcommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device checks. App-installed checks and the version name live in SystemUtils.isAppInstalled and
 * Controller.getAppVersionName; only the network check is kept here.
 */
public class AppInstallChecker {

    /**
     * True when an active network exists and is connected; a connecting or suspended network
     * counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (connectivity == null) {
            return false;
        }
        // Null when there is no default network, e.g. in airplane mode.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
