/*
 * Holds which car classes a city offers, read from a JSON object whose flags arrive as integers.
 */
package com.zenvolix.financing.client.bean.Taxi;

import org.json.JSONObject;

public class CityTaxiInfo {

    // 城市名
    private String cityName;
    // 城市编码
    private String cityCode;
    // 是否有新能源车型
    private int newEnergy;
    // 快车
    private int taxi;
    // 舒适型
    private int comfortable;
    // 豪华型
    private int luxurious;
    // 商务型
    private int commercial;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * True only when the stored flag is exactly 1; 0, 2 or a negative value all read as false.
     */
    public boolean isNewEnergy() {
        return newEnergy == 1;
    }

    public void setNewEnergy(int newEnergy) {
        this.newEnergy = newEnergy;
    }

    public void setTaxi(int taxi) {
        this.taxi = taxi;
    }

    public void setComfortable(int comfortable) {
        this.comfortable = comfortable;
    }

    public void setLuxurious(int luxurious) {
        this.luxurious = luxurious;
    }

    public void setCommercial(int commercial) {
        this.commercial = commercial;
    }

    /**
     * A null object changes nothing. Otherwise every field is overwritten: a missing name or code
     * becomes an empty string and a missing flag becomes 0, so an absent newEnergy key makes
     * isNewEnergy false.
     */
    public void fromJson(JSONObject json) {
        if(json != null){
            setCityName(json.optString("cityName", ""));
            setCityCode(json.optString("cityCode", ""));
            setNewEnergy(json.optInt("newEnergy", 0));
            setTaxi(json.optInt("taxi", 0));
            setComfortable(json.optInt("comfortable", 0));
            setLuxurious(json.optInt("luxurious", 0));
            setCommercial(json.optInt("commercial", 0));
        }
    }
}
