/*
 * Sends callbacks to the game through the AdmobSdkInitializer that ActLifecycleProxy holds as its
 * environment. One-way notifications (purchase events on 32, comment on 85, video result on 75) go
 * through sendCallback, which queues them on the game's GL surface thread. Queries (game id,
 * install version, gold, mini game) call commonCallbackByMap at once on the caller's thread and
 * parse the returned string. With no environment or no GL view, notifications are dropped. Queries
 * then get "", which parses to 0 or false.
 */
package app.callback;

import com.common.common.act.v2.ActLifecycleProxy;
import com.common.game.AdmobSdkInitializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏信息相关回调分发器
 */
public class GameInfoBridge  extends CallbackDispatcher {

    @Override
    public void payFailedCallback(final String orderId, int errorCode, final String errorMsg) {
        log("payFailedCallback(buyProductCallBack 32)---orderId:" + orderId + ",errorMsg:" + errorMsg);

        final HashMap<String, Object> params = new HashMap<>(4);
        // All three purchase events share callback 32, told apart by type: 2 from startNewOrderCallback, 3
        // from platSucceedCallback, 4 from payFailedCallback. Keys are "orderID" and "errorMsg", unlike
        // PayCallbackSender.
        params.put("type", 4);
        params.put("orderID", orderId);
        // -1 means no error code, and the key is then left out of the map.
        if (errorCode != -1) {
            params.put("errorCode", errorCode);
        }
        params.put("errorMsg", errorMsg);

        sendCallback("32", params);
    }

    @Override
    public void afterComment() {
        log("afterComment(85)");
        // Sends a null map, so the game gets no parameters with callback 85.
        sendCallback("85", null);
    }

    @Override
    public int getGameID() {
        // 获取GameID
        String key = "105";
        log("getGameID(105)");
        String result = invokeGameCallback(key, null);
        // A missing environment gives "", which parses to 0, so 0 can't be told apart from a real
        // id of 0.
        int gameId = parseIntResult(result);
        log("getGameID(105)---result:" + gameId);
        return gameId;
    }

    /**
     * 通知游戏方视频广告的播放结果
     *
     * @param videoFlag 视频播放标记
     */
    @Override
    public void afterVideoFailed(final int videoFlag) {
        log("afterVideoFailed(75)---videoFlag:" + videoFlag);

        final HashMap<String, Object> params = new HashMap<>(2);
        // The video flag is passed on unchanged under the key "videoFlag".
        params.put("videoFlag", videoFlag);
        sendCallback("75", params);

    }

    @Override
    public void startNewOrderCallback(String orderId) {
        log("startNewOrderCallback(buyProductCallBack 32), orderId:" + orderId);

        final HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", 2);
        params.put("orderID", orderId);
        // Sends an empty errorMsg so the key is present for all three purchase types.
        params.put("errorMsg", "");

        sendCallback("32", params);
    }

    @Override
    public void platSucceedCallback(String orderId, String json) {
        log("platSucceedCallback(buyProductCallBack 32)---orderId:" + orderId + ",json:" + json);

        final HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", 3);
        params.put("orderID", orderId);
        // On success the payload json travels under the "errorMsg" key.
        params.put("errorMsg", json);

        sendCallback("32", params);
    }

    @Override
    public boolean isInstallVersion() {
        // 判断是否为安装版本
        String key = "101";
        log("isInstallVersion(101)");
        String result = invokeGameCallback(key, null);
        // Only the exact string "1" gives true; "true", "01" or "" give false.
        boolean isInstall = parseBooleanResult(result);
        log("isInstallVersion(101)---result:" + isInstall);
        return isInstall;
    }

    /**
     * 获取用户总金币
     *
     * @return 用户总金币
     */
    @Override
    public int getTotalUserGold() {
        String key = "103";
        log("getTotalUserGold(103)");
        String result = invokeGameCallback(key, null);
        int totalUserGold = parseIntResult(result);
        log("getTotalUserGold(103)---result:" + totalUserGold);
        return totalUserGold;
    }

