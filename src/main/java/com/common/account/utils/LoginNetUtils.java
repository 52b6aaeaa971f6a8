/*
 * Sends the account service's HTTP POST calls through the shared Volley queue and routes each
 * reply to a login callback. Each public call builds a request map. postRequest then adds the
 * current token and the cached device and channel parameters, serializes the map to JSON, encodes
 * it through the app environment's jniCall into one form field, and queues the POST. The reply is
 * decrypted by AccountHelper.decrypt and parsed by parseResponse, which chooses serverSuccess,
 * userOffLine (after a local logout) or serverFail from the returned code. The singleton also
 * keeps the last login map so that reLogin can send it again.
 */
package com.common.account.utils;

import callback.LoginCallback2;
import callback.LoginCallbackV2;
import callback.LoginCallbackV3;

import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppConfig;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.AppKeyHelper;
import com.common.common.utils.CacheHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DeviceIdProvider;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LogUtil;
import com.common.common.utils.StringUtils;
import com.common.common.utils.LocaleUtils;
import app.sdk.bridge.GaidBridge;

import app.account.AccountProcessor;
import app.account.LoginProcessor;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginNetUtils {
    private static volatile LoginNetUtils instance = null;
    /**
     * Filled by the first buildCommonParams call and then shared by every request. Values such as
     * language or channel are therefore read once for this instance and not refreshed.
     */
    private final HashMap<String, Object> commonParams = new HashMap<>();
    /**
     * Holds the very map passed to login, not a copy. It therefore also holds the userId, token
     * and common parameters later put into that map.
     */
    private HashMap<String, Object> lastLoginParams;

    private LoginNetUtils() {
    }

    private void log(String str) {
        AccountHelper.log("LoginNetUtils ---" + str);
    }

    public static LoginNetUtils getInstance() {
        if (instance == null) {
            synchronized (LoginNetUtils.class) {
                if (instance == null) {
                    instance = new LoginNetUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early once the map is filled, so the device, channel and locale lookups run only
     * once.
     */
    private HashMap<String, Object> buildCommonParams() {
        if (commonParams.containsKey("")) {
            return commonParams;
        }
        commonParams.put("", DeviceIdProvider.getInstance().getSettingsId());
        commonParams.put("deviceId", DevicesUtils.getDeviceId(UserAppHelper.getApplication()));
        commonParams.put("pkg", CommonUtil.getPackageName(UserAppHelper.getApplication()));
        commonParams.put("", CacheHelper.getInstance().getVersionCode(UserAppHelper.getApplication()));
        commonParams.put("", AppKeyHelper.getInstance().getAppKey(UserAppHelper.getApplication()));
        commonParams.put("", ChannelUtil.getInstance().getChannelId());
        commonParams.put("", ChannelUtil.getInstance().getChannelAdId());
        commonParams.put("", String.valueOf(Build.VERSION.SDK_INT));
        commonParams.put("deviceType", 1);
        String deviceBrand = DevicesUtils.getDeviceBrand();
        commonParams.put("deviceModel", deviceBrand);
        commonParams.put("lang", LocaleUtils.getInstance().getLanguage(UserAppHelper.getApplication()));
        commonParams.put("", ChannelUtil.getInstance().getChannelGroup());
        commonParams.put("chnlCountry", ChannelUtil.getInstance().getRegion());
        commonParams.put("", ChannelUtil.getInstance().getPublishLocal());
        commonParams.put("", GaidBridge.getGaid());
        commonParams.put("", DeviceIdProvider.getDeviceIdFor(UserAppHelper.getApplication()));
        return commonParams;
    }

    /**
     * Network failures and timeouts reach the callback as serverFail with message "request error"
     * and code "10003". With a null callback, the failure is only logged.
     */
    private void onRequestError(LoginCallback2 loginCallback2, String tag, VolleyError volleyError) {
        log("result Exception " + volleyError.getMessage());
        if (loginCallback2 != null)
            loginCallback2.serverFail("request error", "10003", tag);
    }

    /**
     * Shortcut for the login-style calls: an empty tag and no URL encoding.
     */
    private void post(String url, HashMap<String, Object> requestData, LoginCallback2 loginCallback2) {
        postRequest("", url, requestData, false, loginCallback2);
    }

    /**
     * Code "0" means success. Code "-99" logs the user out locally before calling userOffLine. Any
     * other code, including a missing one (read as ""), goes to serverFail with the server's msg.
     * optString also turns a numeric 0 into "0". Text that is not JSON, such as a reply that could
     * not be decrypted, ends in serverFail "json Exception" with code "1000".
     */
    private void parseResponse(String tag, String resultDecode, LoginCallback2 loginCallback2) {
        try {
            JSONObject jsonObject = new JSONObject(resultDecode);
            String code = jsonObject.optString("code");
            if ("0".equals(code)) {
                log("数据请求成功");
                if (loginCallback2 != null)
                    loginCallback2.serverSuccess(jsonObject, tag);
            } else if ("-99".equals(code)) {
                LoginProcessor.getInstance().logout();
                if (loginCallback2 != null)
                    loginCallback2.userOffLine(tag);
            } else {
                if (loginCallback2 != null)
                    loginCallback2.serverFail(jsonObject.optString("msg"), code, tag);
            }
        } catch (Exception e) {
            log(" json Exception " + resultDecode);
            if (loginCallback2 != null)
                loginCallback2.serverFail("json Exception", "1000", tag);
        }
    }

    private void onLoginResponse(String tag, final LoginCallback2 loginCallback2, String result) {
        // If decryption fails, the raw reply is parsed instead and then fails as JSON in
        // parseResponse.
        final String resultDecode = AccountHelper.getInstance().decrypt(result);
        log("loginSever resultDecode: " + resultDecode);
        parseResponse(tag, resultDecode, loginCallback2);
    }

    /**
     * Serializes the whole map with Gson and logs a copy without the token. When urlEncode is set,
     * the JSON is URL-encoded as UTF-8; if that fails, the error is logged and the plain JSON is
     * sent.
     */
    private HashMap<String, String> buildEncodedParams(HashMap<String, Object> requestData, boolean urlEncode) {
        Gson gson = new Gson();
        String params = gson.toJson(requestData);
        HashMap<String, Object> logData = new HashMap<>(requestData);
        logData.remove("token");
        log("" + gson.toJson(logData));
        if (urlEncode) {
            try {
                params = URLEncoder.encode(params, "UTF-8");
            } catch (Exception e) {
                LogUtil.logError("LoginNetUtils ---", "URLEncoder error:" + e.getMessage());
            }
        }
        HashMap<String, String> encodeParams = new HashMap<>();
        encodeParams.put("", "2.2");

        // The JSON string goes through UserAppEnv's jniCall, and the result, converted to a
        // string, becomes the ENCODE_DATA form field. The map also carries a fixed "2.2" entry.
        encodeParams.put("ENCODE_DATA", StringUtils.objectToString(UserAppEnv.getAppEnv().jniCall("3", params)));
        log("" + StringUtils.objectToString(UserAppEnv.getAppEnv().jniCall("3", params)));
        return encodeParams;
    }

    //服务端登陆接口
    private void postRequest(final String tag, String url, final HashMap<String, Object> requestData, final boolean urlEncode, final LoginCallback2 loginCallback2) {

        // requestData is changed in place. Only a null token is replaced with AccountProcessor's
        // current token, so a token already in the map, for example from an earlier send of the
        // same map, is kept.
        if (requestData.get("token") == null) {
            requestData.put("token", AccountProcessor.getInstance().getToken());
        }
        // the request's own fields win: the common params' hidden (blank) keys would else replace
        // a field of the same blank key, such as the user data
        buildCommonParams().forEach(requestData::putIfAbsent);

        // The log uses a copy so the token can be removed without touching the map that is sent.
        HashMap<String, Object> logData = new HashMap<>(requestData);
        logData.remove("token");
        log("requestData :" + logData);
        // The success and error lambdas pass this call's tag and callback to onLoginResponse and
        // onRequestError.
        Request<String> getLoginRequest = new StringRequest(Request.Method.POST, "https://login-api.example:8603" + url,
                result -> this.onLoginResponse(tag, loginCallback2, result),
                volleyError -> this.onRequestError(loginCallback2, tag, volleyError)
        ) {
            public String getBizName() {
                return HostConstants.USERLOGIN.getBizName();
            }

            @Override
            protected Map<String, String> getParams() {
                // The form fields are built from requestData by buildEncodedParams when the
                // request asks for its params, not when the request is created.
                return LoginNetUtils.this.buildEncodedParams(requestData, urlEncode);
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        //超时10秒，重试1次
        getLoginRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        // The retry policy set above uses backoff multiplier 1, so Volley's DefaultRetryPolicy
        // adds the timeout to itself: the single retry waits up to 20000 ms after the first 10000
        // ms.
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(getLoginRequest);
    }


    /**
     * A null userData becomes "{}". userDataInBase64 is passed to postRequest as urlEncode, so
     * true sends the JSON URL-encoded. key serves as the callback tag.
     */
    public void reportUserData(String key, String userData, boolean userDataInBase64, LoginCallback2 loginCallback2) {
        String value = userData;
        if (value == null) {
            value = "{}";
        }

        HashMap<String, Object> requestData = new HashMap<>(8);
        requestData.put("", value);
        requestData.put("userId", AccountProcessor.getInstance().getUserId());
        postRequest(key, "/UserPropServ/userdata/reportUserData", requestData, userDataInBase64, loginCallback2);
    }

    /**
     * Builds the same request as getUserDataSimple. The two differ only in the callback type they
     * accept.
     */
    public void getUserData(String key, LoginCallbackV2 loginCallback2) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("dataKey", key);
        requestData.put("userId", AccountProcessor.getInstance().getUserId());
        postRequest(key, "/UserPropServ/userdata/getUserData", requestData, false, loginCallback2);
    }


    public void getUserDataSimple(String key, LoginCallback2 loginCallback2) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("dataKey", key);
        requestData.put("userId", AccountProcessor.getInstance().getUserId());
        postRequest(key, "/UserPropServ/userdata/getUserData", requestData, false, loginCallback2);
    }

    public void loginVersionV3(boolean isSilenca, HashMap<String, Object> requestData, LoginCallbackV3 loginCallback2) {
        // userId is added only for the silent case; otherwise whatever the caller put in the map
        // is sent.
        if (isSilenca) {
            requestData.put("userId", AccountProcessor.getInstance().getUserId());
        }
        post("/UserPropServ/ctrlztn/login/version/v3", requestData, loginCallback2);
    }
    public void unionPasswordLogin(HashMap<String, Object> requestData, LoginCallbackV3 loginCallback2) {
        // Always sets userId, overwriting any value the caller put in the map.
        requestData.put("userId", AccountProcessor.getInstance().getUserId());
        post("/UserPropServ/aggreLogin/unionPassword", requestData, loginCallback2);
    }


    /**
     * Does nothing until login has run once. It then sends that same map again with rTFlag true
     * and without userId. The token and common parameters added by the first send stay in the map,
     * because postRequest fills only missing values.
     */
    public void reLogin(LoginCallbackV3 loginCallback2) {
        if (lastLoginParams != null) {
            lastLoginParams.put("rTFlag", true);
            lastLoginParams.remove("userId");
            post("/UserPropServ/ctrlztn/login/version/v3", lastLoginParams, loginCallback2);
        }
    }

    public void cancelAccount(LoginCallbackV3 loginCallback2) {
        HashMap<String, Object> requestData = new HashMap<>();
        requestData.put("delStatus", 1);
        requestData.put("userId", AccountProcessor.getInstance().getUserId());
        post("/UserPropServ/ctrlztn/cancel/version/v3", requestData, loginCallback2);
    }

    public void login(HashMap<String, Object> requestData, LoginCallbackV3 loginCallback2) {
        // Stored before userId may be added. Because this is the same object, the later puts of
        // userId, token and common parameters also appear in lastLoginParams.
        lastLoginParams = requestData;
        if (AppConfig.getBoolean("LOGIN_ADD_USER_ID", false)) {
            requestData.put("userId", AccountProcessor.getInstance().getUserId());
        }
        post("/UserPropServ/ctrlztn/login/version/v3", requestData, loginCallback2);
    }


    /**
     * Wraps the value as a one-entry JSON object under key. For example, key coins and userData 10
     * give {"coins":"10"}, and a null userData becomes "". If JSONObject rejects the key, the
     * object is built by string concatenation without escaping.
     */
    public void reportUserDataJson(String key, String userData, boolean userDataInBase64,
                                   LoginCallbackV2 loginCallback2) {
        String value = userData;
        if (value == null) {
            value = "";
        }
        try {
            JSONObject userDataJson = new JSONObject();
            userDataJson.put(key, value);
            value = userDataJson.toString();
        } catch (Exception e) {
            value = "{\"" + key + "\":\"" + value + "\"}";
        }
        HashMap<String, Object> requestData = new HashMap<>(8);
        requestData.put("", value);
        requestData.put("userId", AccountProcessor.getInstance().getUserId());
        postRequest(key, "/UserPropServ/userdata/reportUserData", requestData, userDataInBase64, loginCallback2);
    }

    public void logout(LoginCallbackV3 loginCallback2) {
        HashMap<String, Object> requestData = new HashMap<>();
        // Sends only userId plus what postRequest adds. This method clears no local state; the
        // reply goes only to the callback.
        requestData.put("userId", AccountProcessor.getInstance().getUserId());
        post("/UserPropServ/ctrlztn/logout/version/v3", requestData, loginCallback2);
    }
}
