// Stand-in for the deep-link SDK, with its matching service: the in-app data of the link this
// device opened (set by setInappData, as the service would match it to the install) goes, once,
// to the listener that init registers, on the main thread; with none, the listener hears nothing.
package com.deeplink.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.deeplink.sdk.listener.InappDataListener;

import org.json.JSONObject;

public final class DeepLinkClient {
    private static InappDataListener listener;
    private static JSONObject inappData;

    private DeepLinkClient() {
    }

    /** Stand-in only: the in-app data of the link the device opened before the app starts. */
    public static synchronized void setInappData(JSONObject data) {
        inappData = data;
    }

    public static synchronized void init(Context context, String key, InappDataListener dataListener) {
        listener = dataListener;
        final JSONObject data = inappData;
        inappData = null;
        if (data != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    InappDataListener current = listener;
                    if (current != null) {
                        current.onInappDataReturned(data);
                    }
                }
            });
        }
    }

    public static synchronized void stop() {
        listener = null;
    }
}
