/*
 * Turns JSON object text into a map of its top-level keys. Nested objects and arrays stay as
 * JSONObject and JSONArray values, and JSON null stays JSONObject.NULL.
 */
package com.telsaria.jtrw.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {
    /**
     * @return the object's top-level entries, or null when json is not a JSON object
     */
    public static Map<String, Object> getMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Arrays, plain values and malformed text make the constructor throw, which leads to
            // null.
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
