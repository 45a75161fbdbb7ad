/*
 * Thin wrappers over one shared Gson; fromJson takes a Type so generic targets such as lists can
 * be read.
 */
package com.seldeno.next.common.commonutils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 序列化（Gson）
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
