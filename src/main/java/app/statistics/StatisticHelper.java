/*
 * Routes analytics events from app code to the ad manager and to up to three reporting targets,
 * and reports app lifecycle and user-day changes. Most public track methods funnel into
 * trackEventInternal and then trackEvent. There the event passes StatisticFilter and the ad-show
 * check, is always handed to AdsManagerHelper, and is renamed by AdEventHelper. It then goes to
 * AppsFlyerHelper (flag 3) or FirebaseHelper (flag 4) only if it is an attribute event, and to
 * GaidSyncHelper (flag 1) for any event that passed the checks. init must run first, because it
 * starts the SDKs and registers the session listener that keeps the stored user day current.
 */
package app.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.AppConfig;
import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.statistic2.StatisticsManager2;
import com.common.common.utils.BackgroundTimeStore;
import com.common.common.utils.LaunchStats;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StringUtils;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskManager;

import app.sdk.bridge.BridgeHelper;
import codec.XorDecoder;
import session.SessionCallback;
import session.SessionHelper;
import adevent.AdEventHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计埋点工具类
 */
public class StatisticHelper {
    
    /**
     * Used as the log tag and as the name given to the executor and its tasks.
     */
    private static final String TAG = "COM-StatisticHelper";
    
    /**
     * Created on first use by getExecutor; volatile so the double-checked locking there publishes
     * a fully built executor to other threads.
     */
    private static volatile ExecutorService executor = null;
    
    /**
     * Skips the filter, the ad manager and flags 3 and 4; the event goes only to GaidSyncHelper
     * with a null date, and a null params map drops it entirely.
     */
    public static void onEvent(Context context, String event, HashMap<String, Object> params) {
        if (LogUtil.loggingEnabled) {
            logDebug("统计SDK-事件统计：" + event + ",param:" + params);
        }
        if (params != null) {
            GaidSyncHelper.syncEvent(event, params, null);
        }
    }
    
    public static void onAppForeground() {
        logDebug("统计SDK进入前台");
        
        // 根据配置在进入前台时上报天数事件
        boolean enabled = AppConfig.getBoolean("onAppEnterForegroundReportDayStart", false);
        if (enabled) {
            onForegroundDayStart(UserAppHelper.getApplication());
        }
        
        // Reads the time stored under "app_background" by onAppBackground; if nothing is stored,
        // app_foreground is sent with an empty map instead.
        Long backgroundTime = BackgroundTimeStore.getInstance().getTime("app_background");
        if (backgroundTime != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("background_duration", backgroundTime);
            // Platform 0 alone matches every flag in matchesFlag; the Date is taken now, on the
            // caller's thread, so the report keeps the real foreground time even if the task runs
            // later.
            StatisticHelper.trackEventAsync("app_foreground", params, new Date(), 0);
        } else {
            StatisticHelper.trackEventAsync("app_foreground", new HashMap<>(), new Date(), 0);
        }
        BuglyHelper.reportActiveEvent("app_foreground_apm", null);
    }
    
    public static void onForegroundDayStart(Context context) {
        AppsFlyerHelper.onEventNextDayStart(context);
    }
    
    public static void onAppBackground(Context context) {
        logDebug("统计SDK进入后台");
        
        // 取最近一次事件名及其参数作为 last_event 上报
        HashMap<String, Object> params = new HashMap<>();
        // If the last event's params also hold a "last_event" key, putAll runs after the put and
        // that value replaces the name.
        String lastEventName = StatisticFilter.getInstance().getLastEventName();
        HashMap<String, Object> lastEventParams = StatisticFilter.getInstance().getLastEventParams();
        if (lastEventName != null) {
            params.put("last_event", lastEventName);
            if (lastEventParams != null) {
                params.putAll(lastEventParams);
            }
        }
        // Runs on the calling thread, so the event is handed on before the method returns and
        // before the background time is stored.
        StatisticHelper.trackEventSync("app_background", params, 0);
        
        // Saved after the event is tracked, so the next onAppForeground can read it.
        BackgroundTimeStore.getInstance().saveTime("app_background", System.currentTimeMillis());
        BuglyHelper.reportActiveEvent("app_background_apm", null);
        StatisticsManager2.getInstance().onAppBackground();
    }

    public static void initWithActivity(Activity activity) {
        logDebug("统计SDK初始化(GameAct)");
    }
    
