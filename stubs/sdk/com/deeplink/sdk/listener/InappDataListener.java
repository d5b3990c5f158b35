// Stand-in for the deep-link SDK: receives the in-app data matched to this install.
package com.deeplink.sdk.listener;

import org.json.JSONObject;

public interface InappDataListener {
    void onInappDataReturned(JSONObject data);

    void onFailed(String message);
}
