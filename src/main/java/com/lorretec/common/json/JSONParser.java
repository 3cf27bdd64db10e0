package com.lorretec.common.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON to plain Java values: an object becomes a HashMap, an array an Object[], an integral
 * number an Integer (a Long beyond the int range), true/false a Boolean, null null.
 */
public class JSONParser {

    /** Parses a JSON object (an empty or non-object text throws). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(String json) throws JSONException {
        Object value = parse2(json);
        if (!(value instanceof Map)) {
            throw new JSONException("not a JSON object");
        }
        return (Map<String, Object>) value;
    }

    /** Parses any JSON value: a Map, an Object[], an Integer, a String and so on. */
    public static Object parse2(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("no JSON");
        }
        return toJava(new JSONTokener(json).nextValue());
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Object[] items = new Object[array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = toJava(array.get(i));
            }
            return items;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Long && (Long) value >= Integer.MIN_VALUE && (Long) value <= Integer.MAX_VALUE) {
            return ((Long) value).intValue();
        }
        return value;
    }

    /**
     * A Map as a JSON object, an array (Object[], HashMap[] ...) as a JSON array, nested values
     * likewise; slashes are written plain ("/", not the escaped form org.json writes).
     */
    public static String toJSONString(Object value) {
        return toJSONStringWithoutFitJson(value).replace("\\/", "/");
    }

    /** As toJSONString, but as org.json writes it (slashes escaped). */
    public static String toJSONStringWithoutFitJson(Object value) {
        Object json = JSONObject.wrap(value);
        return json == null ? "null" : json.toString();
    }
}
