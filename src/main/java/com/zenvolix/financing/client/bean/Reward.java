/*
 * Represents one reward (id, title, type, amount, time, status, rule lines) parsed from JSON, plus
 * an attached TaxiOrder for type 0. fromJsonArray builds one Reward per array slot.
 */
package com.zenvolix.financing.client.bean;

import com.zenvolix.financing.client.bean.Taxi.TaxiOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reward {
    private int id;
    private String title;
    private int type;
    private double amount;
    private String time;
    private int status;
    /**
     * Starts empty and is returned directly by getRule, so callers share this same list.
     */
    private List<String> rule = new ArrayList<>();
    private TaxiOrder content;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getRule() {
        return rule;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TaxiOrder getContent() {
        return content;
    }

    /**
     * json must be non-null. The amount uses optDouble without a fallback, so a missing value
     * becomes NaN, not 0. The rule list is cleared and refilled only when "rule" is a non-empty
     * array; otherwise earlier entries stay. type is set before the content check, so only a
     * reward whose type is 0 (also the result when the key is missing) and which has a "content"
     * key gets a TaxiOrder.
     */
    public void initFromJson(JSONObject json) {
        setId(json.optInt("id"));
        setTitle(json.optString("title"));
        setType(json.optInt("type"));
        setAmount(json.optDouble("amount"));
        setTime(json.optString("time"));
        JSONArray jsonRules = json.optJSONArray("rule");
        if (jsonRules != null && jsonRules.length() > 0) {
            rule.clear();
            for (int i = 0; i < jsonRules.length(); i++) {
                rule.add(jsonRules.optString(i));
            }
        }
        setStatus(json.optInt("status"));

        if (type == 0 && json.has("content")) {
            content = new TaxiOrder();
            content.InitByJson(json.optJSONObject("content"));
        }
    }

    /**
     * Returns an empty list, never null, for a null or empty array; otherwise it returns one
     * Reward per slot, in array order.
     */
    public static List<Reward> fromJsonArray(JSONArray jsonArray) {
        List<Reward> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Reward reward = new Reward();
                reward.initFromJson(jsonArray.optJSONObject(i));
                list.add(reward);
            }
        }
        return list;
    }
}
