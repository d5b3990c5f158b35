// Stand-in for the AMap location SDK (a device): the position comes from the setting amap.location
// ("latitude,longitude", GCJ-02; by default a point in central Shanghai) and its city from the
// stand-in's place data. A started client delivers that fix on the main thread at once and again
// every option interval until it is stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private static final String DEFAULT_POSITION = "31.2304,121.4737";

    /** The device's position now, as the setting gives it, with the city around it. */
    private static AMapLocation currentFix() {
        String[] position = System.getProperty("amap.location", DEFAULT_POSITION).split(",");
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(Double.parseDouble(position[0].trim()));
        fix.setLongitude(Double.parseDouble(position[1].trim()));
        String[] city = Places.cityAt(fix.getLatitude(), fix.getLongitude());
        if (city != null) {
            fix.setCity(city[0]);
            fix.setCityCode(city[2]);
        }
        return fix;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
            if (started) {
                schedule(Math.max(1000, option.getInterval()));
            }
        }
    };

    /**
     * The context is ignored here; AMap's client needs it to reach the device's location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        schedule(0);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void schedule(long delayMs) {
        handler.removeCallbacks(report);
        handler.postDelayed(report, delayMs);
    }
}
