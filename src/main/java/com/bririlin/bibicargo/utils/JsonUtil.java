package com.bririlin.bibicargo.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Turns the server's JSON objects into the models, whose field names are the server's keys.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(JSONObject json, Class<T> clazz) {
        return GSON.fromJson(json.toString(), clazz);
    }
}
