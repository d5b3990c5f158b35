package com.zenvolix.financing.client.bean;

import com.zenvolix.financing.client.bean.current.CurrentDatil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The cash-fund block of a bank's sales page: its heading texts, the first funds and the total the
 * server holds.
 */
public class CurrentSection {
    private String name;
    private String description;
    private String tips;
    private int totalCount;
    /**
     * Created here so getProducts never returns null, even before any products are added.
     */
    private List<CurrentDatil> products = new ArrayList<>();

    /**
     * Returns null for a null object, so a missing section stays absent.
     */
    public static CurrentSection fromJson(JSONObject json) {
        if (json == null) return null;
        CurrentSection section = new CurrentSection();
        // Missing heading texts become empty strings.
        section.name = json.optString("name", "");
        section.description = json.optString("description", "");
        section.tips = json.optString("tips", "");
        // The total is read from "productCount", not counted from the list, so it can be larger
        // than the products sent.
        section.totalCount = json.optInt("productCount", 0);
        section.products.addAll(CurrentDatil.parseList(json.optJSONArray("products")));
        return section;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTips() {
        return tips;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<CurrentDatil> getProducts() {
        return products;
    }
}
