package com.zenvolix.financing.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A city the app serves, as the server's city JSON and the local "city" table hold it.
 */
public class City implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String message;
    private String bank;
    private String sortKey;
    private String firstLetter;

    /**
     * A null json leaves every field as it was. A missing key gives 0 for id and an empty string
     * for the texts, because optInt and optString return those. sortKey and firstLetter are never
     * read from JSON.
     */
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        name = json.optString("name");
        message = json.optString("message");
        bank = json.optString("bank");
    }

    /**
     * All four columns must be in the cursor, since none is checked for presence.
     */
    public void readFromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("city_id"));
        name = cursor.getString(cursor.getColumnIndex("city_name"));
        message = cursor.getString(cursor.getColumnIndex("city_message"));
        bank = cursor.getString(cursor.getColumnIndex("city_bank"));
    }

    /**
     * Writes the same four columns that readFromCursor reads; sortKey and firstLetter are not
     * stored.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("city_id", id);
        values.put("city_name", name);
        values.put("city_message", message);
        values.put("city_bank", bank);
        return values;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
