/*
 * Holds one article record (id, category, image, title, timestamp, link, type, view and like
 * counts, digest and tags) and fills it from a server JSON object. Fields change only through
 * initFromJson or the setters, and no value is validated.
 */
package com.zenvolix.financing.client.bean;

import org.json.JSONObject;

public class Article {
    private int articleId;
    private int category;
    private String image;
    private String title;
    private long timestamp;
    private String url;
    private int type;
    private int viewCount;
    private int likeCount;
    private String digest;
    private String tags;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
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

    public void setCategory(int category) {
        this.category = category;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    /**
     * Copies each key into its field with org.json's opt getters, so a missing or mistyped key
     * gives 0 for numbers and an empty string for text instead of throwing; for example {"id":7}
     * leaves title as "" and viewCount as 0. The category is read from the key "catagory", and
     * changing that string changes which server field is read. json must not be null, because
     * nothing guards the first call on it.
     */
    public void initFromJson(JSONObject json) {
        setArticleId(json.optInt("id"));
        setCategory(json.optInt("catagory"));
        setImage(json.optString("image"));
        setTitle(json.optString("title"));
        setTimestamp(json.optLong("timestamp"));
        setUrl(json.optString("url"));
        setType(json.optInt("type"));
        setViewCount(json.optInt("viewCount"));
        setLikeCount(json.optInt("likeCount"));
        setDigest(json.optString("digest"));
        setTags(json.optString("tags"));
    }
}
