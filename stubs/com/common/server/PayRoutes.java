package com.common.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Stand-in for the pay server's paths (part of {@link GameServer}): the V3 API under
 * /PayServer/v3/, the legacy API under /PayServer/publish/*.do and the subscription status query.
 * Orders are kept in the store as "order.NO" (JSON: orderNo, productId, productName, price,
 * extraData, status: created, paid, failed, fixed or refunded); "subs.PRODUCT" holds a
 * subscription's "status,expiresDate". Answers are AES like the server's.
 */
final class PayRoutes {
    /** The key DBTNetUtil decrypts the subscription answer with (the literal its code names). */
    private static final String SUBS_KEY = "REPLACE_WITH_KEY";

    private PayRoutes() {
    }

    static void install(GameServer game) {
        for (String name : new String[]{"createOrder", "verifyOrder", "queryPendingOrders", "queryFixOrder",
                "queryRefundProducts", "queryOrderStatus"}) {
            GameServer.Handler handler = call -> GameServer.encrypt(answer(game, name, payload(call)).toString(), "", GameServer.IV);
            game.route("/PayServer/v3/" + name, handler);
            game.route("/PayServer/publish/" + name + ".do", handler);
        }
        game.route("/PayServer/publish/querySubStatus.do", call -> GameServer.encrypt(subsStatus(game, payload(call)).toString(), SUBS_KEY, GameServer.IV));
    }

    /** The request's fields: ENCODE_DATA holds JSON or key=value text. */
    private static JsonObject payload(GameServer.Call call) {
        String text = GameServer.decodeEngineData(call.param("ENCODE_DATA"));
        if (text.startsWith("{")) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject fields = new JsonObject();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            fields.addProperty(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return fields;
    }

    private static String field(JsonObject request, String name) {
        return request.has(name) ? request.get(name).getAsString() : "";
    }

    private static JsonObject answer(GameServer game, String name, JsonObject request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        switch (name) {
            case "createOrder": {
                String no = "P" + (game.store.keySet().stream().filter(k -> k.startsWith("order.")).count() + 1000);
                JsonObject order = new JsonObject();
                order.addProperty("orderNo", no);
                for (String key : new String[]{"productId", "productName", "price", "extraData"}) {
                    order.addProperty(key, field(request, key));
                }
                order.addProperty("status", "created");
                game.store.put("order." + no, order.toString());
                answer.addProperty("orderNo", no);
                answer.addProperty("status", "created");
                return answer;
            }
            case "verifyOrder":
            case "queryOrderStatus": {
                String no = field(request, name.equals("verifyOrder") ? "partnerOrderNo" : "orderNo");
                String stored = game.store.get("order." + no);
                if (stored == null) {
                    answer.addProperty("code", "2001");
                    answer.addProperty("msg", "no order " + no);
                    return answer;
                }
                JsonObject order = JsonParser.parseString(stored).getAsJsonObject();
                if (name.equals("verifyOrder")) {
                    order.addProperty("status", "1".equals(field(request, "status")) ? "paid" : "failed");
                    order.addProperty("platformOrderNo", field(request, "platformOrderNo"));
                    game.store.put("order." + no, order.toString());
                    answer.addProperty("orderNo", no);
                }
                answer.addProperty(name.equals("verifyOrder") ? "status" : "msg", order.get("status").getAsString());
                return answer;
            }
            default: {
                JsonArray data = new JsonArray();
                for (Map.Entry<String, String> e : new java.util.TreeMap<>(game.store).entrySet()) {
                    if (!e.getKey().startsWith("order.")) {
                        continue;
                    }
                    JsonObject order = JsonParser.parseString(e.getValue()).getAsJsonObject();
                    String status = order.get("status").getAsString();
                    if (name.equals("queryPendingOrders") ? status.equals("paid") || status.equals("failed")
                            : status.equals(name.equals("queryFixOrder") ? "fixed" : "refunded")) {
                        data.add(order);
                    }
                }
                answer.add("data", data);
                return answer;
            }
        }
    }

    private static JsonObject subsStatus(GameServer game, JsonObject request) {
        JsonArray data = new JsonArray();
        for (var item : request.getAsJsonArray("spList")) {
            String productId = item.getAsJsonObject().get("productId").getAsString();
            String[] stored = game.store.getOrDefault("subs." + productId, "0,").split(",", 2);
            JsonObject status = new JsonObject();
            status.addProperty("productId", productId);
            status.addProperty("status", Integer.parseInt(stored[0]));
            status.addProperty("expiresDate", stored[1]);
            data.add(status);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.add("data", data);
        return answer;
    }
}
