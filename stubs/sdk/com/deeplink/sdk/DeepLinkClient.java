// Stand-in for the deep-link SDK: no matching service, so a registered listener is kept until stop()
// and never hears of any in-app data.
package com.deeplink.sdk;

import android.content.Context;

import com.deeplink.sdk.listener.InappDataListener;

public final class DeepLinkClient {
    private static String appKey;
    private static InappDataListener listener;

    private DeepLinkClient() {
    }

    public static synchronized void init(Context context, String key, InappDataListener dataListener) {
        appKey = key;
        listener = dataListener;
    }

    public static synchronized void stop() {
        listener = null;
    }
}
