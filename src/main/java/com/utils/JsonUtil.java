package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /** Builds an object from key, value pairs: GetJsonData("a", "1", "b", "2") gives {"a":"1","b":"2"}. */
    public static JSONObject GetJsonData(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** "" for a null object or an absent key. */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    /** 0 for a null object or an absent key. */
    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }
}
