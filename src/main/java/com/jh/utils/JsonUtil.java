/*
 * Holds one shared, configured Gson instance behind two static calls. Gson instances are
 * thread-safe, so this single one serves all callers.
 */
package com.jh.utils;

import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** JSON to and from objects (Gson); bitmap fields (drawn images) are not JSON and are left out. */
public final class JsonUtil {
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            // Matched by declared type, so a field typed Object that holds a bitmap is not
            // skipped.
            return field.getDeclaredClass() == Bitmap.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Skipped Bitmap fields keep their default value (null) in the parsed object.
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
