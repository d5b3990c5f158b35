/*
 * Holds one user's investment-record permissions as 0/1 ints. They are filled from a JSON object
 * of booleans and turned into ContentValues for the authority table, whose column names are the
 * KEY_ constants. user_id and manager_id are set only through their setters; the JSON path writes
 * just the four permission flags.
 */
package com.zenvolix.financing.client.bean.user;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONObject;

public class Authority implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "authority";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_MANAGER_ID = "manager_id";
    public static final String KEY_AUTHOR_LOOKUP = "author_lookup";
    public static final String KEY_AUTHOR_LOOKUPALL = "author_lookup_all";
    public static final String KEY_AUTHOR_MODIFY = "author_modify";
    public static final String KEY_AUTHOR_ADD = "author_add";
    public static final String KEY_BINARY = "author_binary";

    private int user_id;
    private int manager_id;
    private int author_lookup;
    private int author_lookup_all;
    private int author_modify;
    private int author_add;
    private int author_binary;

    //构造函数
    public Authority() {
        // author_binary begins at 0, and nothing in this class except setAuthor_binary changes it.
        this.author_binary = 0;
    }

    //DB保存
    public ContentValues saveContentValues(Authority auth) {
        // Reads every value from auth, not from this, so one instance can build the row for
        // another; all seven columns are always written.
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, auth.getUser_id());
        values.put(KEY_MANAGER_ID, auth.getManager_id());
        values.put(KEY_AUTHOR_LOOKUP, auth.getAuthor_lookup());
        values.put(KEY_AUTHOR_LOOKUPALL, auth.getAuthor_lookup_all());
        values.put(KEY_AUTHOR_MODIFY, auth.getAuthor_modify());
        values.put(KEY_AUTHOR_ADD, auth.getAuthor_add());
        values.put(KEY_BINARY, auth.getAuthor_binary());

        return values;
    }

    //根据Json设置属性
    public void InitValueByJson(JSONObject json) {
        // A null json changes nothing. optBoolean yields false for a missing key, so an absent
        // permission becomes 0. For example, {"viewInvestRecords":true} gives author_lookup 1 and
        // the other three flags 0.
        if (json != null) {
            boolean view_records = json.optBoolean("viewInvestRecords");
            boolean all_banks = json.optBoolean("viewRecordsForAllBanks");
            boolean add_invest = json.optBoolean("addInvestRecords");
            boolean edit_invest = json.optBoolean("editInvestRecords");

            // Each flag is stored as 1 for true and 0 for false; addInvestRecords feeds author_add
            // and editInvestRecords feeds author_modify.
            this.setAuthor_lookup(view_records?1:0);
            this.setAuthor_lookup_all(all_banks?1:0);

            this.setAuthor_add(add_invest?1:0);
            this.setAuthor_modify(edit_invest?1:0);
        }
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getManager_id() {
        return manager_id;
    }

    public void setManager_id(int manager_id) {
        this.manager_id = manager_id;
    }

    public int getAuthor_lookup() {
        return author_lookup;
    }

    public void setAuthor_lookup(int author_lookup) {
        this.author_lookup = author_lookup;
    }

    public int getAuthor_lookup_all() {
        return author_lookup_all;
    }

    public void setAuthor_lookup_all(int author_lookup_all) {
        this.author_lookup_all = author_lookup_all;
    }

    public int getAuthor_modify() {
        return author_modify;
    }

    public void setAuthor_modify(int author_modify) {
        this.author_modify = author_modify;
    }

    public int getAuthor_add() {
        return author_add;
    }

    public void setAuthor_add(int author_add) {
        this.author_add = author_add;
    }

    public int getAuthor_binary() {
        return author_binary;
    }

    public void setAuthor_binary(int author_binary) {
        this.author_binary = author_binary;
    }
}
