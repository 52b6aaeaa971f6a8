/*
 * Builds and sends encrypted POST requests through a shared Volley queue and turns the encrypted
 * reply into a typed result for a ResultCallback. post serializes the bean to JSON with Gson,
 * passes it through the app environment's jniCall, and sends the encoded result as the form field
 * ENCODE_DATA next to apiVer=2.2. The success listener decrypts the reply with AesCipher, parses
 * it into the caller's Type and sends it to onSuccess when its code is "0", otherwise to onFailed.
 * Network-level errors become NET_ERR and undecodable replies become SERVER_ERR.
 */
package com.weltaria.ad.googlepay;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.common.common.UserApp;
import com.common.UserAppEnv;
import com.common.common.utils.StringUtils;
import com.common.common.utils.AesCipher;
import com.common.pay.ErrorCode;
import com.common.pay.NetResultBean;
import com.common.pay.ResultCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络工具类，负责产生请求，并发起请求
 */
public class DBTNetUtil {

    /**
     * Key passed to AesCipher.decrypt for every reply, together with the fixed IV string at the
     * decrypt call.
     */
    private static final String PASSWORD = "REPLACE_WITH_KEY";
    /**
     * Socket timeout in milliseconds (10 seconds) that each HeaderRequest's retry policy uses.
     */
    private static final int TIME_OUT = 10 * 1000;

    /**
     * StringRequest whose POST body comes from a supplied field map instead of overriding getBody.
     */
    public static class HeaderRequest extends StringRequest {
        private HashMap<String, String> map;

        /**
         * Volley form-url-encodes whatever this returns into the POST body, so the apiVer and
         * ENCODE_DATA entries become the request fields; a null map falls back to Volley's
         * default.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (map != null) {
                return map;
            } else {
                return super.getParams();
            }
        }

        public HeaderRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.map = params;
            // Volley's DefaultRetryPolicy: a 10 s timeout, zero retries and a backoff multiplier
            // of 1.0, so a request that times out fails once and reaches the error listener
            // without being sent again.
            setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
        }
    }

    /**
     * 请求队列的添加
     */
    private static void addToRequstQueue(HeaderRequest request) {
        // Every request goes onto the single app-wide queue from getQueue, so requests share its
        // worker threads.
        getQueue().add(request);
    }

    /**
     * 创建请求失败监听
     */
    private static <T extends NetResultBean> Response.ErrorListener createErrorListener(final ResultCallback<T> callback) {
        // Any Volley failure, such as a timeout, a connection error or a non-2xx status, is
        // reported as NET_ERR, so callers cannot tell these causes apart from the code alone.
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {

                // A null callback is allowed; the error is then only logged.
                if (callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }

                if (arg0 != null)
                    log("请求错误：" + arg0.getMessage());
            }
        };
    }

    /**
     * 创建请求对象
     */
    @SuppressWarnings("rawtypes")
    private static <T extends NetResultBean> HeaderRequest createHeader(Object bean, String baseUrl, String apiPath, int method, Type t, ResultCallback<T> callback) {
        // Each request gets its own listeners, which keep the target Type and callback for when
        // the reply arrives.
        return new HeaderRequest(method, getFullUrl(baseUrl, apiPath), getParams(bean), createSuccessListener(t, callback), createErrorListener(callback));
    }

    /**
     * 请求成功监听，处理返回字符串
     *
     * @param <T>      javabean
     * @param callback 请求结果回调
     */
    private static <T extends NetResultBean> Response.Listener<String> createSuccessListener(final Type t, final ResultCallback<T> callback) {
        return new Response.Listener<String>() {
            public void onResponse(String jsonStr) {

                // With a null callback the reply is neither decrypted nor parsed.
                if (callback != null) {
                    log("出参response：" + jsonStr);
                    // The raw body is treated as ciphertext; the plain JSON exists only after this
                    // step.
                    String decJsonStr = AesCipher.decrypt(jsonStr, PASSWORD, "0000000000000000");
                    log("出参json：" + decJsonStr);
                    // An empty decryption result counts as a server error, the same as a body that
                    // parses to null.
                    if (!TextUtils.isEmpty(decJsonStr)) {
                        T resultBean = new Gson().fromJson(decJsonStr, t);
                        // The server signals success with the string code "0"; any other code,
                        // including null, goes to onFailed together with the server's own message.
                        if (resultBean != null && "0".equals(resultBean.getCode())) {
                            callback.onSuccess(resultBean);
                        } else if (resultBean != null) {
                            callback.onFailed(resultBean.getCode(), resultBean.getMsg());
                        } else {
                            callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                        }
                    } else {
                        callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    /**
     * 获取完整的访问接口地址
     */
    private static String getFullUrl(String baseUrl, String path) {
        // Plain concatenation with no slash handling: the base must not end with "/" when the path
        // starts with one, or the URL gets "//".
        String fullUrl = baseUrl + path;
        log("fullUrl:" + fullUrl);
        return fullUrl;
    }

    private static void log(final String message) {
        UserApp.LogD("DBT-Net", message);
    }

    /**
     * 准备请求参数，参数中放加密后的入参
     *
     * @param json 入参json串
     */
    private static HashMap<String, String> getHttpHeardToJson(String json, String apiVersion, String apiVersionName) {
        // These entries become the POST form fields: the version under the given field name, plus
        // ENCODE_DATA.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(apiVersionName, apiVersion);

        // The plain JSON goes through the environment's jniCall with selector "3", and
        // StringUtils.encode turns that result into the string sent as ENCODE_DATA.
        Object AESjson = UserAppEnv.getAppEnv().jniCall("3", json);
        json = StringUtils.encode(AESjson);
        map.put("ENCODE_DATA", json);

        log("加密后：" + map.toString());

        return map;
    }

    /**
     * 通过volley请求队列，将数据集以异步回调方式返回
     */
    public static <T extends NetResultBean> void post(Object bean, String baseUrl, String apiPath, Type t, ResultCallback<T> callback) {
        // Asynchronous: this returns once the request is queued, and the callback runs later from
        // the Volley listeners.
        addToRequstQueue(createHeader(bean, baseUrl, apiPath, Request.Method.POST, t, callback));
    }

    private static RequestQueue getQueue() {
        // The queue comes from a singleton bound to the current application, so every call reuses
        // the same RequestQueue.
        return VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue();
    }

    /**
     * 接口请求时，请求参数的封装格式扩充
     */
    @SuppressWarnings("rawtypes")
    private static HashMap<String, String> getParams(Object bean) {
        return getParams(false, bean);
    }

    /**
     * Gson turns the bean into JSON, and getHttpHeardToJson wraps it with apiVer=2.2 into the
     * field map that forms the POST body.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, String> getParams(boolean isTest, Object bean) {
        String json = new Gson().toJson(bean);

        if (isTest) {
            if (json.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }
            StringBuffer strBuf = new StringBuffer();
            Map<String, String> map = new Gson().fromJson(json, Map.class);
            for (Object name : map.keySet()) {
                strBuf.append(name);
                strBuf.append("=");
                strBuf.append(map.get(name));
                strBuf.append("&");
            }
            json = strBuf.toString();
            if (!json.isEmpty() && json.endsWith("&")) {
                json = json.substring(0, json.length() - 1);
            }

        }
        log("入参json：" + json);
        return getHttpHeardToJson(json, "2.2", "apiVer");
    }
}
