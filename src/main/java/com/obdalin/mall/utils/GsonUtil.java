package com.obdalin.mall.utils;

import com.google.gson.Gson;

/**
 * Turns a server reply (JSON text) into a model object with Gson.
 */
public class GsonUtil {

    public static <T> T json2bean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
