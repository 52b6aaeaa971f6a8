/*
 * Talks to a cloud archive service to read, batch-read, upload and delete saved data stored under
 * string keys. Each public method puts the key, a settings id and the device channel into a map
 * and queues a Volley POST. Its getParams turns that map into JSON with Gson, passes it through
 * jniCall("3", ...) and StringUtils.encode, and sends the result as ENCODE_DATA. The reply is
 * decrypted with AesCipher and parsed as JSON, and a "code" of "0000" is read as success. Fetches
 * then GET the file itself through downloadFile, and a batch fetch runs one download per key
 * through downloadEachKey and merges the results into one JSON object.
 */
package app.fenrirex;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.AesCipher;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LogUtil;
import com.common.common.utils.StringUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import codec.XorDecoder;
import jsonutil.GsonHolder;

public class FenriRexClient {

    private static final String TAG = "FenriRexHelper";
    /**
     * Prefix joined with a short reason such as "unknow" or "download file fail", so callers see
     * one message per failure path.
     */
    private static final String FENRIREX_ERROR_MESSAGE = "get cloud archive fail, reason：";
    private static final String UPLOADARCHIVE_ERROR_MESSAGE = "upload cloud archive fail";
    private static final String DELETEARCHIVE_ERROR_MESSAGE = "delete cloud archive fail";

    /**
     * Used by the fetch paths, with status 1 for success and 0 for failure. A single fetch passes
     * the downloaded text as dataEntity, and a batch fetch passes a JSON object of key to content.
     * On failure dataEntity is "" or "{}".
     */
    public interface ArchiveCallback {

        void onFileResult(int status, String errorMessage, String dataKey, String dataEntity);

    }

    /**
     * Used by upload and delete: status is 1 only when the decrypted reply carries code "0000",
     * and 0 for any other code, a missing code, a decrypt or parse error, an empty body or a
     * network error.
     */
    public interface StatusCallback {

        void onStatusResult(int status, String errorMessage, String dataKey);

    }

    private static final String secretKey = XorDecoder.xorDecode(new byte[] {}, new byte[] {});

