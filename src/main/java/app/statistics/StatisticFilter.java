/*
 * Singleton that every tracked analytics event passes through before upload; it samples some
 * events and enriches the parameters of others. track is the entry point. UI, element and
 * game_behavior events are allowed by comparing a persisted random user bucket with an online
 * ratio. Start events for a game, mode or level increment per-key counters in SharedPreferences
 * and record the current game, mode and level. Further handlers capture the video name,
 * difficulty, mode level name and recent network status. When the caller sets filter flag 1,
 * recordEvent remembers the last event not on an exclusion list, and that online list is reloaded
 * on app_home and app_run.
 */
package app.statistics;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.android.volley.toolbox.Volley;
import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.interstitial.cooldown.InterstitialCooldownManager;
import toolkit.PackageUtil;
import codec.XorDecoder;
import config.OnlineConfigManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticFilter {
    /**
     * Holds the caller's own map, not a copy, so later changes the caller makes to it show up
     * through getLastEventParams.
     */
    private HashMap<String, Object> lastEventParams;
    private String lastEventName;
    private String gameName;
    private String modeName;
    private int currentLevel;
    private String mainGameName;
    /**
     * 0 means not yet loaded; getUserRatio fills it in on first use.
     */
    private int userRatio = 0;
    /**
     * volatile supports the double-checked locking in getInstance.
     */
    private volatile static StatisticFilter instance;
    private int difficulty = -1;
    private volatile String modeLevelName = "";
    private String videoName;
    private List<String> onlineFilterList;
    /**
     * The last config string applied by loadFilterList, kept so that an unchanged config is not
     * parsed again.
     */
    private String lastFilterConfig = "";

    /**
     * Filled only by loadProperties; getProperties returns this live map.
     */
    private final HashMap<String, Object> properties = new HashMap<>(4);
    /**
     * Events in this list and in the pay, ad and app lists are never recorded as the last event.
     */
    private final List<String> gamingEvents = Arrays.asList("gaming", "mode_gaming", "level_gaming", "app_run", "ui_open", "ui_close", "element_use", "game_background");
    private final List<String> videoEvents = Arrays.asList("video_show", "video_click", "video_play", "video_success", "video_unable", "", "video_fail");
    private final List<String> payEvents = Arrays.asList("pay_show", "pay_click", "pay_success", "pay_fail", "resume_request", "resume_success"
            , "subscriptions_cancel", "subscriptions_over", "subscriptions_renew");
    private final List<String> adEvents = Arrays.asList(
            XorDecoder.xorDecode(new byte[]{}, new byte[]{}),
            "ads_revenue",
            XorDecoder.xorDecode(new byte[]{}, new byte[]{}),
            XorDecoder.xorDecode(new byte[]{}, new byte[]{}),
            "ad_success_duration",
            XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "inters_show_level", "inters_click_level", "video_click_level",
            "Insertads_all", "Insertads_select", "Insertads_show", "Insertads_nonet", "Insertads_nonet_permission",
            "stay_ad", "stay_ads_show", "stay_ads_click", "stay_ads_destory", "stay_receiver", "stay_service", "staty_activity",
            "stay_permission"
    );
    private final List<String> appEvents = Arrays.asList(
            "app_open", "start_act", "game_act", "app_home", "app_run_level", "app_close", "app_foreground",
            "app_background", "start_act_exception", XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "app_permisssion_agree", "get_config",
            "ads_revenue", "ads_user_value"
    );

    /**
     * Only events in this list receive the recent network status fields.
     */
    private final List<String> recentReportEvents = Arrays.asList(
            "app_open", "insert_select", "insert_show", "insert_close", "video_click", "video_play", "video_success", "video_fail",
            XorDecoder.xorDecode(new byte[]{}, new byte[]{}), XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "click_ad_cover_view", "terminate_ad_activity",
            "block_auto_popup_ad", "report_exception_vc_activity", "max_init_event", "app_exception",
            "user_feedback", "ad_game_reward");

    /**
     * Reads the online filter list once at construction; later reloads happen on app_home and
     * app_run.
     */
    private StatisticFilter() {
        loadFilterList();
    }

    private void log(String str) {
        LogUtil.log("COM-StatisticFilter", str);
    }

    private void handleVideoEvent(String eventName, HashMap<String, Object> params) {
        // params.get runs only for listed events, so params must be non-null for them.
        if (videoEvents.contains(eventName)) {
            videoName = StringUtils.getString(params.get("video_name"));
        }
    }

    private void handleGameStart(String eventName, HashMap<String, Object> params) {
        if (EVENT_GAME_START.equals(eventName)) {
            // A game_start without mode_level_name resets the stored name to an empty string
            // instead of keeping the previous one.
            modeLevelName = StringUtils.getStringOrDefault(params.get("mode_level_name"), "");
        }
    }

    /**
     * Double-checked locking: the first, unsynchronized check avoids taking the lock once the
     * instance exists. The second check inside the lock stops two threads from each creating an
     * instance.
     */
    public static StatisticFilter getInstance() {
        if (instance == null) {
            synchronized (StatisticFilter.class) {
                if (instance == null) {
                    instance = new StatisticFilter();
                }
            }
        }
        return instance;
    }

    private void handleDifficulty(String eventName, HashMap<String, Object> params) {
        // Covers start, mode_start, game_start and game_continue. For example, params
        // {mode_difficulty: 2} set difficulty to 2, and a later game_start without the key sets it
        // back to -1.
        if (EVENT_START.equals(eventName)
                || EVENT_MODE_START.equals(eventName)
                || EVENT_GAME_START.equals(eventName)
                || EVENT_GAME_CONTINUE.equals(eventName)) {
            difficulty = StringUtils.getIntOrDefault(params.get("mode_difficulty"), -1);
        }
    }

    private void recordEvent(String eventName, HashMap<String, Object> params) {
        // The reload happens before the exclusion checks, so a newly loaded list already applies
        // to this app_home or app_run event.
        if (EVENT_APP_HOME.equals(eventName) || EVENT_APP_RUN.equals(eventName)) {
            loadFilterList();
        }
        if (gamingEvents.contains(eventName) || payEvents.contains(eventName) || adEvents.contains(eventName) || appEvents.contains(eventName)) {
            return;
        }
        if (null != onlineFilterList && onlineFilterList.contains(eventName)) {
            LogUtil.log("COM-StatisticFilter", "current event is filter by online filter, event = " + eventName);
            return;
        }
        lastEventName = eventName;
        lastEventParams = params;
    }

    /**
     * Keeps one counter per key under the GAME_PARAM tag; with add false the stored value is only
     * read. For example, with 4 stored, a start event saves and returns 5, while a gaming event
     * returns 4 and leaves it unchanged.
     */
    private int countEvent(String eventName, boolean add) {
        int count = SharedPreferencesUtil.getInstance().getIntWithTag(TAG_GAME_PARAM,
                eventName, 0);
        if (add) {
            count++;
            SharedPreferencesUtil.getInstance().setIntWithTag(TAG_GAME_PARAM,
                    eventName, count);
        }
        log(eventName + " count:" + count);
        return count;
    }

    private void attachNetStatus(String eventName, HashMap<String, Object> params) {
        RequestStatusRecord.RecentStatus status = RequestStatusRecord.getRecentRequestInfo();
        if (null == status) {
            return;
        }
        // Fields are added only when a recent request status exists and the event is in
        // recentReportEvents.
        if (!recentReportEvents.contains(eventName)) {
            return;
        }
        params.put("recent_net_status", status.getRequestSuccess());
        params.put("recent_net_bizname", status.getBizName());
    }

    private void loadFilterList() {
        String config = OnlineConfigManager.getConfigValue("last_event_filter");
        // An empty config keeps the previous list, and an identical string skips parsing again.
        if (!TextUtils.isEmpty(config) && !config.equals(lastFilterConfig)) {
            try {
                // For example, "a, b ,c" splits into "a", " b " and "c", which are then trimmed to
                // a, b and c; an empty entry, as in "a,,b", stays as an empty string.
                String[] lastEventFilterList = config.split(",");
                List<String> list = new ArrayList<>(Arrays.asList(lastEventFilterList));
                for (int i = 0; i < list.size(); i++) {
                    list.set(i, list.get(i).trim());
                }
                // Both fields are assigned only after the loop finishes, so a failure leaves the
                // old list and config in place.
                onlineFilterList = list;
                lastFilterConfig = config;
                LogUtil.log("COM-StatisticFilter", "在线参数下发的last event过滤列表为 = " + onlineFilterList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bucket is read from SharedPreferences on first use. If none is stored, one is drawn with
     * CommonUtil.randomInt(1, 100) and saved, so the install keeps the same bucket across
     * launches.
     */
    public int getUserRatio() {
        if (0 == userRatio) {
            userRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(),
                    "app_user_ratio", 0);
            if (0 == userRatio) {
                userRatio = CommonUtil.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(),
                        "app_user_ratio", userRatio);
            }
        }
        return userRatio;
    }

    /**
     * 统计过滤的主入口
     *
     * @param eventName 事件名
     * @param param     参数
     * @return 是否允许上传
     */
    public boolean track(String eventName, HashMap<String, Object> param, int... filter) {
        // eventName must be non-null, because equals is called on it. These three events return
        // the sampling result at once and skip the counters, handlers and recording.
        if (eventName.equals("ui_open") ||
                eventName.equals("ui_close") ||
                eventName.equals("element_use")) {
            return isUiAndElementAllowed();
        }
        // game_behavior also returns before any state is updated.
        if ("game_behavior".equals(eventName)) {
            return isGameBehaviorAllowed();
        }
        if (eventName.equals(EVENT_START) || eventName.equals("gaming")) {
            // String.valueOf turns a missing game_name into "null", which then serves as the
            // counter key and the stored game name.
            String game_name = String.valueOf(param.get("game_name"));
            boolean isAdd = eventName.equals(EVENT_START);
            param.put("total_count", countEvent(game_name, isAdd));
            if (isAdd) {
                // Switching to a different game clears the mode and level; the first start, while
                // gameName is still null, clears nothing.
                if (null != gameName && !gameName.equals(game_name)) {
                    modeName = "";
                    currentLevel = 0;
                }
                gameName = game_name;
            }
        }
        if (eventName.equals(EVENT_MODE_START) || eventName.equals("mode_gaming")) {
            String game_name = String.valueOf(param.get("game_name"));
            String mode_name = String.valueOf(param.get("mode_name"));
            // An empty game_name gives the key ""; otherwise, for example, game puzzle and mode
            // easy give puzzle_easy.
            String key = TextUtils.isEmpty(game_name) ? "" : game_name + "_" + mode_name;
            boolean isAdd = eventName.equals(EVENT_MODE_START);
            param.put("total_count", countEvent(key, isAdd));
            if (isAdd) {
                // Only a change of mode resets the level; the game name is also overwritten here.
                if (null != modeName && !modeName.equals(mode_name)) {
                    currentLevel = 0;
                }
                gameName = game_name;
                modeName = mode_name;
            }
        }
        if (eventName.equals(EVENT_GAME_START) || eventName.equals("level_gaming")
                || eventName.equals(EVENT_GAME_CONTINUE)) {
            String game_name = String.valueOf(param.get("game_name"));
            String mode_name = String.valueOf(param.get("mode_name"));
            int mode_level = StringUtils.getIntOrDefault(param.get("mode_level"), 0);
            // Empty parts are dropped together with their underscores. For example, puzzle, easy
            // and 3 give puzzle_easy_3, and an empty mode gives puzzle_3.
            String key = (TextUtils.isEmpty(game_name) ? "" : game_name + "_") +
                    (TextUtils.isEmpty(mode_name) ? "" : mode_name + "_") +
                    mode_level;
            boolean isAdd = eventName.equals(EVENT_GAME_START);
            param.put("total_count", countEvent(key, isAdd));
            // game_continue updates game, mode and level just as game_start does, but it does not
            // increment the counter.
            if (isAdd || eventName.equals(EVENT_GAME_CONTINUE)) {
                gameName = game_name;
                modeName = mode_name;
                currentLevel = mode_level;
            }
        }

        handleVideoEvent(eventName, param);
        handleDifficulty(eventName, param);
        // Every event that reaches this point is also passed to the interstitial cooldown manager,
        // after the difficulty step and before game-start handling.
        InterstitialCooldownManager.getInstance().onAdEvent(eventName);
        handleGameStart(eventName, param);
        attachNetStatus(eventName, param);

        // An event is recorded as the last event only when the caller passes flag 1 in filter, as
        // checked by StatisticHelper.matchesFlag.
        if (StatisticHelper.matchesFlag(1, filter)) {
            recordEvent(eventName, param);
        }
        // Events past the sampled cases are always allowed; for them this method only enriches and
        // records.
        return true;
    }

    public String getModeName() {
        return modeName;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    private static final String TAG_GAME_PARAM = "GAME_PARAM";
    private static final String EVENT_START = "start";
    private static final String EVENT_MODE_START = "mode_start";
    private static final String EVENT_GAME_START = "game_start";
    private static final String EVENT_APP_RUN = "app_run";
    private static final String EVENT_APP_HOME = "app_home";
    private static final String EVENT_GAME_CONTINUE = "game_continue";

    /**
     * Allowed when the user's bucket is at or below the online GameBehaviorRatio, and a ratio of 0
     * disables it. For example, bucket 37 passes with ratio 50 and fails with ratio 30.
     */
    public boolean isGameBehaviorAllowed() {
        int mRatio = getUserRatio();
        int ratio = StringUtils.getIntOrDefault(KeyboardUtil.getOnlineConfigParams("GameBehaviorRatio"), 0);
        log("GameBehaviorRatio,mRatio:" + mRatio + ",GameBehaviorRatio:" + ratio);
        if (0 == ratio) {
            return false;
        }
        return mRatio <= ratio;
    }

    /**
     * Uses "undefine" for an empty game or mode name; the level is reported as stored, which is 0
     * until one has been set.
     */
    public HashMap<String, Object> getGameInfo() {
        HashMap<String, Object> ret = new HashMap<>();
        if (!TextUtils.isEmpty(gameName)) {
            ret.put("game_name", gameName);
        } else {
            ret.put("game_name", "undefine");
        }

        if (!TextUtils.isEmpty(modeName)) {
            ret.put("mode_name", modeName);
        } else {
            ret.put("mode_name", "undefine");
        }
        ret.put("mode_level", currentLevel);
        return ret;
    }

    public String getGameName() {
        return gameName;
    }

    public String getLastEventName() {
        return lastEventName;
    }

    public int getLevel() {
        return currentLevel;
    }

    /**
     * Applies the same bucket comparison, here against UIAndElementRatio.
     */
    public boolean isUiAndElementAllowed() {
        int mRatio = getUserRatio();
        int ratio = StringUtils.getIntOrDefault(KeyboardUtil.getOnlineConfigParams("UIAndElementRatio"), 0);
        log("UIAndElementFilter,mRatio:" + mRatio + ",UIAndElementRatio:" + ratio);
        if (0 == ratio) {
            return false;
        }
        return mRatio <= ratio;
    }

    public String getModeLevelName() {
        return modeLevelName == null ? "" : modeLevelName;
    }

    /**
     * Applies the same bucket rule with AdReportRatio; track in this class does not call it.
     */
    public boolean isAdReportAllowed() {
        int mRatio = getUserRatio();
        int ratio = StringUtils.getIntOrDefault(KeyboardUtil.getOnlineConfigParams("AdReportRatio"), 0);
        log("AdReportRatio,mRatio:" + mRatio + ",AdReportRatio:" + ratio);

        if (0 == ratio) {
            return false;
        }
        return mRatio <= ratio;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * Replaces the contents of properties with the parsed JSON object. Because the map is cleared
     * first, an empty string, "{}", an empty or null parse result, or a parse failure all leave it
     * empty.
     */
    public void loadProperties(String strJson) {
        properties.clear();
        if (TextUtils.isEmpty(strJson) || "{}".equals(strJson)) {
            return;
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();

            Map<String, Object> map = gson.fromJson(strJson, type);
            if (null == map || map.isEmpty()) {
                return;
            }
            properties.putAll(map);
        } catch (Exception e) {
            log("parse properties failed, properties: " + strJson);
        }
    }

    public int getDifficulty() {
        return difficulty;
    }

    public HashMap<String, Object> getLastEventParams() {
        return lastEventParams;
    }

    /**
     * Read once from the application's MAIN_GAME_NAME meta-data and cached, with a missing key
     * cached as "". If the lookup throws, null is returned and the lookup is tried again on the
     * next call.
     */
    public String getMainGameName() {
        if (null == mainGameName) {
            try {
                ApplicationInfo info = PackageUtil.getApplicationInfo(UserAppHelper.getApplication());
                mainGameName = null == info.metaData.get("MAIN_GAME_NAME") ? "" :
                        StringUtils.getString(info.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mainGameName;
    }
}
