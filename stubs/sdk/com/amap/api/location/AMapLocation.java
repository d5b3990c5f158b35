// Stand-in for the AMap location SDK: a location fix with AMap's extra fields.
package com.amap.api.location;

import android.location.Location;

/**
 * Always 0 here, unlike AMap, which reports locating failures.
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city;
    private String cityCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
