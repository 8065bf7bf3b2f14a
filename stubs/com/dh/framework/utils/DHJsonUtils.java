/*
 * Stand-in for the publisher SDK's JSON helper; hands on to Gson and org.json.
 */
package com.dh.framework.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DHJsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The JSON object, or null when the text is not one. */
    public static JSONObject fromJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
