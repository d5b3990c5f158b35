package com.zenvolix.financing.client.bean;

import com.zenvolix.financing.bean.product.FinancesProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One titled block of products on a bank's sales page: its heading texts, the category the "more"
 * row opens, the first products and the total the server holds.
 */
public class ProductSection {
    private String name;
    private String description;
    private String tips;
    private int category;
    private int totalCount;
    /**
     * Created here so getProducts never returns null.
     */
    private List<FinancesProduct> products = new ArrayList<>();

    /**
     * Returns null for a null object, so a missing section stays absent.
     */
    public static ProductSection fromJson(JSONObject json) {
        if (json == null) return null;
        ProductSection section = new ProductSection();
        section.name = json.optString("name", "");
        section.description = json.optString("description", "");
        section.tips = json.optString("tips", "");
        // A missing category reads as 0.
        section.category = json.optInt("category", 0);
        // The total is read from "productCount", not counted from the list, so it can exceed the
        // products sent.
        section.totalCount = json.optInt("productCount", 0);
        section.products.addAll(FinancesProduct.getProductLists(json.optJSONArray("products")));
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

    public int getCategory() {
        return category;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the same field as getTotalCount; both read "productCount".
     */
    public int getTotal() {
        return totalCount;
    }

    public List<FinancesProduct> getProducts() {
        return products;
    }
}
