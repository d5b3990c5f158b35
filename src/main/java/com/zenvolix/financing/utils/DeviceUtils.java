/*
 * Returns one device identifier per process; it is computed on the first call and then cached in a
 * static field. The preference order is the "device_id" value in the "config" shared preferences,
 * then the telephony device ID, then a random UUID.
 */
package com.zenvolix.financing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvolix.financing.client.utils.StringUtils;

import java.util.UUID;

/**
 * Provides a device ID: the stored one if present, otherwise the telephony
 * device ID, otherwise a random UUID.
 */
public class DeviceUtils {
    private static String deviceId = null;

    /**
     * Synchronized so that concurrent first calls compute the ID only once. Later calls return the
     * cached value whatever context is passed.
     */
    public synchronized static String getDeviceId(Context context) {
        if (deviceId == null) {
            String storeDeviceId = getStoredDeviceId(context);
            // getStoredDeviceId yields "" when the key is missing, so an empty result means no
            // stored ID.
            if (storeDeviceId.equals("")) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // A null or empty telephony ID falls back to a random UUID. Because it is held
                // only in the static field, the UUID stays fixed just for the life of this
                // process.
                if (StringUtils.isEmpty(tm.getDeviceId())) {
                    deviceId = UUID.randomUUID().toString();
                } else {
                    deviceId = tm.getDeviceId();
                }
            } else {
                deviceId = getStoredDeviceId(context);
            }
        }
        Log.d(DeviceUtils.class.getSimpleName(), "DeviceId = " + deviceId);
        return deviceId;
    }

    private static String getStoredDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        return sharedPreferences.getString("device_id", "");
    }

}
