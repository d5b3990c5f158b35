/*
 * Parses a response string into a list of id and name pairs found under its specialSubjects array.
 */
package com.zenvolix.financing.client.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialSubject {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only a positive integer id is accepted, and it is stored as text, so an id of 12 becomes
     * "12". For a missing, zero or negative id, both fields stay null.
     */
    public void fromJson(JSONObject object) {
        if (object.optInt("id") > 0) {
            setId(object.optInt("id") + "");
            setName(object.optString("name"));
        }
    }

    public static List<SpecialSubject> parseList(String result) {
        List<SpecialSubject> list = new ArrayList<>();
        // If the string is not valid JSON, the exception is printed and the empty list is
        // returned. Every array element adds one bean, even one whose id was rejected.
        try {
            JSONObject object = new JSONObject(result);
            JSONArray array = object.optJSONArray("specialSubjects");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    SpecialSubject bean = new SpecialSubject();
                    bean.fromJson(array.optJSONObject(i));
                    list.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
