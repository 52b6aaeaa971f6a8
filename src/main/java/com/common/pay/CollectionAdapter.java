/*
 * A Gson deserializer that walks a JSON tree recursively, building LinkedHashMaps, ArrayLists,
 * Booleans, Strings and nulls.
 */
package com.common.pay;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON objects and arrays into maps and lists whose numbers keep the form they were written in
 * (Gson's own reading would turn 1 into 1.0).
 */
public class CollectionAdapter implements JsonDeserializer<Object> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return read(json);
    }

    private static Object read(JsonElement json) {
        if (json.isJsonObject()) {
            // LinkedHashMap keeps the keys in the order the JSON lists them.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                map.put(e.getKey(), read(e.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) json) {
                list.add(read(e));
            }
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive value = json.getAsJsonPrimitive();
        // Every number comes back as String, so 1 becomes "1" rather than the Double 1.0, and
        // callers must parse numbers themselves. A JSON string "true" stays a String; only real
        // booleans become Boolean.
        return value.isBoolean() ? (Object) value.getAsBoolean() : value.getAsString();
    }
}
