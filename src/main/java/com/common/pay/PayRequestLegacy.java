/*
 * An older payment request path with a single POST entry point, built the same way as
 * PayRequestHelper but with different details. The request object is flattened into key=value
 * pairs, read back through a Gson that has CollectionAdapter registered for Map and List. The
 * pairs are encoded under ENCODE_DATA together with a fixed "2.3" version value. Requests share
 * the app-wide Volley queue and PayRequestHelper's common headers, and use their own fixed
 * timeout. Only a response code of "0000" counts as success.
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
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.utils.StringUtils;
import codec.XorDecoder;
import com.common.common.utils.AesCipher;
import com.common.common.UserAppHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayRequestLegacy {

    private static final String secretKey = XorDecoder.xorDecode( new byte[]{},  new byte[] { });

    /**
     * The body comes from buildSignedParams, so req is subject to the same '&' rule as in
     * buildParams.
     */
    public static <T extends NetResultBean> void postRequest(Object req, String url, String bizCode, Type responseType, ResultCallback<T> back) {
        PayJsonRequest jsonRequest = createRequest(req, url, bizCode, Request.Method.POST, responseType, back);
        enqueueRequest(jsonRequest);
    }

    private static HashMap<String, String> buildSignedParams(Object req) {
        // Fixes the version value at "2.3". The last argument becomes the name of that parameter.
        return buildParams(true, req, "2.3", "");
    }

    // Flattens the request into key=value pairs joined by '&'
    private static HashMap<String, String> buildParams(boolean needSet, Object req, String transactionType, String versionHint) {
        // Plain Gson serializes req. The adapter-equipped Gson below only reads the JSON back into
        // a Map, so values are not limited to strings here.
        String params = new Gson().toJson(req);
        logDebug("getParams---str:" + params);
        CollectionAdapter adapter = new CollectionAdapter();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Map.class, adapter)
                .registerTypeAdapter(List.class, adapter)
                .create();

        if (needSet) {
            // A '&' anywhere in the JSON would corrupt the pair boundaries, so it is rejected
            // before any flattening.
            if (params.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer buffer = new StringBuffer();
            Map map = gson.fromJson(params, Map.class);
            // Each value is appended through its toString, so nested maps or lists appear in
            // whatever form the parsed objects print.
            for (Object key : map.keySet()) {
                buffer.append(key).append("=")
                        .append(map.get(key)).append("&");
            }
            params = buffer.toString();
            // Removes the separator after the last pair. For an empty object the string stays
            // empty.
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
     * Same two-parameter layout as PayRequestHelper.buildEncodedMap: cmdTag maps to bizCode, plus
     * ENCODE_DATA.
     */
    private static HashMap<String, String> buildEncodedMap(String params, String bizCode, String cmdTag) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(cmdTag, bizCode);
        map.put("ENCODE_DATA", StringUtils.encode(UserAppEnv.getAppEnv().jniCall("3", params)));
        logDebug(map.toString());
        return map;
    }

    private static void logDebug(String params) {
        PayLog.d("", params);
    }

    static void logMessage(String message) {
        logDebug(message);
    }

    /**
     * This adds to the same VolleySingleton queue that PayRequestHelper uses.
     */
    private static void enqueueRequest(PayJsonRequest jsonRequest) {
        getRequestQueue3().add(jsonRequest);
    }

    private static <T extends NetResultBean> PayJsonRequest createRequest(Object req, String url, String bizCode, int method, Type responseType, ResultCallback<T> back) {
        // The URL is url followed directly by bizCode, with no separator added.
        return new PayJsonRequest(method, concat(url, bizCode), buildSignedParams(req), responseListener(responseType, back), errorListener(back));
    }

    /**
     * Stricter than PayRequestHelper: "0" is treated as a failure code, and only "0000" calls
     * onSuccess. An empty body or a null parse becomes SERVER_ERR. The URL is not logged.
     */
    private static <T extends NetResultBean> Response.Listener<String> responseListener(final Type responseType, final ResultCallback<T> back) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                logMessage("response:" + response);
                String decodeBody = AesCipher.decrypt(response, XorDecoder.xorDecode( new byte[]{},  new byte[] { }), "0000000000000000");
                logMessage("" + decodeBody);
                if (back == null) {
                    return;
                }
                if (!TextUtils.isEmpty(decodeBody)) {
                    Gson gson = new Gson();
                    T res = gson.fromJson(decodeBody, responseType);
                    if (res != null && "0000".equals(res.getCode())) {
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

    private static RequestQueue getRequestQueue3() {
        return VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
    }

    /**
     * The callback receives NET_ERR first, then only the VolleyError's message is logged.
     */
    private static <T extends NetResultBean> Response.ErrorListener errorListener(final ResultCallback<T> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (volleyError != null) {
                    String msg = volleyError.getMessage();
                    logMessage("" + msg);
                }
            }
        };
    }

    /**
     * Same form-parameter request as PayRequestHelper.JsonRequest, except for the fixed timeout
     * set in the constructor.
     */
    public static class PayJsonRequest extends StringRequest {

        private HashMap<String, String> params;

        protected boolean useFrameworkEncryption() {
            return true;
        }

        public PayJsonRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            //http请求超时时间默认10s,不重试
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> localHeaders = super.getHeaders();
            // Volley's immutable empty header map is replaced so that headers can be added.
            if (Collections.emptyMap().equals(localHeaders) && localHeaders.isEmpty()) {
                localHeaders = new HashMap<String, String>(8);
            }
            // Headers come from PayRequestHelper, so both request classes send the same header
            // set.
            PayRequestHelper.addCommonHeaders(localHeaders);
            return localHeaders;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // With null params, Volley's default applies and no form body is sent.
            return params != null ? params : super.getParams();
        }

        public String getBizName() {
            return HostConstants.PAY.getBizName();
        }
    }

    private static String concat(String s1, String s2) {
        return s1 + s2;
    }
}
