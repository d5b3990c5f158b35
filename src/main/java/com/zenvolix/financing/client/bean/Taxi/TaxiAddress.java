package com.zenvolix.financing.client.bean.Taxi;

import java.io.Serializable;

/**
 * A pickup or drop-off point for a taxi order: a place name, its street address, its coordinates
 * and its city. Passed between screens as the "TaxiAddress" / "EndTaxiAddress" extras.
 */
public class TaxiAddress implements Serializable {

    /**
     * Every field must stay serializable, because the address travels between screens as an Intent
     * extra.
     */
    private String name;        //地点名称
    private String address;     //详细地址
    /**
     * Until set, both coordinates are 0.0.
     */
    private double latitude;    //纬度
    private double longitude;   //经度
    private String cityCode;    //城市编码
    private String cityName;    //城市名

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
