// Stand-in for the AMap search SDK: reverse geocoding on the stand-in's place data (Places); every
// request is answered on the main thread with success (1000): the city around the point, the
// address of the nearest known place in it, and the known places within the query's radius (an
// empty address outside the known cities).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    static final int CODE_SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onRegeocodeSearched(new RegeocodeResult(query, addressAt(query)), CODE_SUCCESS);
            }
        });
    }

    private static RegeocodeAddress addressAt(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        String[] city = Places.cityAt(p.getLatitude(), p.getLongitude());
        if (city == null) {
            return new RegeocodeAddress();
        }
        List<PoiItem> nearest = Places.near(city[2], p.getLatitude(), p.getLongitude(), 0);
        String district = nearest.isEmpty() ? "" : nearest.get(0).getAdName();
        String street = nearest.isEmpty() ? "" : nearest.get(0).getSnippet();
        String province = city[1].equals(city[0]) ? "" : city[1];
        return new RegeocodeAddress(province + city[0] + district + street, city[1], city[0], city[2], district,
                Places.near(city[2], p.getLatitude(), p.getLongitude(), query.getRadius()));
    }
}
