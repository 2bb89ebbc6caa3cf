package com.litesuits.http.data;

import com.google.gson.Gson;

/**
 * Replacement for the LiteSuits JSON helper (not served here), handing on to Gson.
 */
public class Json {

    private static final Json INSTANCE = new Json();
    private final Gson gson = new Gson();

    public static Json get() {
        return INSTANCE;
    }

    public <T> T toObject(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
