package com.zenvolix.financing.client.controller;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Wraps an AMap location client: startLocation begins continuous locating (every 2 seconds, with
 * address), each fix goes to the callback, stopLocation pauses it and destroy releases it.
 */
public class LocationHelper {

    public interface LocationCallback {
        /** A usable fix (error code 0). */
        void onLocationReceived(AMapLocation location);

        /** A null fix or one with a non-zero error code. */
        void onLocationFailed(AMapLocation location);
    }

    private AMapLocationClient locationClient;
    private final LocationCallback callback;

    private final AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Without a callback, fixes are dropped.
            if (callback == null) {
                return;
            }
            // Error code 0 marks a usable fix. A failed fix is passed on as is and may be null.
            if (location != null && location.getErrorCode() == 0) {
                callback.onLocationReceived(location);
            } else {
                callback.onLocationFailed(location);
            }
        }
    };

    public LocationHelper(Context context, LocationCallback callback) {
        this.callback = callback;
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(listener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // In milliseconds, so one fix every 2 seconds while locating.
        option.setInterval(2000);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
    }

    public void startLocation() {
        // After destroy the client is null, so start and stop do nothing. A new helper is needed
        // to locate again.
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    public void destroy() {
        if (locationClient != null) {
            // Releases the client, then clears the field so a second destroy does nothing.
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
