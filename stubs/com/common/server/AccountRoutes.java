package com.common.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the account server's paths (/UserPropServ/...): login (visitor by device, SDK
 * token, third-party account by type and open id, bound to the visitor whose token comes with an
 * account not known yet), login with a user id and its union password,
 * logout, account deletion, and the user's data. Requests are the account client's form (the JSON
 * in ENCODE_DATA as the engine-bridge stand-in encodes it), answers AES as the client decrypts them.
 * Kept in the server's store: "token.T" = user id, "user.ID.visitor" / ".name" / ".unionPassword" /
 * ".cancelled", "visitor.DEVICE" and "account.TYPE.SUBTYPE.OPENID" = user id, "data.ID.KEY" = value.
 * A token the store doesn't know is answered with code -99.
 */
public final class AccountRoutes {

    private AccountRoutes() {
    }

    static void install(GameServer game) {
        AccountRoutes routes = new AccountRoutes();
        game.route("/UserPropServ/ctrlztn/login/version/v3", call -> routes.answer(game, call, routes::login));
        game.route("/UserPropServ/aggreLogin/unionPassword", call -> routes.answer(game, call, routes::unionLogin));
        game.route("/UserPropServ/ctrlztn/logout/version/v3", call -> routes.answer(game, call, routes::logout));
        game.route("/UserPropServ/ctrlztn/cancel/version/v3", call -> routes.answer(game, call, routes::cancel));
        game.route("/UserPropServ/userdata/reportUserData", call -> routes.answer(game, call, routes::report));
        game.route("/UserPropServ/userdata/getUserData", call -> routes.answer(game, call, routes::get));
    }

    private interface Action {
        JsonObject run(Map<String, String> store, JsonObject request);
    }

    private String answer(GameServer game, GameServer.Call call, Action action) throws Exception {
        JsonObject request = JsonParser.parseString(GameServer.decodeEngineData(call.param("ENCODE_DATA"))).getAsJsonObject();
        JsonObject answer;
        synchronized (game.store) {
            answer = action.run(game.store, request);
        }
        return GameServer.encrypt(answer.toString(), "", GameServer.IV);
    }

