/*
 * Holds a type code and a name, filled from JSON with 0 and empty-string fallbacks.
 */
package com.zenvolix.financing.client.bean;

import org.json.JSONObject;

public class TypeOption {
    public int type;
    public String name;

    public void initFromJson(JSONObject json) {
        type = json.optInt("type");
        name = json.optString("name");
    }
}
