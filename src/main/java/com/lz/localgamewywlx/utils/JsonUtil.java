/*
 * Null-tolerant readers for fields of a JSONObject. Each returns the given default, or for arrays
 * an empty array, so callers never get null.
 */
package com.lz.localgamewywlx.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a field of a server answer, or the default when it is missing or of another type.
 */
public class JsonUtil {

    public static int getIntInJson(JSONObject json, String key, int def) {

        // optInt also converts numeric strings and doubles, so "7" and 7.9 both give 7.
        return json == null ? def : json.optInt(key, def);
    }

    public static String getStringInJson(JSONObject json, String key, String def) {

        // The isNull check is needed because optString turns a JSON null into the text "null"
        // instead of using the default.
        return json == null || json.isNull(key) ? def : json.optString(key, def);
    }

    public static JSONArray getJSONArrayInJson(JSONObject json, String key) {

        JSONArray array = json == null ? null : json.optJSONArray(key);

        // A fresh empty array means callers can loop over the result without a null check.
        return array == null ? new JSONArray() : array;
    }
}
