/*
 * Sends payment requests through the shared Volley queue and hands the decrypted, parsed results
 * to a ResultCallback. Each request body starts as Gson JSON. It is either flattened into
 * key=value pairs or left as JSON, then run through the app environment's jniCall("3", …) and
 * StringUtils.encode, and sent under the ENCODE_DATA name. This happens as form parameters on a
 * POST, or in the query string on a GET. Every request gets the common headers from
 * addCommonHeaders, the configured timeout and no retries. Responses are AES-decrypted and parsed
 * into the caller's responseType, and a code of "0" or "0000" counts as success.
 */
package com.common.pay;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.ad.PayManagerTemplate;
import com.common.common.AppConfig;
import com.common.common.AppType;
import com.common.common.HostConstants;
import com.common.common.KeyboardUtil;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.AesCipher;
import com.common.common.utils.DeviceIdProvider;
import com.common.common.utils.LogUtil;
import com.common.common.utils.StringUtils;
import codec.XorDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PayRequestHelper {
    /**
     * Tag for this class's LogUtil calls and for the PayLog calls made through logDebug.
     */
    public static String logTag = "PayModule-Net";

    private static final String decryptKey = XorDecoder.xorDecode( new byte[]{},  new byte[] { });

    /**
     * Read once when the class loads, so later config changes have no effect. The online
     * "request_server_timeout_duration" value is parsed, and the AppConfig
     * "requestServerTimeoutDuration" value, defaulting to 30 000 ms, is passed to parseInt as its
     * fallback.
     */
    private static final int requestTimeout = StringUtils.parseInt(KeyboardUtil.getOnlineConfigParams("request_server_timeout_duration"), AppConfig.getInt("requestServerTimeoutDuration", 30 * 1000));

    /**
     * The body is the flattened form of req plus a "pver" parameter set to "2.1", both built by
     * buildPayParams.
     */
    public static <T extends NetResultBean> void postJson(Object req, String url, String bizCode, Type responseType, ResultCallback<T> back) {
        JsonRequest jsonRequest = createJsonRequest(req, url, bizCode, Request.Method.POST, responseType, back);
        enqueueJsonRequest(jsonRequest);
    }

    /**
     * The map is encoded as JSON without flattening or the '&' check, and only ENCODE_DATA is
     * sent, with no version parameter.
     */
    public static <T extends NetResultBean> void postEncodedParams(Map<String, Object> map, String url, String bizCode, Type responseType, ResultCallback<T> back) {
        JsonRequest jsonRequest = createRequestFromMap(map, url, bizCode, Request.Method.POST, responseType, back);
        enqueueJsonRequest(jsonRequest);
    }

    /**
     * transactionType and versionHint become the value and the name of an extra form parameter. A
     * transactionType of "3.0" skips flattening, so the JSON itself is encoded.
     */
    public static <T extends NetResultBean> void postObjectParams(Object req, String url, String bizCode, Type responseType, String transactionType, String versionHint, ResultCallback<T> back) {
        JsonRequest jsonRequest = createSignedRequest(req, url, bizCode, Request.Method.POST, responseType, transactionType, versionHint, back);
        enqueueJsonRequest(jsonRequest);
    }

    /**
     * Despite the name, this sends a GET with the encoded data in the query string instead of a
     * form body.
     */
    public static <T extends NetResultBean> void postEncodedRequest(Map<String, String> map, String url, String bizCode, Type responseType, ResultCallback<T> back) {
        StringRequest request = createEncodedRequest(map, url, bizCode, Request.Method.GET, responseType, back);
        enqueueRequest(request);
    }

    private static <T extends NetResultBean> StringRequest createEncodedRequest(Map<String, String> encodedMap, String url, String bizCode, int method, Type responseType, ResultCallback<T> back) {
        // With url "base/" and bizCode "q", this yields "base/q", and the next steps turn it into
        // "base/q?ENCODE_DATA=<encoded JSON>".
        String requestUrl = url + bizCode;
        String params = new Gson().toJson(encodedMap);
        String encodedParam = "?" + "ENCODE_DATA" + "=" + StringUtils.encode(UserAppEnv.getAppEnv().jniCall("3", params));
        requestUrl += encodedParam;
        LogUtil.d(logTag, "params = " + params + ",requestUrl = " + requestUrl);
        StringRequest stringRequest = new StringRequest(method, requestUrl, responseListener(responseType, back, requestUrl), errorListener(back, requestUrl)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> localHeaders = super.getHeaders();
                // Volley's default headers are an immutable empty map, so any empty map is swapped
                // for a HashMap before addCommonHeaders writes into it.
                if (Collections.emptyMap().equals(localHeaders) && localHeaders.isEmpty()) {
                    localHeaders = new HashMap<String, String>();
                }
                addCommonHeaders(localHeaders);
                return localHeaders;
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }

            public String getBizName() {
                return HostConstants.PAY.getBizName();
            }
        };
        // With zero retries, a single timeout goes straight to errorListener and reaches the
        // caller as NET_ERR.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Returns exactly two form parameters: cmdTag mapped to bizCode, and ENCODE_DATA holding the
     * encoded params. Callers pass the transaction type as bizCode and the version hint as cmdTag.
     */
    private static HashMap<String, String> buildEncodedMap(String params, String bizCode, String cmdTag) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(cmdTag, bizCode);
        map.put("ENCODE_DATA", StringUtils.encode(UserAppEnv.getAppEnv().jniCall("3", params)));
        logDebug(map.toString());
        return map;
    }

    private static HashMap<String, String> buildPayParams(Object req) {
        return buildSignedParams(true, req, "2.1", "pver");
    }

    // Flattens the request into key=value pairs joined by '&', except for version 3.0
    private static HashMap<String, String> buildSignedParams(boolean needSet, Object req, String transactionType, String versionHint) {
        // req must serialize to a flat JSON object, because the map below is typed Map<String,
        // String>. Gson cannot read a nested object or array as a String and throws while parsing.
        String params = new Gson().toJson(req);
        logDebug("getParams---str:" + params);
        // The '&' check covers the whole JSON, keys included, because a stray '&' would split one
        // pair into two. Example: {"a":"1","b":"x"} becomes "a=1&b=x", in the JSON's field order.
        // An empty object gives an empty string.
        if (needSet && !TextUtils.equals(transactionType, "3.0")) {
            if (params.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer buffer = new StringBuffer();
            Type t = new TypeToken<Map<String, String>>() {

            }.getType();
            Map<String, String> map = (Map<String, String>) new Gson().fromJson(params, t);
            for (Object key : map.keySet()) {
                buffer.append(key).append("=")
                        .append(map.get(key)).append("&");
            }
            params = buffer.toString();
            // Only the trailing separator is cut. An empty result is left as it is.
            if (!params.isEmpty()) {
                if (params.endsWith("&")) {
                    params = params.substring(0, params.length() - 1);
                }
            }
        }
        logDebug(params + "");
        HashMap<String, String> map = buildEncodedMap(params, transactionType, versionHint);
        return map;
    }

    /**
     * Mutates the given map in place and returns nothing; a null map is ignored.
     * PayRequestLegacy's requests call it too.
     */
    public static void addCommonHeaders(Map<String, String> map) {
        if (map == null) {
            return;
        }

        // For AppType.SDK the value comes from DeviceIdProvider; otherwise the settings id is
        // used.
        map.put("", AppType.SDK.equals(UserAppHelper.getAppType()) ? DeviceIdProvider.getDeviceIdFor(UserAppHelper.getApplication()) : UserAppHelper.getSettingsId());
        map.put("x-deviceId", UserAppHelper.getDeviceInfoString(false));
        map.put("x-pkg", UserAppHelper.getApplication().getPackageName());
        map.put("", PayManagerTemplate.getInstance().getPayChannel(""));
        map.put("", AppConfig.getString("SDK_VERSION", ""));
        map.put("", AppConfig.getString("PAYMENT_VERSION", ""));
        LogUtil.d(logTag, "" + map.get("") + " x-deviceId: " + map.get("x-deviceId")
                + " x-pkg:" + map.get("x-pkg") + "" + map.get("")
                + "" + map.get("") + "" + map.get(""));
        // The hidden header names are blank: a header without a name can't be sent.
        map.remove("");
    }

    /**
     * Goes through PayLog, while the request builders log URLs and params with LogUtil directly.
     */
    private static void logDebug(String params) {
        PayLog.d(logTag, params);
    }

    static void logMessage(String message) {
        logDebug(message);
    }

    /**
     * Both enqueue methods add to the single application-wide queue returned by getRequestQueue2.
     */
    private static void enqueueRequest(StringRequest stringRequest) {
        getRequestQueue2().add(stringRequest);
    }

    private static void enqueueJsonRequest(JsonRequest jsonRequest) {
        getRequestQueue2().add(jsonRequest);
    }

    /**
     * The body is AES-decrypted and logged before the null-callback check, so responses are logged
     * even when no one listens. A code of "0" or "0000" calls onSuccess. Any other parsed code is
     * passed on with the server's own msg. An empty body or a null parse result becomes
     * SERVER_ERR. Malformed JSON makes Gson throw out of onResponse rather than call back.
     */
    private static <T extends NetResultBean> Response.Listener<String> responseListener(final Type responseType, final ResultCallback<T> back, final String url) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                logMessage(" 出参response:" + response);
                String decodeBody = AesCipher.decrypt(response, XorDecoder.xorDecode( new byte[]{},  new byte[] { }), "0000000000000000");
                logMessage("" + url);
                logMessage("" + decodeBody);
                if (back == null) {
                    return;
                }
                if (!TextUtils.isEmpty(decodeBody)) {
                    Gson gson = new Gson();
                    T res = gson.fromJson(decodeBody, responseType);
                    if (res != null && ("0".equals(res.getCode()) || "0000".equals(res.getCode()))) {
                        back.onSuccess(res);
                    } else if (res != null) {
                        back.onFailed(res.getCode(), res.getMsg());
                    } else {
                        back.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                } else {
                    back.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                }
            }
        };
    }

    /**
     * This is the same VolleySingleton queue that PayRequestLegacy uses.
     */
    private static RequestQueue getRequestQueue2() {
        return VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
    }

    /**
     * The callback is told before anything is logged. The url serves only the log lines, and the
     * VolleyError's details never reach the callback.
     */
    private static <T extends NetResultBean> Response.ErrorListener errorListener(final ResultCallback<T> callback, final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (volleyError != null) {
                    String msg = volleyError.getMessage();
                    logMessage("" + url);
                    logMessage("" + msg);
                }
            }
        };
    }

    /**
     * A StringRequest that carries ready-built form parameters. Volley URL-encodes whatever
     * getParams returns into the body of a POST.
     */
    public static class JsonRequest extends StringRequest {
        private HashMap<String, String> params;

        protected boolean useFrameworkEncryption() {
            return true;
        }

        public JsonRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> localHeaders = super.getHeaders();
            // Same immutable-empty-map replacement as in createEncodedRequest, sized for the
            // handful of common headers.
            if (Collections.emptyMap().equals(localHeaders) && localHeaders.isEmpty()) {
                localHeaders = new HashMap<String, String>(8);
            }
            addCommonHeaders(localHeaders);
            return localHeaders;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A null params map falls back to Volley's default, which sends no form body.
            return params != null ? params : super.getParams();
        }

        public String getBizName() {
            return HostConstants.PAY.getBizName();
        }
    }

    /**
     * url + bizCode is both the request address and the URL that the listeners log.
     */
    private static <T extends NetResultBean> JsonRequest createJsonRequest(Object req, String url, String bizCode, int method, Type responseType, ResultCallback<T> back) {
        return new JsonRequest(method, url + bizCode, buildPayParams(req), responseListener(responseType, back, url + bizCode), errorListener(back, url + bizCode));
    }

    private static <T extends NetResultBean> JsonRequest createSignedRequest(Object req, String url, String bizCode, int method, Type responseType, String transactionType, String versionHint, ResultCallback<T> back) {
        return new JsonRequest(method, url + bizCode, buildSignedParams(true, req, transactionType, versionHint), responseListener(responseType, back, url + bizCode), errorListener(back, url + bizCode));
    }

    /**
     * No flattening and no '&' check here: the whole map is sent as one encoded JSON string.
     */
    private static <T extends NetResultBean> JsonRequest createRequestFromMap(Map<String, Object> map, String url, String bizCode, int method, Type responseType, ResultCallback<T> back) {
        String params = new Gson().toJson(map);
        String encodedStr = StringUtils.encode(UserAppEnv.getAppEnv().jniCall("3", params));
        LogUtil.d(logTag, "params = " + params);
        HashMap<String, String> encodedMap = new HashMap<String, String>();
        encodedMap.put("ENCODE_DATA", encodedStr);
        return new JsonRequest(method, url + bizCode, encodedMap, responseListener(responseType, back, url + bizCode), errorListener(back, url + bizCode));
    }
}
