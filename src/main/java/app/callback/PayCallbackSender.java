/*
 * Sends payment callbacks to the game: 23 for a new order, 24 for success, 25 for failure, using
 * the keys orderId, json and msg. It also sends callback 84 for a comment. Calls go straight to
 * AdmobSdkInitializer on the caller's thread, not through a GL queue, and are dropped when no
 * environment is set. Game-info queries return fixed values, and video failures go to
 * reportVideoPlayFlag.
 */
package app.callback;

import com.common.common.act.v2.ActLifecycleProxy;
import com.common.game.AdmobSdkInitializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付相关回调分发器
 */
public class PayCallbackSender extends CallbackDispatcher {

    @Override
    public void startNewOrderCallback(String orderId) {
        log("startNewOrderCallback(23), orderId:" + orderId);

        final HashMap<String, Object> params = new HashMap<>(2);
        params.put("orderId", orderId);

        sendCallback("23", params);
    }

    @Override
    public void platSucceedCallback(String orderId, String json) {
        log("platSucceedCallback(24), orderId:" + orderId + ",json:" + json);

        final HashMap<String, Object> params = new HashMap<>(4);
        params.put("orderId", orderId);
        params.put("json", json);

        sendCallback("24", params);
    }

    @Override
    public void payFailedCallback(String orderId, int errorCode, String errorMsg) {
        log("payFailedCallback(25), orderId:" + orderId + ",erroMsg:" + errorMsg);

        final HashMap<String, Object> params = new HashMap<>(4);
        params.put("orderId", orderId);
        // -1 means no error code, and the key is then left out.
        if (errorCode != -1) {
            params.put("errorCode", errorCode);
        }
        params.put("msg", errorMsg);

        sendCallback("25", params);
    }


    /**
     * These getters return fixed values; this dispatcher never asks the game for its game id,
     * install version, gold or mini game.
     */
    @Override
    public int getGameID() {
        return 0;
    }

    @Override
    public void afterVideoFailed(int videoFlag) {
        // Hands the flag to the inherited reportVideoPlayFlag with a second argument of 1, instead
        // of sending a callback.
        reportVideoPlayFlag(videoFlag, 1);
    }

    @Override
    public boolean isInstallVersion() {
        return true;
    }

    @Override
    public int launcherMiniGameCallback(int code, String msg) {
        return 0;
    }

    @Override
    public void afterComment() {
        log("好评回调了");
        // Sends callback 84 with no map, while GameInfoBridge uses 85 for the same event.
        sendCallback("84", null);
    }

    @Override
    public int getTotalUserGold() {
        return 0;
    }

    @Override
    public int changeUserGold(int number) {
        return 0;
    }

    /**
     * 游戏方接收列表类型返回值
     */
    @Override
    protected void sendListCallback(String type, List<Map<String, String>> listParam) {
        AdmobSdkInitializer admobSdkInitializer = (AdmobSdkInitializer) ActLifecycleProxy.getInstance().getEnv();
        if (admobSdkInitializer != null) {
            // The list is delivered at once, on the thread that called this method.
            admobSdkInitializer.commonCallbackByList(type, listParam);

        }
    }

    /**
     * 游戏方接收map类型返回值
     */
    @Override
    protected void sendCallback(String type, HashMap<String, Object> map) {
        AdmobSdkInitializer admobSdkInitializer = (AdmobSdkInitializer) ActLifecycleProxy.getInstance().getEnv();
        if (admobSdkInitializer != null) {
            // Runs at once on the caller's thread, so the game receives the map before this method
            // returns.
            admobSdkInitializer.commonCallbackByMap(type, map);
        }
    }
}
