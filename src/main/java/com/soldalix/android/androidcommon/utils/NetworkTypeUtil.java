package com.soldalix.android.androidcommon.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kind of the active network: -1 none, 1 mobile data (metered), 0 Wi-Fi or any other unmetered
 * connection.
 */
public class NetworkTypeUtil {

    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return -1;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A network that is still connecting also gives -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Only TYPE_MOBILE gives 1; Wi-Fi, Ethernet and every other type give 0.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
    }
}
