package com.common.server;

import com.android.volley.VolleySingleton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game's servers (login, pay, online config, statistics, cloud archive, ...): one
 * small HTTP server on loopback (the JDK's). Each area adds its paths with {@link #route}; the
 * handlers answer from the server's own {@link #store}. {@link #start} binds a free port and points
 * the SDK's ".example" hosts at it. It decodes what the engine-bridge stand-in encodes
 * ({@link #decodeEngineData}) and does AES/CBC like the server (key and IV zero-padded).
 * <p>
 * Online config ({@link #start} adds it): the client's config fetch and AB report come to the path
 * the client sends (its hidden paths are blank); a fetch carries {@code scVer}, a report doesn't.
 * The answer is made from the store: "config.KEY" gives param KEY, "ab.KEY" its AB report value,
 * "oss.KEY" the content of the OSS file that param KEY names (served at /oss/KEY, encrypted with a
 * key of this server's that the answer hands over). Reports received are counted under
 * "abReport.VALUE"; one whose value is no current AB value is refused.
 */
public final class GameServer {

    /** Answers one request; the text returned is the response body (status 200). */
    public interface Handler {
        String handle(Call call) throws Exception;
    }

    /** One request: method, path, query and form parameters, body. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Call(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public final Map<String, String> store = new ConcurrentHashMap<>();
    /** "METHOD path" of each request received, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    private GameServer(HttpServer server) {
        this.server = server;
    }

    public static GameServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        GameServer game = new GameServer(http);
        http.createContext("/", game::serve);
        http.start();
        game.route("/", game::onlineConfig);
        FeedbackRoutes.install(game);
        ProviderRoutes.install(game);
        PayRoutes.install(game);
        FeatureRoutes.install(game);
        AccountRoutes.install(game);
        AdRoutes.install(game);
        CreativeRoutes.install(game);
        StatisticsRoutes.install(game);
        OrtbApiRoutes.install(game);
        System.setProperty(VolleySingleton.SERVER_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
        return game;
    }

    public void stop() {
        System.clearProperty(VolleySingleton.SERVER_PROPERTY);
        server.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    static final String IV = "0000000000000000";
    private final String ossKey = Long.toHexString(new java.security.SecureRandom().nextLong());

    private String onlineConfig(Call call) throws Exception {
        String json = decrypt(call.param("ENCODE_DATA"), "", IV);
        if (!md5(json).equals(call.param("sign"))) {
            return encrypt("{\"code\":\"1001\"}", "", IV);
        }
        if (call.param("scVer") == null) {
            store.merge("abReport." + json, "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            boolean known = store.entrySet().stream()
                    .anyMatch(e -> e.getKey().startsWith("ab.") && e.getValue().equals(json));
            return encrypt("{\"code\":\"" + (known ? "0000" : "1002") + "\"}", "", IV);
        }
        JsonObject params = new JsonObject();
        JsonObject ab = new JsonObject();
        JsonArray ossKeys = new JsonArray();
        JsonObject ossEncrypted = new JsonObject();
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(store).entrySet()) {
            String key = e.getKey().substring(e.getKey().indexOf('.') + 1);
            if (e.getKey().startsWith("config.")) {
                params.addProperty(key, e.getValue());
            } else if (e.getKey().startsWith("ab.")) {
                ab.addProperty(key, e.getValue());
            } else if (e.getKey().startsWith("oss.")) {
                params.addProperty(key, System.getProperty(VolleySingleton.SERVER_PROPERTY) + "/oss/" + key);
                ossKeys.add(key);
                ossEncrypted.addProperty(key, true);
                route("/oss/" + key, get -> encrypt(store.get(e.getKey()), ossKey, IV));
            }
        }
        String hash = md5(params + "" + ab
                + store.entrySet().stream().filter(e -> e.getKey().startsWith("oss.")).toList());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        answer.addProperty("unixTimeStamp", System.currentTimeMillis());
        answer.addProperty("zoneTime", java.util.TimeZone.getDefault().getID());
        answer.addProperty("resultHashCode", hash);
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        if (request.has("cache_code") && hash.equals(request.get("cache_code").getAsString())) {
            params = new JsonObject();
            params.addProperty("resultCache", "same");
        } else {
            answer.add("ossUrlParam", ossKeys);
            answer.add("ossUrlEncryption", ossEncrypted);
            answer.addProperty("remoteOssSecretKey", ossKey);
        }
        answer.add("paramValueMap", params);
        answer.add("abValueMap", ab);
        return encrypt(answer.toString(), "", IV);
    }

    static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return java.util.HexFormat.of().formatHex(digest);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(exchange.getRequestMethod() + " " + path);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>(parse(exchange.getRequestURI().getRawQuery()));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(body));
        }
        Handler handler = routes.get(path);
        int status = 200;
        String answer;
        try {
            answer = handler == null ? "" : handler.handle(new Call(exchange.getRequestMethod(), path, params, body));
            status = handler == null ? 404 : 200;
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("<!DOCTYPE html>") ? "text/html" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The text behind the engine bridge's jniCall("3", data). */
    public static String decodeEngineData(String encoded) {
        if (encoded.indexOf('%') >= 0) { // URL-encoded (StringUtils.encode) once more inside a form
            encoded = URLDecoder.decode(encoded, StandardCharsets.UTF_8);
        }
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    /** AES/CBC/PKCS5 of the text, Base64. */
    public static String encrypt(String text, String key, String iv) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The plain text of Base64 (standard or URL-safe) AES/CBC/PKCS5 data. */
    public static String decrypt(String data, String key, String iv) throws Exception {
        byte[] bytes = data.indexOf('-') >= 0 || data.indexOf('_') >= 0 || data.length() % 4 != 0
                ? Base64.getUrlDecoder().decode(data) : Base64.getDecoder().decode(data);
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        k = Arrays.copyOf(k, k.length <= 16 ? 16 : k.length <= 24 ? 24 : 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return cipher;
    }
}
