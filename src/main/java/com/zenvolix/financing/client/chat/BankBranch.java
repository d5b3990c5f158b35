/*
 * Holds one bank branch as plain string fields and fills them from a JSON object. Callers create
 * an instance, call fromJson, then read the values through the getters. Nothing is validated or
 * converted, so the coordinates stay as text.
 */
package com.zenvolix.financing.client.chat;

import org.json.JSONObject;

public class BankBranch {
    private String branchId;
    private String bankId;
    private String branchName;
    private String bankName;
    private String iconUrl;
    private String address;
    private String gpsLatitude;
    private String gpsLongitude;
    private String imageUrl;

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGpsLatitude() {
        return gpsLatitude;
    }

    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public String getGpsLongitude() {
        return gpsLongitude;
    }

    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Copies each field from its JSON key with optString, so a missing key gives an empty string
     * instead of null or an exception. A null object leaves every field as it was. The keys do not
     * all match the field names: the branch id reads "id", the name reads "name", the icon reads
     * "icon", and the image reads "imageURL" with that exact casing.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            setBranchId(json.optString("id"));
            setBankId(json.optString("bankId"));
            setBranchName(json.optString("name"));
            setBankName(json.optString("bankName"));
            setIconUrl(json.optString("icon"));
            setAddress(json.optString("address"));
            setGpsLatitude(json.optString("gpsLatitude"));
            setGpsLongitude(json.optString("gpsLongitude"));
            setImageUrl(json.optString("imageURL"));
        }

    }

}
