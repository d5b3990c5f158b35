/*
 * String map whose put ignores null keys by returning null and stores null values as empty
 * strings.
 */
package com.zenvolix.financing.client.protocol;

import java.util.HashMap;

class TpHashMap<K, V> extends HashMap<String, String> {
    @Override
    public String put(String key, String value) {
        if (key == null) {
            return null;
        }
        if (value == null) {
            value = "";
        }
        return super.put(key, value);
    }
}
