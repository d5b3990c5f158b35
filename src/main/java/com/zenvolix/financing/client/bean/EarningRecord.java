/*
 * Represents one earning entry (id, amount, source, time) and builds lists of them from a JSON
 * array. fromJsonArray creates one record per array slot and hands each slot to initFromJson.
 */
package com.zenvolix.financing.client.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarningRecord {
    private int id;
    private double amount;
    private String source;
    private String time;

    public void setId(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * A null object, which optJSONObject returns for a slot that is not an object, is skipped. The
     * record then keeps its Java defaults: id 0, amount 0.0 and null strings rather than empty
     * ones.
     */
    public void initFromJson(JSONObject json) {
        if (json != null) {
            setId(json.optInt("id", 0));
            setAmount(json.optDouble("amount", 0));
            setSource(json.optString("source", ""));
            setTime(json.optString("time", ""));
        }
    }

    /**
     * Never returns null: a null or empty array gives an empty list, and otherwise the list has
     * exactly one record per slot, in array order.
     */
    public static List<EarningRecord> fromJsonArray(JSONArray jsonArray){
        List<EarningRecord> earningRecords = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++) {
                EarningRecord record = new EarningRecord();
                record.initFromJson(jsonArray.optJSONObject(i));
                earningRecords.add(record);
            }
        }
        return earningRecords;
    }
}
