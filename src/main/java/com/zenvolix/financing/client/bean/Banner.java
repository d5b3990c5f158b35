package com.zenvolix.financing.client.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One banner of the home carousel: its image, what a tap does (type 0 opens the url as a campaign
 * page, type 1 the coupon campaign) and the sharing texts of that page.
 */
public class Banner {
    private String image;
    private int type;
    private String url;
    private String logo;
    private String shareUrl;
    private String shareTitle;
    private String shareDescription;

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    /** A null array gives an empty list; entries that are not objects are skipped. */
    public static List<Banner> getBannerList(JSONArray array) {
        List<Banner> list = new ArrayList<Banner>();
        // The caller always gets a list back, never null, so it can iterate without a check.
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            Banner banner = new Banner();
            // Missing keys read as empty strings rather than null.
            banner.image = json.optString("image");
            // A missing or non-numeric type reads as 0, which opens the url as a campaign page.
            banner.type = json.optInt("type");
            banner.url = json.optString("url");
            banner.logo = json.optString("logo");
            banner.shareUrl = json.optString("shareUrl");
            banner.shareTitle = json.optString("shareTitle");
            banner.shareDescription = json.optString("shareDescription");
            // Banners keep the order of the array.
            list.add(banner);
        }
        return list;
    }
}
