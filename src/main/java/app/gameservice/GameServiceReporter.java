/*
 * Sends game-service analytics events through ExitHelper.reportEvent and keeps two kinds of local
 * state in SharedPreferencesUtil: the last known player id and a running total for each
 * incremental achievement. The login methods all use the event name "game_service_login" and
 * differ only in the "action" value, while achievement unlocks go under "achievement". It is a
 * lazily created process-wide singleton, so every caller shares the stored totals.
 */
package app.gameservice;

import android.text.TextUtils;

import app.statistics.GaidSyncHelper;
import com.common.common.utils.ExitHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class GameServiceReporter {

    private static final String PGS_PLAYER_ID = "pgs_player_id";
    private static final String REPORT_ERROR_MSG = "error_msg";
    private static final String ACHIEVEMENT_VALUE_KEY = "achievement_value";

    /**
     * Marked volatile so that the double-checked creation in getInstance hands other threads a
     * fully constructed object.
     */
    private static volatile GameServiceReporter instance;

    public static GameServiceReporter getInstance() {
        if (instance == null) {
            synchronized (GameServiceReporter.class) {
                if (instance == null) {
                    instance = new GameServiceReporter();
                }
            }

        }
        return instance;
    }

    private GameServiceReporter() {
    }

    /**
     * 登录成功且成功获取到用户的playerId，对比本地保存的playerId和登录返回的playerId是否一致，
     * 如果不一致则更新本地保存的playerId
     *
     * @param playerId
     */
    public void savePlayerId(String playerId) {
        // Because the default is an empty string, the first call with any non-empty id counts as a
        // change; TextUtils.equals also treats null as different from "", so a null id is written
        // too.
        String localPlayerId = SharedPreferencesUtil.getInstance().getString(PGS_PLAYER_ID, "");
        LogUtil.d("GPSStatisticUtil", "本地PlayerId:" + localPlayerId + "，登录返回的playerId:" + playerId);
        if (!TextUtils.equals(playerId, localPlayerId)) {
            // The id is pushed to GaidSyncHelper and saved locally only when it changes, so
            // repeated logins with the same id cause no writes.
            GaidSyncHelper.putString(PGS_PLAYER_ID, playerId);
            SharedPreferencesUtil.getInstance().setString(PGS_PLAYER_ID, playerId);
        }
    }

    public void reportLoginSuccess() {
        Map<String, Object> extraMap = new HashMap<>(1);
        extraMap.put("action", "success");
        ExitHelper.reportEvent("game_service_login", extraMap);
    }

    public void reportLoginShow() {
        Map<String, Object> extraMap = new HashMap<>(1);
        extraMap.put("action", "show");
        ExitHelper.reportEvent("game_service_login", extraMap);
    }

    public void reportLoginFailed(String errorMsg) {
        Map<String, Object> extraMap = new HashMap<>(2);
        extraMap.put("action", "failed");
        // A null message is replaced so that the event always carries an error_msg value.
        extraMap.put(REPORT_ERROR_MSG, errorMsg == null ? "Unknown error" : errorMsg);
        ExitHelper.reportEvent("game_service_login", extraMap);
    }

    /**
     * 上报成就解锁事件
     *
     * @param showType      成就类型，0-标准成就，1-叠加成就
     * @param achievementId 成就id
     * @param userId        登录用户的userId（没有登录则用default字符代替）
     * @param increment     叠加成就增量值（只对叠加成就有效）
     */
    public void reportAchievement(int showType, String achievementId, String userId, int increment) {
        Map<String, Object> extraMap = new HashMap<>(4);
        extraMap.put("name", achievementId);
        extraMap.put("action", "unlock");
        // Only incremental achievements with a positive increment take this branch; showType 1
        // with an increment of 0 or less is reported as type "0" with no value.
        if (showType == 1 && increment > 0) {
            extraMap.put("type", "1");
            // 本地累计叠加成就的进度值
            String key = ACHIEVEMENT_VALUE_KEY + "_" + userId + "_" + achievementId;
            // The running total is kept per user and achievement: for example, key
            // "achievement_value_default_a1" holding 5 plus an increment of 2 stores and reports
            // 7.
            int value = SharedPreferencesUtil.getInstance().getInt(key, 0) + increment;
            SharedPreferencesUtil.getInstance().setInt(key, value);
            extraMap.put("value", value);
            ExitHelper.reportEvent("achievement", extraMap);
        } else {
            extraMap.put("type", "0");
            ExitHelper.reportEvent("achievement", extraMap);
        }
    }

    public void reportLoginCancel() {
        Map<String, Object> extraMap = new HashMap<>(1);
        extraMap.put("action", "cancel");
        ExitHelper.reportEvent("game_service_login", extraMap);
    }
}
