package com.zenvolix.financing.bean.product;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One agreement document of a product: its title (name) and the document path (doc). Products
 * send and store them as a JSON array of {"name": ..., "doc": ...} objects.
 */
public class Protocols {
    private String name;
    private String doc;

    public String getName() {
        return name;
    }

    public String getDoc() {
        return doc;
    }

    /** Reads the array as it is; a null array gives an empty list. */
    public static List<Protocols> getProtocolsListUtf(JSONArray array) {
        List<Protocols> list = new ArrayList<Protocols>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (obj == null) continue;
            Protocols p = new Protocols();
            // A missing key gives an empty string, never null, so getProtocolsList can call
            // getBytes on every field.
            p.name = obj.optString("name");
            p.doc = obj.optString("doc");
            list.add(p);
        }
        return list;
    }

    /**
     * Like getProtocolsListUtf, but the texts are re-decoded from ISO-8859-1 bytes as UTF-8, the
     * way FundProduct.parseJson treats its other text fields.
     */
    public static List<Protocols> getProtocolsList(JSONArray array) {
        List<Protocols> list = getProtocolsListUtf(array);
        for (Protocols p : list) {
            try {
                p.name = new String(p.name.getBytes("iso-8859-1"), "utf-8");
                p.doc = new String(p.doc.getBytes("iso-8859-1"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /** The inverse of getProtocolsListUtf. */
    public static JSONArray getJsonArray(List<Protocols> list) {
        JSONArray array = new JSONArray();
        if (list == null) return array;
        for (Protocols p : list) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", p.name);
                obj.put("doc", p.doc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An object is added even if a put failed, keeping one entry per list item. A null
            // name or doc leaves its key out, and that key reads back as an empty string.
            array.put(obj);
        }
        return array;
    }
}
