/*
 * Wraps the AMap search and map SDKs for location work. An instance binds a GeocodeSearch to the
 * caller's listener, and reverseGeocode only queues an asynchronous lookup whose result reaches
 * that listener. The static helpers convert coordinates either through the SDK's
 * CoordinateConverter or through a fixed formula whose output is rounded to six decimals.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

import java.util.Locale;

/**
 * <p>
 * 包名: com.zenvolix.financing.client.controller
 * </p>
 * <p>
 * 类说明:地图信息 (根据经纬度查询地址)
 * </p>
 */
public class MapGeocoder {
    private Context context;
    private GeocodeSearch.OnGeocodeSearchListener listener;
    private GeocodeSearch geocodeSearch;

    public MapGeocoder(Context context, GeocodeSearch.OnGeocodeSearchListener listener){
        this.context = context;
        this.listener = listener;
        geocodeSearch = new GeocodeSearch(this.context);
        // The listener is bound once here; every later reverseGeocode result arrives through it,
        // not as a return value.
        geocodeSearch.setOnGeocodeSearchListener(this.listener);
    }

    /**
     * 根据经纬度,查询对应的地址
     */
    public void reverseGeocode(final LatLonPoint point){
        // Searches within 200 metres of the point and reads the point as AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 坐标转换
     */
    public static LatLng convertCoordinate(LatLng sourceToConver, CoordinateConverter.CoordType coordType){
        // A new converter is created on each call, so calls share no state.
        CoordinateConverter coordinateConverter = new CoordinateConverter();

        // CoordType.COORD为设置转换坐标类型
        coordinateConverter.from(coordType);

        // sourceToConver为需要转换的经纬度坐标点
        coordinateConverter.coord(sourceToConver);

        // 执行转换操作
        return coordinateConverter.convert();
    }

    /**
     * 高德坐标转百度坐标
     * @param gg_lat  纬度
     * @param gg_lon  经度
     */
    public static LatLng transformLatLng(double gg_lat, double gg_lon) {
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = gg_lon;
        double y = gg_lat;
        // Treats the point in polar form: the radius z and the angle theta are each adjusted by a
        // small sine or cosine term, then turned back into x and y with fixed offsets added.
        // LatLng takes latitude first, so the y result becomes the first argument.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);

        double dtLon = (z * Math.cos(theta) + 0.0065);
        double dtLat = (z * Math.sin(theta) + 0.006);

        //保留小数点后六位
        return new LatLng(roundSixDecimals(dtLat), roundSixDecimals(dtLon));
    }

    /**
     * 保留6位小数
     */
    public static double roundSixDecimals(double d) {
        // Locale.US forces a dot as the decimal separator so that Double.valueOf can parse the
        // text. Example: 116.4039876 formats to 116.403988 and parses back to that value.
        return Double.valueOf(String.format(Locale.US, "%.6f", d));
    }
}
