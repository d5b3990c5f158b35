/*
 * Holds one financing record (id, type, status, amount, info and date) filled from a JSON object,
 * and parseList turns a JSON array into a list by calling fromJson on a fresh instance for each
 * element.
 */
package com.zenvolix.financing.client.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinancingRecord {

    private int id;
    private int type;               // 类型
    private int status;             // 状态
    private double amount;          // 金额
    private String  info;           // 信息
    private String date;            // 日期


    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Copies each field from the JSON object. A missing or non-numeric number becomes 0 and a
     * missing string becomes an empty string. A null object leaves every field untouched.
     */
    public void fromJson(JSONObject object) {
        if (object != null) {
            setId(object.optInt("id", 0));
            setType(object.optInt("type", 0));
            setStatus(object.optInt("status", 0));
            setAmount(object.optDouble("amount", 0));
            setInfo(object.optString("info"));
            setDate(object.optString("date"));
        }
    }

    /**
     * Returns a new list, which is empty for a null or empty array. Otherwise it holds one record
     * per array position, and an element that is not an object yields a record with default field
     * values.
     */
    public static List<FinancingRecord> parseList(JSONArray array){
        List<FinancingRecord> list = new ArrayList<>();
        if(array != null && array.length() > 0){
            for(int i = 0; i < array.length(); i++){
                FinancingRecord bean = new FinancingRecord();
                bean.fromJson(array.optJSONObject(i));
                list.add(bean);
            }
        }
        return list;
    }
}
