package com.common.server;

import com.android.volley.VolleySingleton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the ad servers: the ad config (GET /get/config, the zones the store holds under
 * "ads.zones", a JSON array) and the bid server (POST /bid: a server-side bid request is answered
 * with the price the store holds under "bid.PLATID" and the creative (an ORTB adm) under
 * "bid.PLATID.adm", or no bid; its win, loss and billing notices come to /bid/win, /bid/loss and
 * /bid/bill).
 */
public final class AdRoutes {
    private AdRoutes() {
    }

    static void install(GameServer game) {
        game.route("/get/config", call -> {
            String zones = game.store.get("ads.zones");
            JsonObject answer = new JsonObject();
            if (zones == null) {
                answer.addProperty("status", "error");
                answer.addProperty("message", "no ad config");
                return answer.toString();
            }
            JsonObject data = new JsonObject();
            data.addProperty("google_ad_unit_id", call.param("adunit_id"));
            data.addProperty("ad_format", "zones");
            data.add("zones", JsonParser.parseString(zones));
            answer.addProperty("status", "success");
            answer.add("data", data);
            return answer.toString();
        });
        game.route("/bid", call -> {
            JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
            String platId = request.get("platId").getAsString();
            String price = game.store.get("bid." + platId);
            JsonObject answer = new JsonObject();
            answer.addProperty("price", price == null ? 0 : Double.parseDouble(price));
            answer.addProperty("payLoad", price == null ? "" : "payload-" + platId);
            String base = System.getProperty(VolleySingleton.SERVER_PROPERTY);
            answer.addProperty("nurl", base + "/bid/win?plat=" + platId + "&price=${AUCTION_PRICE}");
            answer.addProperty("lurl", base + "/bid/loss?plat=" + platId + "&price=${AUCTION_PRICE}");
            answer.addProperty("burl", base + "/bid/bill?plat=" + platId + "&price=${AUCTION_PRICE}");
            answer.addProperty("adm", game.store.getOrDefault("bid." + platId + ".adm", ""));
            return answer.toString();
        });
        game.route("/bid/win", call -> "");
        game.route("/bid/loss", call -> "");
        game.route("/bid/bill", call -> "");
    }
}