    private static String text(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject code(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** The user of the request's token, or null. */
    private static String user(Map<String, String> store, JsonObject request) {
        return store.get("token." + text(request, "token"));
    }

    private JsonObject login(Map<String, String> store, JsonObject request) {
        int type = request.has("type") ? request.get("type").getAsInt() : 0;
        int subType = request.has("subType") ? request.get("subType").getAsInt() : 0;
        String openId = text(request, "openId");
        String userId;
        if (type == 1) {
            userId = user(store, request);
            if (userId == null) {
                return code("-99", "token invalid");
            }
        } else if (type == 5) {
            String device = openId.isEmpty() ? text(request, "deviceId") : openId;
            userId = newUser(store, "visitor." + device, true, "Visitor");
            openId = device;
        } else if (type == 2 && !openId.isEmpty()) {
            String name = text(request, "name");
            String account = "account." + type + "." + subType + "." + openId;
            String visitor = user(store, request);
            if (!store.containsKey(account) && visitor != null && Boolean.parseBoolean(store.get("user." + visitor + ".visitor"))) {
                // a visitor logged in with an account not known yet: the account is bound to the visitor
                store.put(account, visitor);
                store.put("user." + visitor + ".visitor", "false");
                store.put("user." + visitor + ".name", name);
            }
            userId = newUser(store, account, false, name);
        } else {
            return code("1001", "login type not supported");
        }
        return session(store, userId, type, subType, openId);
    }

    /** The user kept under the key, else a new user kept under it. */
    private static String newUser(Map<String, String> store, String key, boolean visitor, String name) {
        if (store.containsKey(key)) {
            return store.get(key);
        }
        String userId = String.valueOf(100000 + store.keySet().stream().filter(k -> k.endsWith(".visitor")).count());
        store.put("user." + userId + ".visitor", String.valueOf(visitor));
        store.put("user." + userId + ".name", name);
        store.put(key, userId);
        return userId;
    }

    /**
     * A new token of the user and the login data: the user's accounts in the store, the one logged
     * in with first (a login with a token or user id (type 1) has none: third-party before visitor).
     */
    private static JsonObject session(Map<String, String> store, String userId, int type, int subType, String openId) {
        if (store.containsKey("user." + userId + ".cancelled")) {
            return code("1003", "account deleted");
        }
        String token = UUID.randomUUID().toString();
        store.put("token." + token, userId);
        boolean visitor = Boolean.parseBoolean(store.get("user." + userId + ".visitor"));
        String name = store.getOrDefault("user." + userId + ".name", "");
        JsonArray accounts = new JsonArray();
        if (type != 1) {
            accounts.add(account(type, subType, openId, name));
        }
        for (Map.Entry<String, String> e : new TreeMap<>(store).entrySet()) {
            String[] key = e.getKey().split("\\.", 4);
            JsonObject own = key[0].equals("account") ? account(Integer.parseInt(key[1]), Integer.parseInt(key[2]), key[3], name)
                    : key[0].equals("visitor") ? account(5, 0, e.getKey().substring("visitor.".length()), name) : null;
            if (own != null && e.getValue().equals(userId) && !accounts.contains(own)) {
                accounts.add(own);
            }
        }
        openId = accounts.get(0).getAsJsonObject().get("openId").getAsString();
        subType = accounts.get(0).getAsJsonObject().get("subType").getAsInt();
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("userName", name);
        userInfo.addProperty("openId", openId);
        userInfo.addProperty("userType", visitor ? "" : String.valueOf(subType));
        userInfo.addProperty("visitorFlag", visitor);
        userInfo.addProperty("deviceId", visitor ? openId : "");
        JsonObject data = new JsonObject();
        data.addProperty("status", "1");
        data.addProperty("token", token);
        data.addProperty("userId", userId);
        data.add("accountInfo", accounts);
        data.add("userInfo", userInfo);
        JsonObject answer = code("0", "");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject account(int type, int subType, String openId, String name) {
        JsonObject account = new JsonObject();
        account.addProperty("type", type);
        account.addProperty("subType", subType);
        account.addProperty("openId", openId);
        account.addProperty("name", name);
        return account;
    }

    private JsonObject unionLogin(Map<String, String> store, JsonObject request) {
        String userId = text(request, "openId");
        String password = store.get("user." + userId + ".unionPassword");
        if (password == null || !password.equals(text(request, "unionPassword"))) {
            return code("1002", "wrong user id or password");
        }
        return session(store, userId, 1, 0, "");
    }

    private JsonObject logout(Map<String, String> store, JsonObject request) {
        if (user(store, request) == null) {
            return code("-99", "token invalid");
        }
        store.remove("token." + text(request, "token"));
        return code("0", "");
    }

    private JsonObject cancel(Map<String, String> store, JsonObject request) {
        String userId = user(store, request);
        if (userId == null) {
            return code("-99", "token invalid");
        }
        store.put("user." + userId + ".cancelled", "1");
        store.values().removeIf(userId::equals);
        return code("0", "");
    }

    /** The data sent under the (hidden, so blank) data field: a JSON object of key and value. */
    private JsonObject report(Map<String, String> store, JsonObject request) {
        String userId = user(store, request);
        if (userId == null) {
            return code("-99", "token invalid");
        }
        JsonObject values = JsonParser.parseString(text(request, "")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            store.put("data." + userId + "." + e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return code("0", "");
    }

    /** The values of the keys asked (dataKey, comma separated) under the blank data field the client reads. */
    private JsonObject get(Map<String, String> store, JsonObject request) {
        String userId = user(store, request);
        if (userId == null) {
            return code("-99", "token invalid");
        }
        JsonObject values = new JsonObject();
        for (String key : text(request, "dataKey").split(",")) {
            String value = store.get("data." + userId + "." + key);
            if (value != null) {
                values.addProperty(key, value);
            }
        }
        JsonObject answer = code("0", "");
        answer.add("", values);
        return answer;
    }
}
