/*
 * Recursive converters. toMap and toList walk JSONObjects and JSONArrays through fromJson, turning
 * nested containers into HashMap and ArrayList and JSONObject.NULL into null. toJson walks back,
 * turning Maps and Lists into JSONObject and JSONArray and null into JSONObject.NULL.
 */
package com.sydarix.appitise.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json values and plain Maps and Lists, recursively.
 */
public class JsonHelper {

    public static Map toMap(JSONObject json) throws JSONException {
        Map ret = new HashMap();
        for (Iterator it = json.keys(); it.hasNext();) {
            String key = (String) it.next();
            // Key order is not kept, because the result is a HashMap.
            ret.put(key, fromJson(json.get(key)));
        }
        return ret;
    }

    public static List toList(JSONArray json) throws JSONException {
        List ret = new ArrayList();
        for (int i = 0; i < json.length(); i++)
            ret.add(fromJson(json.get(i)));
        return ret;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof JSONArray)
            return toList((JSONArray) value);
        if (value == JSONObject.NULL)
            return null;
        return value;
    }

    public static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject ret = new JSONObject();
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Map keys become strings through String.valueOf, so an Integer key 1 becomes "1"
                // and a null key becomes "null".
                ret.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return ret;
        }
        if (value instanceof List) {
            JSONArray ret = new JSONArray();
            for (Object o : (List) value)
                ret.put(toJson(o));
            return ret;
        }
        if (value == null)
            return JSONObject.NULL;
        // Any other value, such as a String, Number or Boolean, passes through unchanged.
        return value;
    }
}
