/*
 * Models a banner entry parsed from JSON (id, image, title, timestamp, link and a validity flag),
 * each exposed through plain accessors.
 */
package com.zenvolix.financing.client.bean;

import org.json.JSONObject;

public class Banner2 {
    private int id;
    private String image;
    private String title;
    private long timestamp;
    private String url;
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Fills every field through opt getters, so absent keys become 0, an empty string or false; a
     * banner sent without a "valid" key therefore reads as not valid. json must be non-null.
     */
    public void initFromJson(JSONObject json) {
        setId(json.optInt("id"));
        setImage(json.optString("image"));
        setTitle(json.optString("title"));
        setTimestamp(json.optLong("timestamp"));
        setUrl(json.optString("url"));
        setValid(json.optBoolean("valid"));
    }
}