    /**
     * Nested objects and arrays become maps and lists, so {"a":1,"b":{"c":[2]}} gives a=1,
     * b={c=[2]}. Any exception, including malformed JSON, is printed and the event is dropped.
     */
    public static void trackJsonEvent(String eventName, String jsonParams, int... platforms) {
        try {
            HashMap<String, Object> paramMap = new HashMap<>();
            JSONObject json = new JSONObject(jsonParams);
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = convertJson(json.get(key));
                paramMap.put(key, value);
            }
            trackEventSync(eventName, paramMap, platforms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the attribute flag directly and skips the "att" lookup in trackEventInternal; the date
     * is null.
     */
    public static void trackAttributeEvent(String eventName, HashMap<String, Object> attributes, boolean bundleEvent, int... platforms) {
        trackEvent(eventName, attributes, bundleEvent, null, platforms);
    }

    public static void init(Context context) {
        logDebug("统计SDK初始化(Application)");
        // The flag defaults to false when the config key is absent.
        boolean reportOnDelay = AppConfig.getBoolean("delayReportStatistic", false);
        AppsFlyerHelper.initSdk(UserAppHelper.getApplication(), reportOnDelay);
        GaidSyncHelper.startSync(UserAppHelper.getApplication());
        StatisticInitializer initializer = new StatisticInitializer();
        // registerDayListener comes last; it needs LaunchStats data and registers the session
        // callback that calls checkNewDay.
        initializer.initialize(context);
        // 注册用户天数的监听回调，跨天时自动重新上报用户属性
        registerDayListener(context);
    }
    
    public static void onCustomEvent(String eventName, String eventValue) {
    }
    
    public static void setDebugMode(boolean debugMode) {
        logDebug("设置Debug模式:" + debugMode);
    }
    
    public static void onPageStart(String pageName) {
        logDebug("统计SDK-页面开始");
    }

    public static void onPageEnd(String pageName) {
        logDebug("统计SDK-页面结束");
    }
    
    public static void onGameLevelStart(String levelName) {
        logDebug("统计SDK-游戏等级开始");
    }
    
    public static void onGameLevelComplete(String levelName) {
        logDebug("统计SDK-游戏等级完成");
    }
    
    public static void onGameLevelFail(String levelName) {
        logDebug("统计SDK-游戏等级失败");
    }
    
    public static void onPurchaseItem(String itemName, int quantity, double price) {
        logDebug("统计SDK-购买道具:" + itemName + ", number:" + quantity + ", price" + price);
    }
    
    /**
     * Sent as an attribute event to flags 1 and 4 only, so FirebaseHelper and GaidSyncHelper get
     * it. AppsFlyer receives the level only through reportOnlineLevel above.
     */
    public static void onAppRunLevel(int seconds) {
        logDebug("统计SDK-App使用时长等级:" + seconds);
        AppsFlyerHelper.reportOnlineLevel(seconds);
        BridgeHelper.getInstance().setRunLevel(seconds);
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", seconds);
        trackEvent("app_run_level", params, true, null, 1, 4);
    }
    
    public static void reportPurchase(Float value, String contentType, String contentId, String currency) {
        logDebug("统计SDK-上报购买信息："
                + value
                + ",contentType:" +
                contentType
                + ",contentId:" +
                contentId
                + ",currency:" +
                currency);
        AppsFlyerHelper.reportRevenue(value, contentType, contentId, currency);
    }

    public static void trackSimpleEvent(String eventName, int... platforms) {
        // A fresh mutable map is passed, because trackEventInternal may remove keys from it;
        // trackEvent also falls back here when params is null.
        trackEventSync(eventName, new HashMap<>(), platforms);
    }
    
    public static void trackEventAsync(
            final String eventName,
            final HashMap<String, Object> params,
            final Date date,
            final int... platforms
    ) {
        // The params map is used by reference in the task, so a caller that changes it after this
        // call can change what gets reported.
        getExecutor().execute(new NamedTask(TAG) {
            @Override
            protected void execute() {
                trackEventInternal(eventName, params, date, platforms);
            }
        });
    }
    
    public static void trackEventInBackground(String eventName, HashMap<String, Object> params, int... platforms) {
        trackEventAsync(eventName, params, null, platforms);
    }
    
    public static void trackEventSync(String eventName, HashMap<String, Object> params, int... platforms) {
        trackEventInternal(eventName, params, null, platforms);
    }
    
    /**
     * The "att" entry is taken out of the caller's map, so it is not reported as a property. For
     * {"att":"true","x":1}, bundleEvent becomes whatever StringUtils.toBooleanOrDefault returns
     * for "true" (false if it cannot convert), and the map is left as {x=1}.
     */
    private static void trackEventInternal(String event, HashMap<String, Object> eventMap, Date date, int... platforms) {
        boolean bundleEvent = false;
        if (eventMap != null && eventMap.containsKey("att")) {
            bundleEvent = StringUtils.toBooleanOrDefault(eventMap.get("att"), false);
            eventMap.remove("att");
        }
        trackEvent(event, eventMap, bundleEvent, date, platforms);
    }

    private static void trackEvent(String event, HashMap<String, Object> params, boolean bundleEvent, Date date, int... platforms) {
        // A null map loses both the attribute flag and the date, because trackSimpleEvent goes
        // back through trackEventSync with an empty map.
        if (params == null) {
            logDebug("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            trackSimpleEvent(event, platforms);
            return;
        }
        
        // 过滤检查（使用 StatisticFilter）
        if (!StatisticFilter.getInstance().track(event, params, platforms)) {
            if (LogUtil.isDebugMode()) {
                logDebug("统计SDK-新统计：" + event + " [SET FILTER], properties:" + params.toString());
            }
            // 给广告发送数据
            AdsManagerHelper.getInstance().onNewEvent(event, params);
            return;
        }
        
        // 检查是否应该过滤广告显示事件（使用 AdEventHelper）
        if (AdEventHelper.isAdShowEvent(event, params)) {
            if (LogUtil.isDebugMode()) {
                logDebug("统计SDK-新统计：AdShowEvent ：" + event + " [SET FILTER], properties:" + params.toString());
            }
            // 给广告发送数据
            AdsManagerHelper.getInstance().onNewEvent(event, params);
            return;
        }

        // 给广告发送数据
        AdsManagerHelper.getInstance().onNewEvent(event, params);
        
        // 使用 AdEventHelper 进行事件映射
        String eventName = AdEventHelper.getEventName(event, params);
        
        if (LogUtil.loggingEnabled) {
            // app_launch is logged at verbose level; every other event is logged at debug level.
            if (TextUtils.equals("app_launch", eventName)) {
                logVerbose("统计SDK-新统计：" + eventName + ", properties:" + params.toString() + ". isAttribute:" + bundleEvent);
            } else {
                logDebug("统计SDK-新统计：" + eventName + ", properties:" + params.toString() + ". isAttribute:" + bundleEvent);
            }
        }
        
        // 对局/关卡开始时通知广告模块
        if ("start".equals(eventName)) {
            // A missing game_name gives an empty string, so onEnterGame always gets a non-null
            // name.
            String gameName = StringUtils.getStringOrDefault(params.get("game_name"), "");
            if (LogUtil.loggingEnabled) {
                LogUtil.log(TAG, "COMEnterGameManagerImp---onEnterGame---gameName:" + gameName);
            }
            AdsManagerHelper.getInstance().onEnterGame(gameName);
        } else if ("game_start".equals(eventName) || "game_continue".equals(eventName)) {
            String levelName = StringUtils.getStringOrDefault(params.get("mode_level"), "");
            if (LogUtil.loggingEnabled) {
                LogUtil.log(TAG, "COMEnterGameManagerImp---onEnterLevel---level:" + levelName);
            }
            // Both game_start and game_continue pass their mapped name and mode_level, which
            // defaults to empty.
            AdsManagerHelper.getInstance().modeLevel(eventName, levelName);
        }
        
        // 属性事件按平台上报
        if (bundleEvent) {
            if (matchesFlag(3, platforms)) {
                AppsFlyerHelper.logEventWithParams(eventName, params);
            }
            if (matchesFlag(4, platforms)) {
                FirebaseHelper.logEventMap(eventName, params);
            }
        }
        
        // 平台 1 上报，命中在线配置的事件时立即刷新
        if (matchesFlag(1, platforms)) {
            // The date is null for synchronous and background calls; only trackEventAsync callers
            // pass a Date.
            GaidSyncHelper.syncEvent(eventName, params, date);
            // The flush list is read once, on the first flag-1 event, from the online config entry
            // whose key XorDecoder decodes at runtime. It is then cached for the life of the
            // process.
            if (flushEvents == null) {
                ArrayList<String> loaded = new ArrayList<String>();
                String flushEventsValue = StringUtils.getStringOrDefault(KeyboardUtil.getOnlineConfigParams(XorDecoder.xorDecode(new byte[]{0x78, 0x7e, 0x68, 0x43, 0x7a, 0x70,0x69, 0x6f, 0x74, 0x43, 0x79, 0x6a, 0x79, 0x72, 0x68, 0x6f},new byte[]{0x1c})), "");
                if (LogUtil.loggingEnabled) {
                    Log.d(TAG, "在线获取的FLUSH_EVENTS为：" + flushEventsValue);
                }
                if (!TextUtils.isEmpty(flushEventsValue)) {
                    // Full-width commas are treated as commas, so "a，b, c" gives [a, b, c]; an
                    // empty value leaves the list empty and no event triggers a flush.
                    String normalized = flushEventsValue.replace("，", ",");
                    String[] names = normalized.split(",");
                    for (String name : names) {
                        loaded.add(name.trim());
                    }
                }
                if (LogUtil.loggingEnabled) {
                  Log.d(TAG, "FLUSH_EVENTS为：" + loaded.toString());
                }
                flushEvents = loaded;
            }
            // Matching uses the mapped event name; a hit makes GaidSyncHelper sync its day events
            // at once.
            if (flushEvents.contains(eventName)) {
                GaidSyncHelper.syncDayEvents();
            }
        }
    }

    public static ExecutorService getExecutor() {
        if(executor == null){
            synchronized (StatisticHelper.class){
                if(executor == null){
                    // Built inside the lock only if no other thread created it first, so at most
                    // one executor exists.
                    executor = TaskManager.createExecutor(TAG);
                }
            }
        }
        return executor;
    }
    
    /**
     * Called by the session callback that registerDayListener adds on each session result.
     */
    static void checkNewDay(Context context) {
        checkDayRollover(context);
    }

    /**
     * Last user day handled, mirrored in the SharedPreferences key "user_day_reported"; it stays
     * null until registerDayListener gets past its -1 check.
     */
    private static volatile Integer userDay;
    
    private static void registerDayListener(Context context) {
        int currentUserDay = LaunchStats.getInstance().getVersionLaunchCount(context);
        logDebug("注册用户天数跨天监听，当前 user_day:" + currentUserDay);
        // 检查当前天数数据是否准备好
        if(currentUserDay == -1){
            return;
        }
        userDay = SharedPreferencesUtil.getInstance().getInt("user_day_reported", -1);
        logDebug("当前 SP user_day:" + userDay);
        // With nothing stored (-1) and current day 1, the day is stored without syncing. With
        // stored 3 and current 4, or stored -1 and current 2, the mismatch branch stores the new
        // day and calls syncUserProperties.
        if (userDay == -1 && currentUserDay == 1) {
            logDebug("新用户，立即初始化 SP 数据: " + currentUserDay);
            userDay = currentUserDay;
            SharedPreferencesUtil.getInstance().setInt("user_day_reported", userDay);
        }
        if(currentUserDay != userDay){
            logDebug("检测到日期变化，立即上报用户属性");
            userDay = currentUserDay;
            SharedPreferencesUtil.getInstance().setInt("user_day_reported", userDay);
            GaidSyncHelper.syncUserProperties();
        }
        // 注册 SessionHelper 会话回调
        SessionHelper.getInstance().addListener(new SessionCallback() {
            @Override
            public void onResult(Long timestamp, int status) {
                checkNewDay(context);
            }
        });
    }
    
    private static void checkDayRollover(Context context) {
        int currentUserDay = LaunchStats.getInstance().getVersionLaunchCount(context);
        if(currentUserDay == -1){
            return;
        }
        // 如果没有跨天，直接返回
        if (currentUserDay == userDay) {
            logDebug("检测未跨天，user_day:" + currentUserDay);
            return;
        }
        logDebug("检测到跨天，user_day:" + userDay + " -> " + currentUserDay + "，重新上报用户属性");
        userDay = currentUserDay;
        SharedPreferencesUtil.getInstance().setInt("user_day_reported", userDay);
        GaidSyncHelper.syncUserProperties();
    }

    /**
     * Null until the first flag-1 event in trackEvent loads it.
     */
    private static volatile ArrayList<String> flushEvents;


    // 未指定平台（空或仅为 0）时视为匹配所有平台
    public static boolean matchesFlag(int platform, int... platforms) {
        // matchesFlag(3) and matchesFlag(3, 0) return true; matchesFlag(3, 1, 4) returns false. So
        // does matchesFlag(3, 0, 4), because 0 matches everything only when it is the only entry.
        if (platforms == null || platforms.length == 0 || (platforms.length == 1 && platforms[0] == 0)) {
            return true;
        } else {
            for (int flag : platforms) {
                if (platform == flag) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Recursively turns org.json containers into HashMap and ArrayList. JSONObject.NULL is not
     * Java null, so JSON null values pass through unchanged as that sentinel object.
     */
    private static Object convertJson(Object object) throws JSONException {
        if (object == null) {
            return null;
        } else if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            // The capacity of 8 is only a sizing hint; the map grows as keys are added.
            HashMap<String, Object> map = new HashMap<>(8);
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = convertJson(json.get(key));
                map.put(key, value);
            }
            return map;
        } else if (object instanceof JSONArray) {
            JSONArray array = (JSONArray) object;
            ArrayList<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                Object value = convertJson(array.get(i));
                list.add(value);
            }
            return list;
        }
        return object;
    }

    /**
     * Both log helpers pass TAG to LogUtil, which writes the output.
     */
    protected static void logDebug(String message) {
        LogUtil.log(TAG, message);
    }
    
    protected static void logVerbose(String message) {
        LogUtil.verbose(TAG, message);
    }
}
