// Stand-in for the AMap location SDK: there is no positioning here, so a started client reports
// nothing unless a fix was set with setLocation(); that fix is then delivered on the main thread
// at once and again every option interval until the client is stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static volatile AMapLocation currentFix;
    private static final List<AMapLocationClient> STARTED = new ArrayList<AMapLocationClient>();

    /** Stand-in only: the fix every started client reports from now on (null: no fix). */
    public static void setLocation(AMapLocation fix) {
        currentFix = fix;
        synchronized (STARTED) {
            for (AMapLocationClient client : STARTED) {
                client.schedule(0);
            }
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocation fix = currentFix;
            if (!started || fix == null) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(fix);
            }
            if (started) {
                schedule(Math.max(1000, option.getInterval()));
            }
        }
    };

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
        synchronized (STARTED) {
            if (!STARTED.contains(this)) {
                STARTED.add(this);
            }
        }
        schedule(0);
    }

    public void stopLocation() {
        started = false;
        synchronized (STARTED) {
            STARTED.remove(this);
        }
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