    /**
     * 改变用户金币
     *
     * @param number 改变的金币数量
     * @return 游戏方返回的结果
     */
    @Override
    public int changeUserGold(int number) {
        String key = "104";
        log("changeUserGold(104)---number:" + number);
        final HashMap<String, Object> params = new HashMap<>(2);
        params.put("number", number);
        String result = invokeGameCallback(key, params);
        // The game's returned value is taken as the new gold total; a non-numeric reply becomes 0.
        int totalUserGold = parseIntResult(result);
        log("changeUserGold(104)---result:" + totalUserGold);
        return totalUserGold;
    }


    /**
     * 小游戏启动回调
     *
     * @param code 回调码
     * @param msg  回调信息
     * @return 游戏方返回的结果
     */
    @Override
    public int launcherMiniGameCallback(int code, String msg) {
        String key = "99";
        final HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("msg", msg);
        log("launcherMiniGameCallback(99)---code:" + code + ",msg:" + msg);
        String result = invokeGameCallback(key, params);
        int gameResult = parseIntResult(result);
        log("launcherMiniGameCallback(99)---result:" + gameResult);
        return gameResult;
    }


    /**
     * Maps the game's string reply to a boolean and logs the value before and after.
     */
    private boolean parseBooleanResult(String result) {
        log("getBooleanResult---before:" + result);
        boolean response = false;
        if ("1".equals(result)) {
            response = true;

        }
        log("getBooleanResult---result:" + response);
        return response;
    }


    /**
     * Integer.parseInt throws NumberFormatException for null, "", "abc" and out-of-range values
     * such as "2147483648". Each of these is caught and gives 0, e.g. "42" gives 42 but "4.2"
     * gives 0.
     */
    private int parseIntResult(String result) {
        int response = 0;
        try {
            response = Integer.parseInt(result);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 游戏方接收列表类型返回值
     */
    @Override
    protected void sendListCallback(String type, List<Map<String, String>> listParam) {
        // The cast throws ClassCastException if the environment is some other type.
        AdmobSdkInitializer admobSdkInitializer = (AdmobSdkInitializer) ActLifecycleProxy.getInstance().getEnv();
        if (admobSdkInitializer != null) {
            if (admobSdkInitializer.getGameGLSurfaceView() != null) {
                // queueEvent runs the lambda later on the GL thread, so this method returns before
                // the game sees the list.
                admobSdkInitializer.getGameGLSurfaceView().queueEvent(() -> dispatchListCallback(admobSdkInitializer, type, listParam));
            }
        }
    }

    /**
     * Takes a raw List so the lambda can pass the typed list through.
     */
    private static void dispatchListCallback(AdmobSdkInitializer admob, String type, List list) {
        admob.commonCallbackByList(type, list);
    }

    /**
     * 游戏方接收map类型返回值
     */
    @Override
    protected void sendCallback(String type, HashMap<String, Object> map) {
        AdmobSdkInitializer admobSdkInitializer = (AdmobSdkInitializer) ActLifecycleProxy.getInstance().getEnv();
        if (admobSdkInitializer != null) {
            if (admobSdkInitializer.getGameGLSurfaceView() != null) {
                // The map is captured by reference and read later on the GL thread, so callers
                // build a fresh map for each call.
                admobSdkInitializer.getGameGLSurfaceView().queueEvent(() -> dispatchMapCallback(admobSdkInitializer, type, map));
            }
        }
    }

    private static void dispatchMapCallback(AdmobSdkInitializer admob, String type, HashMap map) {
        admob.commonCallbackByMap(type, map);
    }


    /**
     * Unlike sendCallback, this runs on the calling thread because the caller needs the string
     * result. It returns "" when there is no environment.
     */
    private String invokeGameCallback(String key, HashMap<String, Object> parameters) {
        AdmobSdkInitializer admobSdkInitializer = (AdmobSdkInitializer) ActLifecycleProxy.getInstance().getEnv();
        if (admobSdkInitializer != null) {
            return admobSdkInitializer.commonCallbackByMap(key, parameters);

        }
        return "";
    }


}
