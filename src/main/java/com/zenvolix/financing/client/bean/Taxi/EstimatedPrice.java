/*
 * Holds one price estimate for a car type, including its fee breakdown, and fills itself from JSON
 * in InitByJson. That method builds a DetailFeeVos for each entry of the details array and hands
 * the list to setDetailFeeVoses.
 */
package com.zenvolix.financing.client.bean.Taxi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EstimatedPrice implements Serializable{

    /**
     * These fields are public and are also reached through the getters and setters, so both paths
     * read and write the same values.
     */
    public int mCarType;
    public int mDistance;
    public int mDuration;
    public double mOriginPrice;
    public double mPrice;
    public String mName;
    public double mBonus;
    public String mBonusInfo;

    public EstimatedPrice() {

    }

    /**
     * Returns the internal list itself, so changes the caller makes show up in this estimate.
     */
    public List<DetailFeeVos> getDetailFeeVoses() {
        return detailFeeVoses;
    }

    /**
     * Copies the entries into the existing list instead of keeping the caller's list. The argument
     * must not be null, since addAll would throw.
     */
    public void setDetailFeeVoses(List<DetailFeeVos> detailFeeVoses) {
        this.detailFeeVoses.clear();
        this.detailFeeVoses.addAll(detailFeeVoses);
    }

    public double getmBonus() {
        return mBonus;
    }

    public void setmBonus(double mBonus) {
        this.mBonus = mBonus;
    }

    public int getCarType() {
        return mCarType;
    }

    public void setCarType(int carType) {
        mCarType = carType;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public double getOriginPrice() {
        return mOriginPrice;
    }

    public void setOriginPrice(double originPrice) {
        mOriginPrice = originPrice;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public String getBonusInfo() {
        return mBonusInfo;
    }

    public void setBonusInfo(String bonusInfo) {
        this.mBonusInfo = bonusInfo;
    }

    /**
     * Starts empty and is never reassigned, only cleared and refilled.
     */
    private java.util.List<DetailFeeVos> detailFeeVoses = new java.util.ArrayList<DetailFeeVos>();

    public void InitByJson(JSONObject object) {
        if (object != null) {
            // A missing car type defaults to 2, not 0 like the other numbers here.
            this.setCarType(object.optInt("carType", 2));
            this.setDuration(object.optInt("duration", 0));
            this.setDistance(object.optInt("distance", 0));
            this.setOriginPrice(object.optDouble("originPrice", 0));
            this.setPrice(object.optDouble("price", 0));
            this.setName(object.optString("name"));
            this.setmBonus(object.optDouble("bonus", 0));
            // Written only when the key exists; otherwise bonusInfo keeps its earlier value, which
            // is null on a fresh instance.
            if(object.has("bonusInfo")){
                this.setBonusInfo(object.optString("bonusInfo"));
            }
            // An absent or empty details array leaves the existing breakdown as it was.
            JSONArray array = object.optJSONArray("details");
            if (array != null && array.length() > 0) {
                List<DetailFeeVos> details = new ArrayList<DetailFeeVos>();
                for (int i = 0; i < array.length(); i++) {
                    DetailFeeVos detail = new DetailFeeVos();
                    detail.InitByJson(array.optJSONObject(i));
                    details.add(detail);
                }
                this.setDetailFeeVoses(details);
            }
        }

    }
}
