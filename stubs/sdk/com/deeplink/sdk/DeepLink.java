// Stand-in for the deep-link SDK (older entry point): same as DeepLinkClient.
package com.deeplink.sdk;

import android.content.Context;

import com.deeplink.sdk.listener.InappDataListener;

public final class DeepLink {
    private DeepLink() {
    }

    public static void init(Context context, String appId, InappDataListener listener) {
        DeepLinkClient.init(context, appId, listener);
    }

    public static void stop() {
        DeepLinkClient.stop();
    }
}
