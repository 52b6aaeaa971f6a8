/*
 * Turns platform events such as logins, payments, ads, rankings and watch transfers into numbered
 * callbacks for the game layer. Most report methods follow the same steps: write a log line, put
 * the arguments into a HashMap under fixed key names, then pass the map and a string id to
 * sendCallback. Methods whose result is a list of records pass the list to sendListCallback
 * instead. getInstance creates one shared subclass, chosen by the app type, and caches it. The
 * subclass decides how callbacks are delivered and also supplies the game-specific queries
 * declared abstract at the end of the class.
 */
package app.callback;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callback dispatcher strategy.
 * Unifies cGame and non-cGame callback logic.
 */
public abstract class CallbackDispatcher {
    /**
     * Fixed tag that log() passes to LogUtil.and with every message, so all dispatcher output can
     * be filtered together.
     */
    private static String logTag = "COM-GameCallbackHelper";
    /**
     * Holds "Undefined" until getInstance first runs. Each later getInstance call rewrites it.
     * log() and reportLogin read it, so they use the type read most recently, even though the
     * implementation was chosen only once.
     */
    private static String appType = "Undefined";
    /**
     * Volatile, so a thread whose unsynchronized null check sees a non-null reference also sees
     * the fully built object.
     */
    protected static volatile CallbackDispatcher instance;

    /**
     * Protected, so callers cannot create a dispatcher directly and normally obtain the shared one
     * through getInstance.
     */
    protected CallbackDispatcher() {
    }