    /**
     * Builds the combined key that batch callbacks report, e.g. ["a","b"] gives "a,b", and an
     * empty iterable gives "".
     */
    private static String joinWithComma(Iterable<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Appends the server-supplied path to the CDN base URL and GETs it as raw bytes. The bytes are
     * turned into UTF-8 text and then URL-decoded, which undoes the URLEncoder.encode in
     * uploadArchive. For example "%7B%22a%22%3A1%7D" becomes {"a":1}. The callback receives status
     * 1 with the text, or status 0 with "" on any failure.
     */
    private static void downloadFile(final String dataKey, final String dataEntity,
            final ArchiveCallback archiveCallback) {
        RequestQueue queue = VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET,
                "https://cdn-archive.gamehost.example/" + dataEntity, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ex) {
                // The HTTP status is only logged; the callback gets the same message whether the
                // server answered with an error code or never answered.
                int statusCode = 0;
                if (ex != null && ex.networkResponse != null) {
                    statusCode = ex.networkResponse.statusCode;
                }
                archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "download file fail", dataKey, "");
                log("download file fail ：status code ：" + statusCode);
            }
        }) {

            public String getBizName() {
                return HostConstants.CDN_ARCHIVE.getBizName();
            }

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Keeps the body as bytes so that decoding happens in deliverResponse, where an
                // encoding failure can still be reported through the callback.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                String receiveEntity = null;
                try {
                    receiveEntity = new String(response, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "download file fail", dataKey, "");
                    return;
                }
                // If URL decoding throws, for example on a malformed "%" sequence, the undecoded
                // text is still delivered as a success.
                try {
                    receiveEntity = URLDecoder.decode(receiveEntity, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log("download file content：" + receiveEntity);
                archiveCallback.onFileResult(1, "get cloud archive success", dataKey, receiveEntity);

            }
        };
        // Real Volley has no per-request callback thread: the response comes on the main thread.
        queue.add(request);
    }

    /**
     * Asks the server for the download path of one key. Code "0000" with a non-empty
     * data.downloadUrl chains into downloadFile, which makes the final callback. "0000" with an
     * empty URL, and "-10", both report success with empty content. Any other code, a missing
     * code, a decrypt or parse error, an empty body or a network error reports status 0.
     */
    public static void fetchArchive(final String dataKey, final ArchiveCallback archiveCallback) {
        final Map params = new HashMap();
        params.put("dataKey", dataKey);
        params.put("", UserAppHelper.getSettingsId());
        params.put("deviceId", DevicesUtils.getChannel());
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(
                new StringRequest(Request.Method.POST,
                        "https://archive.gamehost.example:8637/FenriRexServ/device/getData",
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                // The HTTP body is ciphertext; only the decrypted text is JSON, so
                                // a decrypt failure lands in the catch below as an "unknow"
                                // failure.
                                String resp = AesCipher.decrypt(response,
                                        XorDecoder.xorDecode(new byte[] {}, new byte[] {}),
                                        "0000000000000000");
                                log("get cloud archive：" + resp);
                                JSONObject result = new JSONObject(resp);
                                if (result.has("code")) {
                                    if (TextUtils.equals("0000", result.optString("code"))) {
                                        // If the reply has no "data" object, optJSONObject returns
                                        // null, and the NullPointerException is caught below and
                                        // reported as an "unknow" failure.
                                        String downloadUrl = result.optJSONObject("data").optString("downloadUrl");
                                        if (TextUtils.isEmpty(downloadUrl)) {
                                            archiveCallback.onFileResult(1, "get cloud archive success,data empty",
                                                    dataKey, "");
                                        } else {
                                            downloadFile(dataKey, downloadUrl, archiveCallback);
                                        }
                                    } else if (TextUtils.equals("-10", result.optString("code"))) {
                                        archiveCallback.onFileResult(1, "get cloud archive success,data empty", dataKey,
                                                "");
                                    } else {
                                        archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "unknow", dataKey,
                                                "");
                                    }
                                } else {
                                    archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "unknow", dataKey, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "unknow", dataKey, "");
                            }
                        } else {
                            archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "server interface fail",
                                    dataKey, "");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "server interface fail", dataKey,
                                "");
                        log("get cloud archive fail ：" + error.getMessage());
                    }
                }) {

                    public String getBizName() {
                        return HostConstants.FENRIREX.getBizName();
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        Gson mGson = new Gson();
                        String paramStr = mGson.toJson(params);
                        paramMap.put("", "1.1");
                        paramMap.put("ENCODE_DATA",
                                StringUtils.encode(UserAppEnv.getAppEnv().jniCall("3", paramStr)));
                        log("get cloud archive params = ：" + paramStr);
                        return paramMap;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String body = null;
                        try {
                            body = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    protected boolean useFrameworkEncryption() {
                        return true;
                    }

                }
        );
    }

    /**
     * Accepts three input forms: a JSON array of keys, a JSON object whose names are the keys (its
     * values are ignored), or comma-separated text. Every candidate goes through addKey, so " a,
     * b,a ,," gives [a, b]. Null or empty input gives an empty list.
     */
    private static List<String> parseKeys(String dataEntity) {
        List<String> keys = new ArrayList<String>();
        if (dataEntity == null || dataEntity.isEmpty()) {
            return keys;
        }
        String trimmed = dataEntity.trim();
        try {
            if (trimmed.startsWith("[")) {
                JSONArray array = new JSONArray(trimmed);
                for (int i = 0; i < array.length(); i++) {
                    addKey(keys, array.optString(i));
                }
                return keys;
            }
            if (trimmed.startsWith("{")) {
                JSONObject obj = new JSONObject(trimmed);
                Iterator<String> iter = obj.keys();
                while (iter.hasNext()) {
                    addKey(keys, iter.next());
                }
                return keys;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] split = trimmed.split(",");
        for (String s : split) {
            addKey(keys, s);
        }
        return keys;
    }

    /**
     * URL-encodes the content before sending it, so that downloadFile's URLDecoder gives back the
     * original text. If encoding throws, the value is sent unchanged.
     */
    public static void uploadArchive(final String dataKey, String dataEntity, final StatusCallback archiveCallback) {
        final Map params = new HashMap();
        try {
            dataEntity = URLEncoder.encode(dataEntity, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("dataKey", dataKey);
        // Both go under the blank key: the archive content is put last so that it is what is sent.
        params.put("", UserAppHelper.getSettingsId());
        params.put("", dataEntity);
        params.put("deviceId", DevicesUtils.getChannel());
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(
                new StringRequest(Request.Method.POST,
                        "https://archive.gamehost.example:8637/FenriRexServ/device/reportData",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        String resp = AesCipher.decrypt(response,
                                                XorDecoder.xorDecode(new byte[] {}, new byte[] {}),
                                                "0000000000000000");
                                        log("upload cloud archive result ：" + resp);
                                        JSONObject result = new JSONObject(resp);
                                        // Only "0000" counts as success here; every other code,
                                        // "-10" included, is reported as an upload failure.
                                        if (result.has("code")
                                                && TextUtils.equals("0000", result.optString("code"))) {
                                            archiveCallback.onStatusResult(1, "upload cloud archive success", dataKey);
                                        } else {
                                            archiveCallback.onStatusResult(0, UPLOADARCHIVE_ERROR_MESSAGE, dataKey);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        archiveCallback.onStatusResult(0, UPLOADARCHIVE_ERROR_MESSAGE, dataKey);
                                    }
                                } else {
                                    archiveCallback.onStatusResult(0, UPLOADARCHIVE_ERROR_MESSAGE, dataKey);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                log("upload cloud archive fail...>" + error.getMessage());
                                archiveCallback.onStatusResult(0, UPLOADARCHIVE_ERROR_MESSAGE, dataKey);
                            }
                        }) {

                    public String getBizName() {
                        return HostConstants.FENRIREX.getBizName();
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        Gson mGson = new Gson();
                        String paramStr = mGson.toJson(params);
                        paramMap.put("", "1.1");
                        paramMap.put("ENCODE_DATA",
                                StringUtils.encode(UserAppEnv.getAppEnv().jniCall("3", paramStr)));
                        log("upload cloud archive params = ：" + paramStr);
                        return paramMap;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String body = null;
                        try {
                            body = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    protected boolean useFrameworkEncryption() {
                        return true;
                    }

                });
    }

    /**
     * Sends a delete for one key. When dataKey is null or empty, "dataKeys" is left out of the
     * request entirely, and the request is still sent.
     */
    public static void deleteArchive(final String dataKey, final StatusCallback archiveCallback) {
        final Map params = new HashMap();
        if (!TextUtils.isEmpty(dataKey)) {
            // Here dataKeys is a single string, while batchFetchArchive puts a List under the same
            // name, which Gson writes as a JSON array.
            params.put("dataKeys", dataKey);
        }
        params.put("", UserAppHelper.getSettingsId());
        params.put("deviceId", DevicesUtils.getChannel());
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(
                new StringRequest(Request.Method.POST,
                        "https://archive.gamehost.example:8637/FenriRexServ/device/delData",
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                String resp = AesCipher.decrypt(response,
                                        XorDecoder.xorDecode(new byte[] {}, new byte[] {}),
                                        "0000000000000000");
                                log("delete cloud archive result ：" + resp);
                                JSONObject result = new JSONObject(resp);
                                if (result.has("code") && TextUtils.equals("0000", result.optString("code"))) {
                                    archiveCallback.onStatusResult(1, "delete cloud archive success", dataKey);
                                } else {
                                    archiveCallback.onStatusResult(0, DELETEARCHIVE_ERROR_MESSAGE, dataKey);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                archiveCallback.onStatusResult(0, DELETEARCHIVE_ERROR_MESSAGE, dataKey);
                            }
                        } else {
                            archiveCallback.onStatusResult(0, DELETEARCHIVE_ERROR_MESSAGE, dataKey);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("delete cloud archive fail...>" + error.getMessage());
                        archiveCallback.onStatusResult(0, DELETEARCHIVE_ERROR_MESSAGE, dataKey);
                    }
                }) {

                    public String getBizName() {
                        return HostConstants.FENRIREX.getBizName();
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        Gson mGson = new Gson();
                        String paramStr = mGson.toJson(params);
                        paramMap.put("", "1.1");
                        paramMap.put("ENCODE_DATA",
                                StringUtils.encode(UserAppEnv.getAppEnv().jniCall("3", paramStr)));
                        log("delete cloud archive params = ：" + paramStr);
                        return paramMap;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String body = null;
                        try {
                            body = new String(response.data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                    }

                    protected boolean useFrameworkEncryption() {
                        return true;
                    }

                });
    }

    /**
     * Trims the key, then skips null, blank and already-present keys. The check is an exact,
     * case-sensitive match on the trimmed text, and first-seen order is kept. contains is a linear
     * scan, so n keys cost O(n²) comparisons.
     */
    private static void addKey(List<String> keys, String key) {
        if (key == null) {
            return;
        }
        String trimmed = key.trim();
        if (trimmed.isEmpty() || keys.contains(trimmed)) {
            return;
        }
        keys.add(trimmed);
    }

    /**
     * Package-visible entry point for logging; every message goes to LogUtil.debug under the
     * "FenriRexHelper" tag.
     */
    static void log(String msg) {
        logDebug(msg);
    }

    private static void logDebug(String msg) {
        LogUtil.debug(TAG, msg);
    }

    /**
     * Resolves every key in keys to its content and makes one final callback. total is the number
     * of keys, and doneCount counts keys resolved so far. finished makes sure only the first
     * terminal outcome reaches archiveCallback. The one-element arrays let the anonymous callbacks
     * change these values, and lock guards them together with result. Example: keys [a,b,c] with
     * URLs only for a and c. b is stored as "" at once (count 1), and the downloads for a and c
     * raise the count to 3, giving {"a":...,"b":"","c":...}.
     */
    private static void downloadEachKey(final String dataKey, final List<String> keys, JSONObject dataMap,
            final ArchiveCallback archiveCallback) {
        final int total = keys.size();
        final Object lock = new Object();
        final int[] doneCount = { 0 };
        final boolean[] finished = { false };
        // 并发下载：任意一条文件下载失败则整体下载失败并立即终止（不再等待其他 key 的结果），全部成功才回调成功结果
        final JSONObject result = new JSONObject();

        // Once a failure has been reported, the loop returns instead of starting downloads for the
        // remaining keys.
        for (final String key : keys) {
            synchronized (lock) {
                if (finished[0]) {
                    return;
                }
            }
            // A missing dataMap or an empty URL for a key counts as an empty archive for that key,
            // not as a failure. So a null dataMap makes every key "" and ends in success.
            String address = dataMap == null ? "" : dataMap.optString(key);
            if (TextUtils.isEmpty(address)) {
                synchronized (lock) {
                    try {
                        result.put(key, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    doneCount[0]++;
                    // This branch sends the success callback when the last key to resolve has no
                    // URL; otherwise a download callback does it.
                    if (doneCount[0] == total && !finished[0]) {
                        finished[0] = true;
                        archiveCallback.onFileResult(1, "get cloud archive success", dataKey, result.toString());
                    }
                }
                continue;
            }
            downloadFile(key, address, new ArchiveCallback() {

                @Override
                public void onFileResult(int status, String errorMessage, String key, String jsonString) {
                    synchronized (lock) {
                        if (finished[0]) {
                            return;
                        }
                        if (status != 1) {
                            // 任意一条失败 -> 整体失败并立即终止，不等待同批 key 的后续结果
                            finished[0] = true;
                            log("batch download file fail, key = " + key + ", stop waiting others");
                            // The failure still carries result as built so far, holding only the
                            // keys that resolved before this one.
                            archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "download file fail", dataKey,
                                    result.toString());
                            return;
                        }
                        try {
                            result.put(key, jsonString == null ? "" : jsonString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        doneCount[0]++;
                        if (doneCount[0] == total) {
                            finished[0] = true;
                            archiveCallback.onFileResult(1, "get cloud archive success", dataKey, result.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches several keys in one server round trip and then downloads each file. If no key
     * survives parseKeys, it reports failure at once with dataKey "" and "{}", and sends no
     * request. Every later callback reports the joined key string, e.g. "a,b", as dataKey.
     */
    public static void batchFetchArchive(final String dataEntity, final ArchiveCallback archiveCallback) {
        List<String> keys = parseKeys(dataEntity);
        if (keys.isEmpty()) {
            archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "unknow", "", "{}");
            return;
        }
        final String dataKey = joinWithComma(keys);
        final Map params = new HashMap();
        // The List is serialized as a JSON array, e.g. {"dataKeys":["a","b"],...}, so the server
        // receives the keys after trimming and removing duplicates.
        params.put("dataKeys", keys);
        params.put("", UserAppHelper.getSettingsId());
        params.put("deviceId", DevicesUtils.getChannel());
        RequestQueue queue = VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://archive.gamehost.example:8637/FenriRexServ/device/batchGetData",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                String resp = AesCipher.decrypt(response,
                                        XorDecoder.xorDecode(new byte[] {}, new byte[] {}),
                                        "0000000000000000");
                                log("batch get cloud archive：" + resp);
                                JSONObject result = new JSONObject(resp);
                                if (result.has("code")) {
                                    if (TextUtils.equals("0000", result.optString("code"))) {
                                        // data is read as an object that maps each requested key
                                        // to its download path; keys it does not list are treated
                                        // as empty by downloadEachKey.
                                        JSONObject dataMap = result.optJSONObject("data");
                                        downloadEachKey(dataKey, keys, dataMap, archiveCallback);
                                    } else {
                                        archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "unknow", dataKey,
                                                "{}");
                                    }
                                } else {
                                    archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "unknow", dataKey,
                                            "{}");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "unknow", dataKey, "{}");
                            }
                        } else {
                            archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "server interface fail",
                                    dataKey, "{}");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        archiveCallback.onFileResult(0, FENRIREX_ERROR_MESSAGE + "server interface fail", dataKey,
                                "{}");
                        log("batch get cloud archive fail ：" + error.getMessage());
                    }
                }) {

            public String getBizName() {
                return HostConstants.FENRIREX.getBizName();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                // Uses the shared GsonHolder instance, while the other requests build a new Gson
                // on each call; the output JSON has the same shape either way.
                Gson mGson = GsonHolder.GSON;
                String paramStr = mGson.toJson(params);
                paramMap.put("", "1.1");
                paramMap.put("ENCODE_DATA",
                        StringUtils.encode(UserAppEnv.getAppEnv().jniCall("3", paramStr)));
                log("batch get cloud archive params = ：" + paramStr);
                return paramMap;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String body = null;
                try {
                    body = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        queue.add(request);
    }

}
