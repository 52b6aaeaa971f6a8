/*
 * Delivers the config load result to the game layer and to listeners, and sends statistics events.
 * notifyLoadState calls the game route at once after markInitialized, and before that holds the
 * latest code for markInitialized to deliver; both take the same lock. The start, success and
 * failure reports do nothing unless the isReportOnlineConfigSyncResult flag is on, while
 * reportDownloadEvent is gated by EventTracker instead and tags each event with the relationId set
 * earlier.
 */
package app.config;

import com.common.common.AppConfig;
import com.common.route.UserGameHelperRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import codec.XorDecoder;
import listener.ConfigSuccessListener;
import app.statistics.EventTracker;
import app.statistics.StatisticHelper;

/**
 * 回调通知和打点上报
 */
class OnlineConfigReporter {
    //<editor-fold defaultstate="collapsed" desc="监听">
    // code状态值，在游戏未初始化完成前暂存
    private int pendingResultCode = -1;
    // 游戏是否已初始化完成
    private boolean initialized = false;
    // 远程请求状态监听器
    private List<ConfigSuccessListener> listeners;

    /**
     * 远程请求状态监听
     *
     * @param listener 监听器
     */
    public synchronized void addConfigSuccessListener(ConfigSuccessListener listener) {
        // Null listeners are ignored; the list is created lazily with room for two, and duplicates
        // are kept, so a listener added twice is called twice.
        if (listener == null) return;
        if (this.listeners == null) this.listeners = new ArrayList<>(2);
        this.listeners.add(listener);
    }
    //</editor-fold>

    /**
     * 远程请求状态监听移除
     *
     * @param listener 监听器
     */
    public synchronized void removeConfigSuccessListener(ConfigSuccessListener listener) {
        // List.remove takes out only the first matching entry.
        if (listener == null || this.listeners == null) return;
        this.listeners.remove(listener);
    }

    /**
     * 通知游戏层初始化完成
     */
    public synchronized void markInitialized() {
        // Setting the flag under the lock makes every later notifyLoadState call go straight to
        // the game.
        this.initialized = true;
        // 立即回调等待期间的 code
        if (this.pendingResultCode != -1) {
            // -1 means no code is held; the held code is not cleared after delivery.
            ConfigFileUtils.logGameCallback("" + this.pendingResultCode);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(this.pendingResultCode);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="打点上报">
    public boolean isReportEnabled() {
        // Read on each report call and off by default.
        return AppConfig.getBoolean("isReportOnlineConfigSyncResult", false);
    }

    public void setRelationId(String relationId) {
        // Sent as relation_id with each download event; it stays empty until set.
        this.relationId = relationId;
    }

    private String relationId = "";

    // Synchronized with markInitialized: the game's start (main thread) and the fetch's end (the
    // scheduler's thread) meet here, and the code must be neither lost nor told twice.
    public synchronized void notifyLoadState(int code) {
        if (this.initialized) {
            ConfigFileUtils.logGameCallback("游戏已初始化，直接上报事件，code = " + code);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(code);
        } else {
            ConfigFileUtils.logGameCallback("游戏还未初始化，添加事件，code = " + code);
            // Only the latest code is held, so a second code before initialization overwrites the
            // first.
            this.pendingResultCode = code;
        }
        // Listeners are called only for a non-zero code, and onConfigResult tells them only that a
        // result came, not which one.
        if (this.listeners != null && !this.listeners.isEmpty() && code != 0) {
            // Iterating a copy lets a listener add or remove listeners inside onConfigResult
            // without a ConcurrentModificationException; the lock is reentrant, so such calls on
            // the same thread do not block.
            List<ConfigSuccessListener> snapshot = new ArrayList<>(this.listeners);
            for (ConfigSuccessListener l : snapshot) {
                l.onConfigResult();
            }
        }
    }

    public void reportLoadStart() {
        if (!isReportEnabled()) return;
        HashMap<String, Object> values = new HashMap<>();
        values.put("name", "start");
        StatisticHelper.trackEventSync(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), values, 1);
    }

    /**
     * runCount is passed through unchanged as the count value.
     */
    public void reportLoadSuccess(int runCount) {
        if (!isReportEnabled()) return;
        ConfigFileUtils.logGameCallback("在线参数拉取成功，上报打点OnlineConfig2");
        HashMap<String, Object> values = new HashMap<>();
        values.put("result", "success");
        values.put("count", runCount);
        String event = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
        StatisticHelper.trackEventSync(event, values, 1);
    }


    /**
     * Unlike the success event, the failure event carries no count.
     */
    public void reportLoadFailure() {
        if (!isReportEnabled()) return;
        ConfigFileUtils.logGameCallback("在线参数拉取失败，上报打点OnlineConfig2");
        HashMap<String, Object> values = new HashMap<>();
        values.put("result", "failed");
        String event = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
        StatisticHelper.trackEventSync(event, values, 1);
    }

    /**
     * 上报 OSS 文件下载事件
     *
     * @param isSuccess       是否成功
     * @param url             请求地址
     * @param requestUuid     本次请求的 uuid
     * @param count           第几次请求
     * @param downloadTime    下载耗时（毫秒）
     */
    public void reportDownloadEvent(boolean isSuccess, String url, String requestUuid, int count, int downloadTime) {
        // This event is gated by EventTracker's remotecfg permission, not by isReportEnabled, so
        // it can be sent while the other reports are off.
        if (!EventTracker.getInstance().isEventAllowed("remotecfg")) {
            ConfigFileUtils.logOss("OSS EVENT BLOCKED");
            return;
        }
        HashMap<String, Object> base = new HashMap<>();
        base.put("host", url);
        base.put("bizid", "remotecfg_oss");
        base.put("uuid", requestUuid);
        // count is the 1-based attempt number from downloadAll's retry loop, and _duration_ms
        // covers that attempt only.
        base.put("count", count);
        base.put("relation_id", relationId);
        base.put("request_status", isSuccess ? "success" : "fail");
        base.put("_duration_ms", downloadTime);
        EventTracker.getInstance().reportEvent(base);
    }
    //</editor-fold>
}