    /**
     * Returns the shared dispatcher, choosing the implementation by the app type.
     */
    public static CallbackDispatcher getInstance() {
        // Runs on every call, before the null check, so the cached type stays current even after
        // the instance exists.
        appType = UserApp.getAppType();
        // Double check lock.
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating a dispatcher.
            synchronized (CallbackDispatcher.class) {
                if (instance == null) {
                    // Example: C_GAME_APP selects GameInfoBridge, and every other type selects
                    // PayCallbackSender. Once either is assigned, later calls skip this block, so
                    // a later change of app type does not switch implementations.
                    if (AppType.C_GAME_APP.equals(appType)) {
                        instance = new GameInfoBridge();
                    } else {
                        instance = new PayCallbackSender();
                    }
                }
            }
        }
        // Every caller after the first creation gets this same object.
        return instance;
    }

    /**
     * Id "42" sends the QR code path under "path"; the same "path" key is used by ids 43 and 81.
     */
    public void onQrCodeResult(String path) {
        log("获取二维码的回调(42), path:" + path);
        // The initial capacities passed to HashMap here and below only size the map. It grows as
        // needed, so a map may hold more entries than its capacity.
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("path", path);
        sendCallback("42", param);
    }

    /**
     * Ranking ids 34, 35, 36 and 37 share one payload shape: an int "code" and a String "result".
     */
    public void reportUserRankList(int code, String result) {
        String log = "ranklistQueryUserRankListCallback(36), "
                + "code:" + code + "," + "result:" + result;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("result", result);
        sendCallback("36", param);
    }

    /**
     * Progress is autoboxed to Long, so the receiver finds a Long under "progress", not an
     * Integer.
     */
    public void reportSendFileProgress(long progress) {
        log("querySendFileToWatchProgress(113)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("progress", progress);
        sendCallback("113", param);
    }

    /**
     * Id "97" marks the offer wall page as closed. The reward for the same adsCode arrives
     * separately through id "98".
     */
    public void reportOfferWallClosed(String adsCode) {
        log("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);
        HashMap<String, Object> offerWallClosedMap = new HashMap<>(2);
        offerWallClosedMap.put("adsCode", adsCode);
        sendCallback("97", offerWallClosedMap);
    }

    /**
     * List results skip the map step and reach sendListCallback unchanged. The same path is used
     * for ids 26, 27, 28, 30 and 31.
     */
    public void reportRefundProducts(List<Map<String, String>> list) {
        log("getRefundProductCallback(30)");
        sendListCallback("30", list);
    }

    /**
     * The value goes under "info", not "value". reportLoginUserDataWithId sends the same fields
     * plus "userId" under id "52".
     */
    public void reportLoginUserData(int code, String key, String value) {
        String base = "loginGetUserDataCallback(14), " + "code:"
                + code + ",key:" + key + "," + "info:" + value;
        log(base);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("key", key);
        param.put("info", value);
        sendCallback("14", param);
    }

    /**
     * adzType is sent as an Integer under "adzType", the same key reportAdEcpm uses.
     */
    public void reportAdClick(int adzType) {
        log("onAdsClick(71)---adzType: " + adzType);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("adzType", adzType);
        sendCallback("71", param);
    }

    /**
     * Same shape as id 42, but id "43" carries the path of an image picked from the album or
     * camera.
     */
    public void reportImagePickPath(String path) {
        log("图片相册和拍照获取成功的回调(43), path:" + path);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("path", path);
        sendCallback("43", param);
    }

    /**
     * One of the FenriRex callbacks, ids 49 to 51. Each sends an int "code" and a "msg", plus
     * either key or keys.
     */
    public void reportFenriRexDelete(int code, String msg, String keys) {
        log("deleteFenriRexCallback(51)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        param.put("keys", keys);
        sendCallback("51", param);
    }

    /**
     * Prefixes every message with the app type last read by getInstance, for example "Undefined
     * getRefundProductCallback(30)" if no type has been read yet.
     */
    protected void log(String msg) {
        LogUtil.and(logTag, appType + " " + msg);
    }

    /**
     * The watch file-transfer ids run from 107 to 114. This one reports the result of a cancel as
     * an int "code".
     */
    public void reportWatchCancelFile(int code) {
        log("cancelFileToWatchCancelResultCallBack(114)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("code", code);
        sendCallback("114", param);
    }

    /**
     * Same payload as reportUserRankList, but under id "37".
     */
    public void reportRankList(int code, String result) {
        String log = "ranklistQueryRankListCallback(37), "
                + "code:" + code + "," + "result:" + result;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("result", result);
        sendCallback("37", param);
    }

    /**
     * Sends null instead of a map. Other methods, such as reportInterstitialClosed, send an empty
     * map, so sendCallback receives both forms.
     */
    public void reportAppForeground() {
        log("onAppEnterForeground(87)");
        sendCallback("87", null);
    }

    /**
     * Uses key "value" where id 14 uses "info". Id "10" is also used by reportServerDataBatch,
     * whose payload has different keys.
     */
    public void reportServerLoginData(int code, String key, String value) {
        log("serverLoginGetDataCallBack(10)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("key", key);
        param.put("value", value);
        sendCallback("10", param);
    }

    /**
     * The check result string passes through unchanged under "result".
     */
    public void reportThirdSensitiveCheck(String result) {
        log("checkThirdSensitiveInfoCallback(60)---result:" + result);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("result", result);
        sendCallback("60", param);
    }

    /**
     * Delegates with error code 0, so id 67 goes out with result 0 and startTime as "actionTime".
     */
    public void reportVideoPlayAction(int flag, long startTime) {
        reportVideoPlayResult(flag, 0, startTime);
    }

    /**
     * Only the file path is sent, under "filePath". The file itself stays wherever the caller put
     * it.
     */
    public void reportFileFromWatch(String filePath) {
        log("receiveFileFromWatchCallBack(109)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("filePath", filePath);
        sendCallback("109", param);
    }


    /**
     * JSON to Map
     *
     * @param str JSON String
     */
    protected Map<String, Object> parseJsonToMap(String str) {
        // Always returns a map, never null. Null or empty input gives an empty map, and so does
        // text that org.json cannot parse.
        Map<String, Object> map = new HashMap<>();
        if (str != null && !str.isEmpty()) {
            try {
                // Malformed text, or text that is not a JSON object, makes the constructor throw.
                // The catch prints the stack trace and the map stays empty.
                JSONObject json = new JSONObject(str);
                // Copies only the top level of the object. Example: "{\"a\":1,\"b\":{\"c\":2}}"
                // gives "a" mapped to 1 and "b" mapped to a JSONObject, not to a nested Map.
                Iterator<String> iterator = json.keys();
                String key;
                Object value;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    // The key comes from keys(), so it is always present. A JSON null value is
                    // stored as org.json's JSONObject.NULL, not as Java null.
                    value = json.opt(key);
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * The init result is sent under "state", not "code".
     */
    public void reportWatchConnectInit(int initResult) {
        log("initWatchConnect(107)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("state", initResult);
        sendCallback("107", param);
    }

    /**
     * Sends no payload, like ids 5, 6, 7 and 8 in the same server-login group.
     */
    public void reportServerTokenInvalid() {
        log("serverNoUiLoginTokenInvalidCallBack(4)");
        sendCallback("4", null);
    }

    /**
     * Sends only the code and key; the upload's data is not echoed back.
     */
    public void reportUploadUserData(int code, String key) {
        String log = "loginUploadUserDataCallback(13), code:"
                + code + ",key:" + key;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("key", key);
        sendCallback("13", param);
    }

    /**
     * The watch message text passes through unchanged under "msg".
     */
    public void reportWatchMessage(String msg) {
        log("receiveMessageFromWatchCallBack(108)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("msg", msg);
        sendCallback("108", param);
    }

    /**
     * The parameter type goes under "status" and stateTime under "result". cancelAccountCallback
     * (16) uses the same mapping.
     */
    public void reportCancelAccountStatus(int code, int type, String stateTime) {
        String log = "getCancelAccountStatusCallback(15)---" + "code:"
                + code + "," + "status:" + type + "," + "result:" + stateTime;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("status", type);
        param.put("result", stateTime);
        sendCallback("15", param);
    }

    /**
     * Signals that the user center closed; no payload.
     */
    public void reportUserCenterClosed() {
        log("serverLoginUserCenterCloseCallBack(8)");
        sendCallback("8", null);
    }

    /**
     * filePath is published under "assetPath", so receivers must read that key.
     */
    public void reportGoogleAssetDownloadSuccess(String moduleName, String filePath) {
        log("downloadGoogleAssetSuccessCallBack(77)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("moduleName", moduleName);
        param.put("assetPath", filePath);
        sendCallback("77", param);
    }

    /**
     * code and userInfo pass through unchanged. Unlike reportLogin, a code of -1 is not rewritten
     * here.
     */
    public void reportAppServerLogin(int code, String userInfo) {
        String log = "loginAppServerCallback(12), code:"
                + code + ",userInfo:" + userInfo;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("userInfo", userInfo);
        sendCallback("12", param);
    }

    /**
     * Counterpart of reportAppForeground (87), also sent with null params.
     */
    public void reportAppBackground() {
        log("onAppEnterBackground(88)");
        sendCallback("88", null);
    }

    /**
     * code is a String here. Ids 53 to 58 all use String code and msg, unlike the int codes
     * elsewhere.
     */
    public void reportRedeemAllInfo(String code, String msg) {
        String log = "redeemGetAllInfoCallback(55)---" + "code:"
                + code + "," + "msg:" + msg;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        sendCallback("55", param);
    }

    /**
     * Same String code/msg shape as the redeem ids, under id "53".
     */
    public void reportExchangeCodeVerify(String code, String msg) {
        String log = "exchangeCodeVerifyCallback(53)---"
                + "code:" + code + "," + "msg:" + msg;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        sendCallback("53", param);
    }

    /**
     * The value stays the raw string under "value". Compare reportFenriRexBatchPull, which uses
     * the same id.
     */
    public void reportFenriRexPull(int code, String msg, String key, String value) {
        log("pullFenriRexCallback(50)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        param.put("key", key);
        param.put("value", value);
        sendCallback("50", param);
    }

    /**
     * reward is sent as an Integer next to the adsCode it belongs to.
     */
    public void reportOfferWallReward(String adsCode, int reward) {
        log("offerWallAdsRewardCallback(98)---adsCode:" + adsCode + ",reward:" + reward);
        HashMap<String, Object> offerWallRewardMap = new HashMap<>(4);
        offerWallRewardMap.put("adsCode", adsCode);
        offerWallRewardMap.put("reward", reward);
        sendCallback("98", offerWallRewardMap);
    }

    /**
     * List passed through sendListCallback under id "31".
     */
    public void reportGivenGifts(List<Map<String, String>> list) {
        log("getQryGivenGiftCallback(31)");
        sendListCallback("31", list);
    }

    /**
     * Id "57" reports the result of verifying a redeem code.
     */
    public void reportRedeemVerify(String code, String msg) {
        String log = "redeemVerifyCodeCallback(57)---" + "code:"
                + code + "," + "msg:" + msg;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        sendCallback("57", param);
    }

    /**
     * Reports that the server login user is over; no payload.
     */
    public void reportServerUserOver() {
        log("serverLoginUserOverCallBack(5)");
        sendCallback("5", null);
    }

    /**
     * Id "28" delivers the fixed orders as a list of string maps.
     */
    public void reportFixOrders(List<Map<String, String>> list) {
        log("getFixOrdersByPlatCallback(28)");
        sendListCallback("28", list);
    }

    /**
     * Both state and serverCode are strings here. reportServerLoginResult sends type as an int.
     */
    public void reportServerNoUiLogin(String state, String serverCode) {
        log("serverNoUiLoginCallBack(2) -- state:" + state + " serverCode:" + serverCode);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("state", state);
        param.put("serverCode", serverCode);
        sendCallback("2", param);
    }

    /**
     * Id "56" carries the code result of a redeem request.
     */
    public void reportRedeemCode(String code, String msg) {
        String log = "redeemGetCodeCallback(56)---" + "code:"
                + code + "," + "msg:" + msg;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        sendCallback("56", param);
    }

    /**
     * Reports that the account exited; no payload.
     */
    public void reportServerAccountExit() {
        log("serverNoUiLoginAccountExitCallBack(7)");
        sendCallback("7", null);
    }

    /**
     * Uses id 67 and the same log text as reportVideoPlayResult, but adds no "actionTime". The
     * receiver therefore gets two keys from this method and three from the other.
     */
    public void reportVideoPlayFlag(int flag, int erorCode) {
        String log = "视频播放回调(67), videoFlag:"
                + flag + ",result:" + erorCode;
        log(log);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("videoFlag", flag);
        param.put("result", erorCode);
        sendCallback("67", param);
    }

    /**
     * The log and the id are both 10, which is shared with reportServerLoginData. "value" holds
     * the parsed top-level map and "valueJson" the raw text. Example: "{\"k\":\"v\"}" gives value
     * {k=v} and valueJson "{\"k\":\"v\"}". A null value gives an empty map and a null valueJson.
     */
    public void reportServerDataBatch(int code, String key, String value, String tag) {
        log("serverLoginGetDataBatchCallBack(10)");
        HashMap<String, Object> param = new HashMap<>();
        param.put("code", code);
        param.put("keys", key);
        param.put("value", parseJsonToMap(value));
        param.put("valueJson", value);
        param.put("mark", tag);
        sendCallback("10", param);
    }

    /**
     * code is sent under "result", not "code".
     */
    public void reportGameOverBigAds(int code) {
        log("requestGameOverBigAdsCallback(70),result:" + code);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("result", code);
        sendCallback("70", param);
    }

    public void reportRankQuery(int code, String result) {
        String log = "ranklistQueryRankCallback(34), "
                + "code:" + code + "," + "result:" + result;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("result", result);
        sendCallback("34", param);
    }

    /**
     * Still sends id "20" with the code under "result".
     */
    @Deprecated
    public void reportNeedCertification(int code) {
        log("needCertificationCallback(20)---result:" + code);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("result", code);
        sendCallback("20", param);
    }

    /**
     * Same fields as id 14 with "userId" added. Four entries fit in the capacity of 8 without
     * resizing.
     */
    public void reportLoginUserDataWithId(int code, String userId, String key, String value) {
        String log = "loginGetUserDataCallback(52), " + "code:" + code
                + ",userId:" + userId + ",key:" + key + "," + "info:" + value;
        log(log);
        HashMap<String, Object> param = new HashMap<>(8);
        param.put("code", code);
        param.put("userId", userId);
        param.put("key", key);
        param.put("info", value);
        sendCallback("52", param);
    }

    /**
     * Both strings are sent as given; either may be null.
     */
    public void reportExternalPurchase(String orderID, String errorMsg) {
        log("onExternalPurchaseSuccessCallBack(117)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("orderID", orderID);
        param.put("errorMsg", errorMsg);
        sendCallback("117", param);
    }

    /**
     * The boolean is autoboxed to Boolean under "result".
     */
    public void reportWallpaperResult(boolean result) {
        log("setWallpaperForResult(95)---result:" + result);
        HashMap<String, Object> wallpaperResultMap = new HashMap<>(2);
        wallpaperResultMap.put("result", result);
        sendCallback("95", wallpaperResultMap);
    }

    /**
     * The share platform type goes under "platType".
     */
    public void reportShareApp(int type) {
        log("afterShareApp(84)，platType：" + type);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("platType", type);
        sendCallback("84", param);
    }

    /**
     * Reports that the server login state exited; no payload.
     */
    public void reportServerStateExit() {
        log("serverLoginStateExitCallBack(6)");
        sendCallback("6", null);
    }

    /**
     * Id "11" is the game login result.
     */
    public void reportLogin(int code, String userInfo) {
        String log = "loginCallback(11) 游戏登入回调, " + "code:"
                + code + "," + "userInfo:" + userInfo;
        log(log);
        // Except for Unity and Godot games, a code of -1 is reported as 0.
        if (!AppType.U3D_GAME_APP.equals(appType) && !AppType.GO_DOT_GAME_APP.equals(appType)
                && code == -1) {
            // The log line above has already recorded the original -1, so the log and the
            // delivered code can differ.
            code = 0;
        }
        // Example: for a C_GAME_APP, code -1 is sent as 0. For U3D_GAME_APP or GO_DOT_GAME_APP, -1
        // stays -1. Codes other than -1 are never changed.
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("userInfo", userInfo);
        sendCallback("11", param);
    }

    public void reportInterstitialClosed() {
        log("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        // Sends an empty map rather than null, unlike the other no-data callbacks.
        sendCallback("65", new HashMap<String, Object>(2));
    }

    public void reportFileSelected(String path) {
        log("serverFileSelectorCallBack(81)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("path", path);
        sendCallback("81", param);
    }

    /**
     * Key is singular "key". reportServerUploadBatch sends "keys" and "mark" under the same id
     * "9".
     */
    public void reportServerUploadData(int code, String key) {
        log("serverLoginUploadDataCallBack(9)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("key", key);
        sendCallback("9", param);
    }

    /**
     * Id "58" reports the result of a redeem off code as String code and msg.
     */
    public void reportRedeemOffCode(String code, String msg) {
        String log = "redeemOffCodeCallback(58)---"
                + "code:" + code + "," + "msg:" + msg;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        sendCallback("58", param);
    }

    /**
     * The parameters are renamed in the map. productId goes under "pProductID", state under
     * "iStatue" and date under "expiresDate". Receivers must use exactly these keys.
     */
    public void reportSubscriptionResult(String productId, int state, String date) {
        String log = "getSubscriptionResultCallBack(29), " + "pProductID:"
                + productId + ",iStatue:" + state + ",expiresDate:" + date;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("pProductID", productId);
        param.put("iStatue", state);
        param.put("expiresDate", date);
        sendCallback("29", param);
    }

    /**
     * actionTime is taken when this method runs, in milliseconds since the epoch. For id 67, by
     * contrast, the caller supplies it.
     */
    public void reportInterstitialShown(int code) {
        log("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + code);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("result", code);
        param.put("actionTime", System.currentTimeMillis());
        sendCallback("64", param);
    }

    public void reportAfInviteLink(String activityId, String inviteUrl) {
        log("afInviteShortLinkCallback(129), " + "activityId:"
                + activityId + " url:" + inviteUrl);
        HashMap<String, Object> param = new HashMap<>(4);
        // A null activityId or URL is replaced by "", so these keys never map to null, though the
        // log line above still prints "null".
        param.put("activityId", activityId == null ? "" : activityId);
        param.put("url", inviteUrl == null ? "" : inviteUrl);
        sendCallback("129", param);
    }

    /**
     * Id "111" reports whether a message sent to the watch arrived, as an int code.
     */
    public void reportWatchMessageSendResult(int code) {
        log("sendMessageToWatchSendResultCallBack(111)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("code", code);
        sendCallback("111", param);
    }

    public void reportBackKey() {
        // Reports a back-key press; no payload.
        log("backKeyBoard(102)");
        sendCallback("102", null);
    }

    /**
     * The type goes under "type" and the code under "result".
     */
    public void reportPhotoPickResult(int type, int code) {
        String log = "图片相册和拍照获取成功的回调(39), type:"
                + type + "result:" + code;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("type", type);
        param.put("result", code);
        sendCallback("39", param);
    }

    /**
     * type is an int, unlike the String state sent with id 2.
     */
    public void reportServerLoginResult(int type, String serverCode) {
        log("serverLoginResultCallBack(1)---type:" + type + " serverCode:" + serverCode);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("type", type);
        param.put("serverCode", serverCode);
        sendCallback("1", param);
    }

    /**
     * The permission flag is sent as a Boolean under "permission".
     */
    public void reportPhotoPermission(boolean result) {
        log("图片相册和拍照获取成功的回调(44), permission:" + result);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("permission", result);
        sendCallback("44", param);
    }

    /**
     * Id "26" delivers the restore results as a list.
     */
    public void reportRestoreStatic(List<Map<String, String>> list) {
        log("startRestoreStaticCallback(26)");
        sendListCallback("26", list);
    }

    public void reportServerStateInvalid() {
        log("serverLoginStateInvalidCallBack(3)");
        // Like id 65, sends an empty map rather than null.
        sendCallback("3", new HashMap<String, Object>(2));
    }

    public void reportGameSignIn(int code, String msg) {
        log("gameServiceSignInCallback(118)---code:" + code + "---message:" + msg);
        // Uses HashMap's default capacity; the message goes under "message", not "msg".
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", msg);
        sendCallback("118", map);
    }

    /**
     * The log and the payload both include the full receipt and order data.
     */
    public void reportPlatPayResult(String orderId, String state, String msg, String platOrderID, long finishDate, String receipt) {
        String log = "trackPlatPayResultToServer(33)---" + "ordrID:"
                + orderId + "," + "orderStatus:" + state + "," + "resMsg:"
                + msg + "," + "platOrderID:" + platOrderID + ","
                + "finishDate:" + finishDate + "," + "receipt:" + receipt;
        log(log);
        HashMap<String, Object> param = new HashMap<>(8);
        // The order id and state go under "ordrID" and "ordrStatus", while the log text spells the
        // second "orderStatus".
        param.put("ordrID", orderId);
        param.put("ordrStatus", state);
        param.put("resMsg", msg);
        param.put("platOrderID", platOrderID);
        // finishDate is autoboxed to Long.
        param.put("finishDate", finishDate);
        param.put("receipt", receipt);
        sendCallback("33", param);
    }

    /**
     * Target of reportVideoPlayAction, which supplies 0 for erorCode.
     */
    public void reportVideoPlayResult(int flag, int erorCode, long startTime) {
        String log = "视频播放回调(67), videoFlag:"
                + flag + ",result:" + erorCode;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("videoFlag", flag);
        param.put("result", erorCode);
        param.put("actionTime", startTime);
        sendCallback("67", param);
    }

    public void reportUattResult(String productId) {
        log("uattCallBack(106)");
        HashMap<String, Object> param = new HashMap<>(4);
        // "code" is always 1 here; the product id travels under "value".
        param.put("code", 1);
        param.put("value", productId);
        sendCallback("106", param);
    }

    /**
     * revenue is autoboxed to Double under "ecpm".
     */
    public void reportAdEcpm(int adzType, double revenue) {
        log("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + revenue);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("adzType", adzType);
        param.put("ecpm", revenue);
        sendCallback("69", param);
    }

    /**
     * userInfo is a plain string, sent under "userInfo".
     */
    public void reportLoginUserInfo(String userInfo) {
        log("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("userInfo", userInfo);
        sendCallback("17", param);
    }

    /**
     * Id "112" reports the result of sending a file to the watch, as an int code.
     */
    public void reportFileSendResult(int code) {
        log("sendFileToWatchSendResultCallBack(112)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("code", code);
        sendCallback("112", param);
    }

    /**
     * key is sent under "info" and tag under "mark".
     */
    public void reportUnzipResult(int code, String key, String tag) {
        log("unZipPathToPathCallback(90), mark: " + tag);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("info", key);
        param.put("mark", tag);
        sendCallback("90", param);
    }

    /**
     * The connection code is sent under "state".
     */
    public void reportWatchConnectState(int code) {
        log("receiveMessageConnectStateCallBack(110)");
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("state", code);
        sendCallback("110", param);
    }

    /**
     * Id "38" carries the game service user info with its code.
     */
    public void reportGameUserInfo(int code, String userInfo) {
        log("gameServiceGetUserInfoCallback(38)---code:"
                + code + ",userInfo:" + userInfo);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("userInfo", userInfo);
        sendCallback("38", param);
    }

    /**
     * code is sent under "result".
     */
    public void reportCertificationChecked(int code) {
        log("checkCertificationedCallback(22)---result:" + code);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("result", code);
        sendCallback("22", param);
    }

    /**
     * code is sent under "status", the same key id 40 uses.
     */
    public void reportRewardButtonState(int code) {
        log("设置激励视频按钮状态(66), status:" + code);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("status", code);
        sendCallback("66", param);
    }

    /**
     * The country code string is sent under "result".
     */
    public void reportIsoCountryCode(String code) {
        log("OnlineIsoCountryCodeCallback(61)---result:" + code);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("result", code);
        sendCallback("61", param);
    }

    /**
     * Both ints are sent under their own names.
     */
    public void reportUpgradeState(int state, int showCloseBtn) {
        log("upgradeStateCallback(126), state:" + state + " showCloseBtn:" + showCloseBtn);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("state", state);
        param.put("showCloseBtn", showCloseBtn);
        sendCallback("126", param);
    }

    /**
     * Id "54" uses the same String code/msg shape as id 53.
     */
    public void reportExchangeCodeConfirm(String code, String msg) {
        String log = "exchangeCodeConfirmCallback(54)---" + "code:"
                + code + "," + "msg:" + msg;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        sendCallback("54", param);
    }

    /**
     * The copy result code goes under "status".
     */
    public void reportCopyToDcim(int code) {
        log("copy2SystemDCIMCallback(40)---status:" + code);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("status", code);
        sendCallback("40", param);
    }

    /**
     * The error code is sent as an Integer under "errorCode".
     */
    public void reportGoogleAssetDownloadFail(String moduleName, int code) {
        log("downloadGoogleAssetFailCallBack(78)");
        HashMap<String, Object> param = new HashMap<>();
        param.put("moduleName", moduleName);
        param.put("errorCode", code);
        sendCallback("78", param);
    }

    /**
     * Sends key as singular "key". The batch pull uses "keys".
     */
    public void reportFenriRexUpload(int code, String msg, String key) {
        log("uploadFenriRexCallback(49)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        param.put("key", key);
        sendCallback("49", param);
    }

    /**
     * Same code/result shape as the other ranking ids, under id "35".
     */
    public void reportRankAdd(int code, String result) {
        String log = "ranklistAddRankDataCallback(35), "
                + "code:" + code + "," + "result:" + result;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("result", result);
        sendCallback("35", param);
    }

    public void reportAttInfo(int result, String token) {
        log("locAttInfoCallBack(130)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("state", result);
        // A null token becomes "", so "info" always holds a string.
        param.put("info", token == null ? "" : token);
        sendCallback("130", param);
    }

    /**
     * cityCode is sent under "subLocality". The latitude and longitude are autoboxed to Double.
     */
    public void reportLocation(int code, String country, String state, String city,
                               String cityCode, double latitude, double longitude) {
        String log = "locationCallback(63), "
                + "code:" + code + ","
                + "country:" + country + ","
                + "state:" + state + ","
                + "city:" + city + ","
                + "subLocality:" + cityCode + ","
                + "lat:" + latitude + ","
                + "lng:" + longitude;
        log(log);
        HashMap<String, Object> param = new HashMap<>(16);
        param.put("code", code);
        param.put("country", country);
        param.put("state", state);
        param.put("city", city);
        param.put("subLocality", cityCode);
        param.put("lat", latitude);
        param.put("lng", longitude);

        sendCallback("63", param);
    }

    /**
     * Signals a finished game log upload; no payload.
     */
    public void reportLogUploadSuccess() {
        log("gameLogUploadSusCallback(93)");
        sendCallback("93", null);
    }

    /**
     * The boolean is autoboxed under "result".
     */
    public void reportEeaLocation(boolean result) {
        log("isRequestLocationInEeaOrUnknownCallback(91)，result：" + result);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("result", result);
        sendCallback("91", param);
    }

    /**
     * Shares id "9" with reportServerUploadData. This one uses "keys" and adds "mark", so
     * receivers can tell the two apart by the keys present.
     */
    public void reportServerUploadBatch(int code, String key, String tag) {
        log("serverLoginUploadDataBatchCallBack(9)");
        HashMap<String, Object> param = new HashMap<>();
        param.put("code", code);
        param.put("keys", key);
        param.put("mark", tag);
        sendCallback("9", param);
    }

    /**
     * The load state code goes under "code".
     */
    public void reportOnlineParamLoadState(int code) {
        log("onlineParamLoadStateCallBack(83)，code：" + code);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("code", code);
        sendCallback("83", param);
    }

    /**
     * The names cross over: parameter code goes under "requestType" and parameter result under
     * "code".
     */
    public void reportGdprInApp(int code, int result, String msg) {
        String log = "showGDPRInAppCallback(96)---"
                + "requestType:" + code + ",code:" + result + ",msg:" + msg;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("requestType", code);
        param.put("code", result);
        param.put("msg", msg);
        sendCallback("96", param);
    }

    /**
     * The permission result is sent as a Boolean under "result".
     */
    public void reportRecordAudioPermission(boolean result) {
        log("requestRecordAudioPermissionCallback(119), success:" + result);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("result", result);
        sendCallback("119", param);
    }

    /**
     * Width and height are sent as separate Integer entries.
     */
    public void reportScreenSizeChanged(int width, int height) {
        log("notifyScreenSizeChanged(86)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("width", width);
        param.put("height", height);
        sendCallback("86", param);
    }

    /**
     * The caller's param map only appears in the log line. The callback carries just adzCode and
     * revenue.
     */
    public void reportAdValue(String code, double revenue, HashMap<String, Object> param) {
        log("adValueCallBack(68), adzCode:" + code + " revenue:" + revenue
                + " gameParam:" + param);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("adzCode", code);
        map.put("revenue", revenue);
        sendCallback("68", map);
    }

    /**
     * The tag string is sent as given under "tag".
     */
    public void reportFeedbackOver(String tag) {
        log("feedbackOverCallback(92) tag:" + tag);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("tag", tag);
        sendCallback("92", param);
    }

    /**
     * Id "21" sends the certification result under "result".
     */
    public void reportCertification(int code) {
        log("certificationCallback(21)---result:" + code);
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("result", code);
        sendCallback("21", param);
    }

    /**
     * Same mapping as id 15: type goes under "status" and stateTime under "result".
     */
    public void reportCancelAccount(int code, int type, String stateTime) {
        String log = "cancelAccountCallback(16)---" + "code:"
                + code + "," + "status:" + type + "," + "result:"
                + stateTime;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("status", type);
        param.put("result", stateTime);
        sendCallback("16", param);
    }

    /**
     * code is a String here, unlike the int codes of most callbacks.
     */
    public void reportLocationByIp(String code, String msg) {
        String log = "locationByIpCallback(62)---" + "code:" + code + ","
                + "msg:" + msg;
        log(log);
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("code", code);
        param.put("msg", msg);
        sendCallback("62", param);
    }

    /**
     * Id "27" delivers the failed orders as a list.
     */
    public void reportFailedOrders(List<Map<String, String>> list) {
        log("getFailedOrdersByPlatCallback(27)");
        sendListCallback("27", list);
    }

    /**
     * The byte counts are sent as Long under "totalSize" and "downloadSize".
     */
    public void reportGoogleAssetProgress(String moduleName, long totalBytes, long downloadBytes) {
        log("downloadGoogleAssetScheduleCallBack(76)");
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("moduleName", moduleName);
        param.put("totalSize", totalBytes);
        param.put("downloadSize", downloadBytes);
        sendCallback("76", param);
    }

    public void reportFenriRexBatchPull(int code, String msg, String key, String value, String tag) {
        log("pullFenriRexBatchCallback(50)");
        HashMap<String, Object> param = new HashMap<>();
        param.put("code", code);
        param.put("msg", msg);
        param.put("keys", key);
        // As in reportServerDataBatch, "value" holds the top-level parsed map, which is empty on
        // bad or empty JSON. "valueJson" keeps the raw text.
        param.put("value", parseJsonToMap(value));
        param.put("valueJson", value);
        param.put("mark", tag);
        // Shares id "50" with reportFenriRexPull, whose "value" is the raw string and which
        // has no "keys", "valueJson" or "mark".
        sendCallback("50", param);
    }

    public void reportGameAdsConfig(HashMap<String, Object> param) {
        log(" setGameAdsConfig(72) gameAdsConfig " + param);
        // Sends the caller's own map object as the payload, without copying it into a new map.
        sendCallback("72", param);
    }

    /**
     * The abstract hooks below are implemented by each concrete subclass. Unlike the report
     * methods, several of them return values to the caller.
     */
    public abstract int changeUserGold(int number);

    public abstract void startNewOrderCallback(String orderId);

    public abstract void afterComment();

    /**
     * A failed payment is reported by order id with an int error code and a message.
     */
    public abstract void payFailedCallback(String orderId, int errorCode, String errorMsg);


    /**
     * Returns an int to the caller, unlike the void report methods.
     */
    public abstract int launcherMiniGameCallback(int code, String msg);

    public abstract int getGameID();

    public abstract void afterVideoFailed(int videoFlag);

    public abstract boolean isInstallVersion();

    public abstract int getTotalUserGold();


    /**
     * Delivers a callback with the given id and parameters.
     */
    protected abstract void sendCallback(String methodId, HashMap<String, Object> params);

    /**
     * Delivers a callback with the given id and a list of records.
     */
    protected abstract void sendListCallback(String methodId, List<Map<String, String>> data);

    /**
     * A successful platform payment is reported by order id with a JSON string.
     */
    public abstract void platSucceedCallback(String orderId, String json);
}
