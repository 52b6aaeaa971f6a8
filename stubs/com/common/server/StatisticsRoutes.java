package com.common.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Stand-in for the statistics servers, on {@link GameServer}: the event pipe's uploads and the
 * legacy batch report. Both carry ENCODE_DATA (AES with the SDK's blank key) and its sign.
 * <ul>
 * <li>{@code POST /EventServ/upload.do}: {pkg, properties{}, events[{event, time, params}]}. Each
 * event's params are kept as JSON under "event.NAME" (the last one) and counted under
 * "eventCount.NAME"; each user property under "property.KEY". Answer {"code":"0000"}.</li>
 * <li>{@code POST /EventStatSeqRTServ/report.do} (statVer 3.1): the request bean with data[{event,
 * label, ...}]; each row is counted under "legacy.EVENT.LABEL". Answer "0"; while the store holds
 * "legacy.refuse", its value (an error answer).</li>
 * </ul>
 */
final class StatisticsRoutes {
    private StatisticsRoutes() {
    }

    static void install(GameServer game) {
        game.route("/EventServ/upload.do", call -> {
            JsonObject data = read(call);
            if (data == null) {
                return "{\"code\":\"1001\"}";
            }
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("properties").entrySet()) {
                game.store.put("property." + e.getKey(), e.getValue().getAsString());
            }
            for (JsonElement item : data.getAsJsonArray("events")) {
                String name = item.getAsJsonObject().get("event").getAsString();
                game.store.put("event." + name, item.getAsJsonObject().get("params").toString());
                count(game, "eventCount." + name);
            }
            return "{\"code\":\"0000\"}";
        });
        game.route("/EventStatSeqRTServ/report.do", call -> {
            JsonObject data = read(call);
            if (data == null || !"3.1".equals(call.param("statVer")) || game.store.containsKey("legacy.refuse")) {
                return game.store.getOrDefault("legacy.refuse", "-1");
            }
            for (JsonElement row : data.getAsJsonArray("data")) {
                JsonObject bean = row.getAsJsonObject();
                count(game, "legacy." + bean.get("event").getAsString() + "." + bean.get("label").getAsString());
            }
            return "0";
        });
    }

    /** The request's plain JSON, or null when its sign does not match. */
    private static JsonObject read(GameServer.Call call) throws Exception {
        String json = GameServer.decrypt(call.param("ENCODE_DATA"), "", GameServer.IV);
        return GameServer.md5(json).equals(call.param("sign")) ? JsonParser.parseString(json).getAsJsonObject() : null;
    }

    private static void count(GameServer game, String key) {
        game.store.merge(key, "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
    }
}
