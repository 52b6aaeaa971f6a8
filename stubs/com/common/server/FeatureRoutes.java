package com.common.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in server's paths for the game features.
 * <p>
 * Cloud archive: POST /FenriRexServ/device/{getData, reportData, delData, batchGetData}, the
 * request JSON in ENCODE_DATA as the engine bridge encodes it, the answer AES-encrypted like the
 * other servers'. Archives are kept in the store as "archive.KEY" (the content as the game gave
 * it). reportData takes the content from the request's blank key (URL-encoded). An archive is
 * fetched from the CDN at GET /fenrirex/KEY (its content URL-encoded). A key with no archive:
 * getData answers "-10" (no data), delData refuses it ("1004").
 * <p>
 * Announcement: GET /announcement/getInfo answers the store's "announcement" (the announcement's
 * JSON) or "-10" when there is none.
 */
final class FeatureRoutes {
    private static final String ARCHIVE = "archive.";

    private FeatureRoutes() {
    }

    static void install(GameServer game) {
        game.route("/FenriRexServ/device/getData", call -> {
            String key = request(call).get("dataKey").getAsString();
            if (!game.store.containsKey(ARCHIVE + key)) {
                return answer("-10", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("downloadUrl", cdn(game, key));
            return answer("0000", data);
        });
        game.route("/FenriRexServ/device/reportData", call -> {
            JsonObject request = request(call);
            if (!request.has("dataKey") || !request.has("")) {
                return answer("1001", null);
            }
            game.store.put(ARCHIVE + request.get("dataKey").getAsString(),
                    URLDecoder.decode(request.get("").getAsString(), StandardCharsets.UTF_8));
            return answer("0000", null);
        });
        game.route("/FenriRexServ/device/delData", call -> {
            JsonElement keys = request(call).get("dataKeys");
            if (keys == null || game.store.remove(ARCHIVE + keys.getAsString()) == null) {
                return answer("1004", null);
            }
            return answer("0000", null);
        });
        game.route("/FenriRexServ/device/batchGetData", call -> {
            JsonObject data = new JsonObject();
            for (JsonElement key : request(call).getAsJsonArray("dataKeys")) {
                if (game.store.containsKey(ARCHIVE + key.getAsString())) {
                    data.addProperty(key.getAsString(), cdn(game, key.getAsString()));
                }
            }
            return answer("0000", data);
        });
        game.route("/announcement/getInfo", call -> {
            String announcement = game.store.get("announcement");
            JsonObject answer = new JsonObject();
            if (announcement == null) {
                answer.addProperty("code", "-10");
                answer.addProperty("msg", "no announcement");
            } else {
                JsonObject data = new JsonObject();
                data.add("announcementInfoDTO", JsonParser.parseString(announcement));
                answer.addProperty("code", "0000");
                answer.add("data", data);
            }
            return answer.toString();
        });
    }

    private static JsonObject request(GameServer.Call call) {
        return JsonParser.parseString(GameServer.decodeEngineData(call.param("ENCODE_DATA"))).getAsJsonObject();
    }

    /** The CDN path of an archive, served from the store for as long as it is there. */
    private static String cdn(GameServer game, String key) {
        String path = "fenrirex/" + key;
        game.route("/" + path, call -> {
            String content = game.store.get(ARCHIVE + key);
            if (content == null) {
                throw new IllegalStateException("no archive " + key);
            }
            return URLEncoder.encode(content, StandardCharsets.UTF_8);
        });
        return path;
    }

    private static String answer(String code, JsonObject data) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        if (data != null) {
            answer.add("data", data);
        }
        return GameServer.encrypt(answer.toString(), "", GameServer.IV);
    }
}
