package com.lorretec.easymi.was.plugin;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a plugin call answers the page with: named string values. */
public class PluginResult {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /** The values as a JSON object, as the page's callback gets them. */
    public String toJSON() {
        return new JSONObject(params).toString();
    }
}
