/*
 * Holds one order entry read from JSON, with parseList mapping an array to a list of entries in
 * the same order.
 */
package com.zenvolix.financing.client.bean.current;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentOrder {
    public static String dateFormat = "yyyy-MM-dd";

    double hold;
    int type;
    double amount;
    String date;
    String status;
    int saleType;

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHold(double hold) {
        this.hold = hold;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void fromJson(JSONObject json) {
        if (json == null) return;

        // A missing "amount" or "hold" becomes NaN, and a missing "type" becomes 0.
        setAmount(json.optDouble("amount"));
        setHold(json.optDouble("hold"));
        setType(json.optInt("type"));
        setDate(json.optString("date"));
        // Absent keys give status "0" and saleType -1, so -1 means the sale type was not sent.
        setStatus(json.optString("status", "0"));
        setSaleType(json.optInt("saleType", -1));
    }

    /**
     * Null or empty input gives an empty list. A non-object entry is added with untouched fields,
     * so its status is null and its saleType is 0, not the "0" and -1 that fromJson supplies for
     * missing keys.
     */
    public static List<CurrentOrder> parseList(JSONArray array) {
        List<CurrentOrder> list = new ArrayList<>();
        if (array == null || array.length() <= 0) return list;
        CurrentOrder order;
        for (int i = 0; i < array.length(); i++) {
            order = new CurrentOrder();
            order.fromJson(array.optJSONObject(i));
            list.add(order);
        }

        return list;
    }
}
