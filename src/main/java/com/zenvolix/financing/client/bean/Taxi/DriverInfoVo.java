package com.zenvolix.financing.client.bean.Taxi;

import com.amap.api.maps2d.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The driver and car of a taxi order, as sent in the order's "driverInfoVo" object.
 */
public class DriverInfoVo implements Serializable {

    private String name;        //司机姓名
    private String phone;       //司机电话
    private String avatar;      //头像地址
    private String level;       //评分, e.g. "4.8"
    private String card;        //车牌号
    private String color;       //车身颜色
    private String carType;     //车型

    // LatLng is not serializable, so the driver's position is kept as two numbers.
    private boolean hasLocation;
    private double locationLat;
    private double locationLng;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLevel() {
        return level;
    }

    public String getCard() {
        return card;
    }

    public String getColor() {
        return color;
    }

    public String getCarType() {
        return carType;
    }

    /**
     * The driver's current position, or null when the order carries none.
     */
    public LatLng getLocation() {
        // Builds a new LatLng on each call from the two stored numbers.
        return hasLocation ? new LatLng(locationLat, locationLng) : null;
    }

    public void InitByJson(JSONObject object) {
        // A null object leaves every field at its default, and getLocation then returns null.
        if (object != null) {
            // Missing keys read as empty strings rather than null.
            name = object.optString("name");
            phone = object.optString("phone");
            avatar = object.optString("avatar");
            level = object.optString("level");
            card = object.optString("card");
            color = object.optString("color");
            carType = object.optString("carType");
            JSONObject item = object.optJSONObject("location");
            if (item != null) {
                // Set whenever a "location" object is present, even one without "lat" or "lng".
                // Such a location reads as 0.0.
                hasLocation = true;
                locationLat = item.optDouble("lat", 0.0);
                locationLng = item.optDouble("lng", 0.0);
            }
        }
    }
}
