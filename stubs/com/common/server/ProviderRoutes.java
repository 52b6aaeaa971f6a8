package com.common.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's paths for the optional providers (part of the {@link GameServer}
 * stand-in), kept in its store:
 * <ul>
 * <li>OSS upload {@code POST /upload} (bucket, dir, name, data in Base64): "upload.BUCKET/DIR/NAME"
 * holds the data.</li>
 * <li>Given gifts {@code POST /givengift/query} and {@code /givengift/report} (deviceId, orderNo):
 * "gift.DEVICE.ORDER" holds a gift's JSON (prodId, quantity); the query lists the device's gifts not
 * yet reported, a report marks one "giftSent.ORDER".</li>
 * <li>Rank lists {@code POST /rank/add|list|query|userList}: "rank.RANK.LEVEL.GAME.USER" holds a
 * player's best entry (userId, nickName, ext1, score); lists are by score, pages of "size" from page
 * 1; a player is found by the query's deviceId as userId (a list's type and ext pick nothing here:
 * one board per rank, level and game). A submit without a user is refused.</li>
 * </ul>
 * Answers are {@code {"code":"0000","data":...}}.
 */
final class ProviderRoutes {
    private ProviderRoutes() {
    }

    static void install(GameServer game) {
        Map<String, String> store = game.store;
        game.route("/upload", call -> {
            store.put("upload." + call.param("bucket") + "/" + call.param("dir") + "/" + call.param("name"), call.param("data"));
            return ok(new JsonObject());
        });
        game.route("/givengift/query", call -> {
            String prefix = "gift." + call.param("deviceId") + ".";
            JsonArray gifts = new JsonArray();
            store.entrySet().stream().filter(e -> e.getKey().startsWith(prefix)).sorted(Map.Entry.comparingByKey()).forEach(e -> {
                String orderNo = e.getKey().substring(prefix.length());
                if (!store.containsKey("giftSent." + orderNo)) {
                    JsonObject gift = JsonParser.parseString(e.getValue()).getAsJsonObject();
                    gift.addProperty("orderNo", orderNo);
                    gifts.add(gift);
                }
            });
            return ok(gifts);
        });
        game.route("/givengift/report", call -> {
            store.put("giftSent." + call.param("orderNo"), call.param("deviceId"));
            return ok(new JsonObject());
        });
        game.route("/rank/add", call -> {
            if (call.param("userId") == null || call.param("userId").isEmpty()) {
                return "{\"code\":\"1001\",\"msg\":\"no user\"}";
            }
            String key = board(call) + call.param("userId");
            int score = Integer.parseInt(call.param("score"));
            String old = store.get(key);
            if (old == null || JsonParser.parseString(old).getAsJsonObject().get("score").getAsInt() < score) {
                JsonObject entry = new JsonObject();
                entry.addProperty("userId", call.param("userId"));
                entry.addProperty("nickName", call.param("nickName"));
                entry.addProperty("ext1", call.param("ext1"));
                entry.addProperty("score", score);
                store.put(key, entry.toString());
            }
            JsonObject data = new JsonObject();
            data.addProperty("rank", position(ranked(store, board(call)), call.param("userId")));
            return ok(data);
        });
        game.route("/rank/list", call -> ok(page(ranked(store, board(call)), call)));
        game.route("/rank/query", call -> {
            List<JsonObject> entries = ranked(store, "rank." + call.param("rankId") + ".");
            JsonObject data = new JsonObject();
            data.addProperty("rankId", call.param("rankId"));
            data.addProperty("count", entries.size());
            data.addProperty("rank", position(entries, call.param("deviceId")));
            return ok(data);
        });
        game.route("/rank/userList", call -> {
            List<JsonObject> entries = ranked(store, board(call));
            JsonObject data = new JsonObject();
            data.add("list", page(entries, call));
            int rank = position(entries, call.param("deviceId"));
            data.add("self", rank > 0 ? entries.get(rank - 1) : null);
            return ok(data);
        });
    }

    private static String board(GameServer.Call call) {
        return "rank." + call.param("rankId") + "." + call.param("levelId") + "." + call.param("gameId") + ".";
    }

    /** The board's entries, best first, each with its rank. */
    private static List<JsonObject> ranked(Map<String, String> store, String prefix) {
        List<JsonObject> entries = new ArrayList<>();
        store.forEach((key, value) -> {
            if (key.startsWith(prefix)) {
                entries.add(JsonParser.parseString(value).getAsJsonObject());
            }
        });
        entries.sort(Comparator.comparingInt((JsonObject e) -> -e.get("score").getAsInt()).thenComparing(e -> e.get("userId").getAsString()));
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).addProperty("rank", i + 1);
        }
        return entries;
    }

    /** The user's rank, or -1 when not on the board. */
    private static int position(List<JsonObject> entries, String userId) {
        for (JsonObject entry : entries) {
            if (entry.get("userId").getAsString().equals(userId)) {
                return entry.get("rank").getAsInt();
            }
        }
        return -1;
    }

    private static JsonArray page(List<JsonObject> entries, GameServer.Call call) {
        int size = Integer.parseInt(call.param("size"));
        int from = (Integer.parseInt(call.param("page")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, entries.size()); i++) {
            page.add(entries.get(i));
        }
        return page;
    }

    private static String ok(com.google.gson.JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        answer.add("data", data);
        return answer.toString();
    }
}
