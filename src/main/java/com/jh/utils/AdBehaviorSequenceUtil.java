/*
 * Tracks one ad display at a time as an ordered list of events and reports it as an
 * ad_behavior_sequence event when another display interrupts it or the app is next opened. onEvent
 * routes events to synchronized handlers. Video or interstitial displays start a record, clicks,
 * revenue and lifecycle events extend it, and video success, video failure or interstitial close
 * discard it. The record is kept in memory and written to SharedPreferences on each save, so the
 * app_open of a later process can reload it, classify it and add the exit reason from
 * ExitReasonHelper before reporting. Each handler first checks the online switch.
 */
package com.jh.utils;

import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.ads.networks.NetworkConstants;
import app.config.OnlineConfig;

import com.common.common.UserAppHelper;
import com.common.common.utils.ExitHelper;
import com.common.common.utils.AppKeyHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StringUtils;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告行为序列链路工具类，负责广告行为序列链路的计算与上报。
 *
 * <p>在广告展示、点击、收益和生命周期事件中调用：
 *
 * <pre>{@code
 * AdBehaviorSequenceUtil.getInstance().onEvent(eventName, adContext);
 * }</pre>
 */
public class AdBehaviorSequenceUtil {

    private static final String TAG = "AdBehaviorSequenceUtil  ";
    /**
     * Created lazily by getInstance with double-checked locking; volatile so another thread cannot
     * see a partly built instance.
     */
    private static volatile AdBehaviorSequenceUtil instance;

    /**
     * Unlike the other event names, this one comes from a shared table, and onEvent treats it as a
     * video play only when the context's adz_type is 4.
     */
    private static final String EVENT_AD_SHOW = NetworkConstants.entries[2];
    public static final String EVENT_AD_CLICK = NetworkConstants.entries[3];
    public static final String EVENT_AD_REVENUE = "ads_revenue";
    public static final String EVENT_APP_BACKGROUND = "app_background";
    public static final String EVENT_APP_FOREGROUND = "app_foreground";
    public static final String EVENT_APP_OPEN = "app_open";
    public static final String EVENT_VIDEO_PLAY = "video_play";
    public static final String EVENT_INSERT_SHOW = "insert_show";
    public static final String EVENT_VIDEO_SUCCESS = "video_success";
    public static final String EVENT_VIDEO_FAIL = "video_fail";
    public static final String EVENT_INSERT_CLOSE = "insert_close";
    public static final String EVENT_AD_BEHAVIOR_SEQUENCE = "ad_behavior_sequence";

    /**
     * adz_type for which a generic show is recorded as video_play; shows of any other slot type
     * are ignored.
     */
    private static final int ADZ_TYPE_VIDEO = 4;
    private static final String KEY_ADZ_TYPE = "adz_type";
    private static final String KEY_ADZ_CODE = "adzCode";
    private static final String KEY_PLAT_ID = "platId";
    /**
     * Same map key as KEY_PLAT_ID; this one is used when writing the report, KEY_PLAT_ID when
     * reading the ad context.
     */
    private static final String KEY_PLATFORM_ID = "platId";
    private static final String KEY_CREATIVE_ID = "creative_id";
    private static final String KEY_CREATIVE_ID_SDK = "creative_id_sdk";
    private static final String KEY_CREATIVE_ID_THIRD = "creative_id_third";

    private static final String KEY_AD_SEQUENCE = "ad_sequence";
    private static final String KEY_AD_SEQUENCE_TYPE = "ad_behavior_type";
    private static final String KEY_EXIT_REASON_NAME = "exit_reason_name";
    private static final String KEY_LAST_VERSION = "last_version";
    /**
     * Carries the accumulated playDuration, in whole seconds.
     */
    private static final String KEY_PLAYTIME = "itst_close_time";
    /**
     * Seconds from the last app_background to the moment the report is built.
     */
    private static final String KEY_REOPENTIME = "reopen_time";
    private static final String SP_KEY_ACTIVE_AD_SEQUENCE = "active_ad_sequence";
    /**
     * Online config key; sequences are tracked only while its value is exactly "1".
     */
    private static final String ONLINE_KEY_AD_SEQUENCE_UP = "ad_sequence_up";

    private static final long MS_TO_SECOND = 1000L;
    /**
     * A restart under 60 s after the display started, or a background stay under 60 s, counts as
     * short.
     */
    private static final long RESTART_SHORT_INTERVAL_MS = 60 * 1000L;
    /**
     * If less than 30 s of wall-clock time passed between the start and the last background, the
     * type is 3 however long the app then stayed in background.
     */
    private static final long BACKGROUND_PLAY_THRESHOLD_MS = 30 * 1000L;

    /**
     * Values written to ad_behavior_type: matchAdSequenceType picks 1 to 8 on app open, 9 is used
     * when a new display interrupts a live record, and 0 means nothing is reported.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_SHORT_RESTART = 1;
    private static final int TYPE_LONG_RESTART = 2;
    private static final int TYPE_SHORT_BACKGROUND_RESTART = 3;
    private static final int TYPE_BACKGROUND_LONG_RESTART = 4;
    private static final int TYPE_BACKGROUND_SHORT_RESTART = 5;
    private static final int TYPE_SINGLE_CLICK_RESTART = 6;
    private static final int TYPE_MULTI_CLICK_RESTART = 7;
    private static final int TYPE_VERSION_UPGRADE = 8;
    private static final int TYPE_MULTI_VIDEO_PLAY = 9;

    /**
     * Current record, or null when no display is tracked; saveActiveSequence keeps it equal to the
     * stored SharedPreferences copy.
     */
    private AdSequenceRecord activeSequence;
    /**
     * elapsedRealtime when the current play segment started, or 0 when none is running. It is not
     * part of the record, so a new process starts with 0.
     */
    private long playStartElapsed;

    private AdBehaviorSequenceUtil() {
    }

    public static AdBehaviorSequenceUtil getInstance() {
        if (instance == null) {
            synchronized (AdBehaviorSequenceUtil.class) {
                if (instance == null) {
                    instance = new AdBehaviorSequenceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 单入口事件埋点方法。
     */
    public void onEvent(String eventName, HashMap<String, Object> adContext) {
        // Generic shows are tracked only for video slots and are renamed to video_play; other slot
        // types return without touching the record.
        if (EVENT_AD_SHOW.equals(eventName)) {
            if (getAdzType(adContext) == ADZ_TYPE_VIDEO) {
                handleDisplayEvent(EVENT_VIDEO_PLAY, adContext);
            }
            return;
        }

        // Interstitial shows start a sequence directly, with no slot type check.
        if (EVENT_INSERT_SHOW.equals(eventName)) {
            handleDisplayEvent(eventName, adContext);
            return;
        }

        // Clicks keep their context so the handler can check the slot code.
        if (EVENT_AD_CLICK.equals(eventName)) {
            handleNameOnlyEvent(eventName, adContext);
            return;
        }

        if (EVENT_AD_REVENUE.equals(eventName)) {
            handleRevenueEvent(eventName, adContext);
            return;
        }

        // The remaining lifecycle and completion names carry no ad context; any other name is
        // ignored.
        if (isSequenceEventFromNameOnlyEntrance(eventName)) {
            handleNameOnlyEvent(eventName);
        }
    }

    /**
     * Reports any still-open record as type 9 before starting a fresh one, so only one record is
     * active at a time; both steps share one timestamp.
     */
    private synchronized void handleDisplayEvent(String event, HashMap<String, Object> adContext) {
        if (!ensureAdSequenceEnabled()) {
            return;
        }

        long now = System.currentTimeMillis();
        AdExt ext = AdExt.fromAdContext(adContext);
        handleInterruptedDisplaySequence(event, now, ext);
        createDisplaySequence(event, now, ext);
    }

    /**
     * Revenue is only appended to an existing record and only for video or interstitial slot
     * codes. It never starts a record, and because it is not counted as a start event it does not
     * change the classification.
     */
    private synchronized void handleRevenueEvent(String event, HashMap<String, Object> adContext) {
        if (!ensureAdSequenceEnabled()) {
            return;
        }

        // A record is reloaded from SharedPreferences only for app_open, so revenue arriving in a
        // fresh process with no in-memory record is dropped.
        AdSequenceRecord sequence = getActiveSequence(event);
        if (sequence == null || !isVideoOrInterstitialAdzCode(adContext)) {
            return;
        }

        appendEvent(sequence, event, System.currentTimeMillis(), AdExt.fromAdContext(adContext));
        log("追加广告收益事件到序列，eventName:" + event);
        saveActiveSequence(sequence);
    }

    private void handleNameOnlyEvent(String eventName) {
        handleNameOnlyEvent(eventName, null);
    }

    private synchronized void handleNameOnlyEvent(String eventName, HashMap<String, Object> adContext) {
        if (!ensureAdSequenceEnabled()) {
            return;
        }

        AdSequenceRecord sequence = getActiveSequence(eventName);
        if (sequence == null) {
            return;
        }

        // Clicks on other slot types are dropped before they can be counted.
        if (EVENT_AD_CLICK.equals(eventName) && !isVideoOrInterstitialAdzCode(adContext)) {
            return;
        }

        // Success, failure and close mean the ad finished normally, so the record is discarded
        // without a report.
        if (isTerminalEvent(eventName)) {
            log("广告正常终态清理序列，eventName:" + eventName);
            clearActiveSequence();
            return;
        }

        long now = System.currentTimeMillis();
        // app_open ends the record. The pid and start time are copied out before
        // clearActiveSequence drops it, and clearing before dispatch means a second app_open finds
        // nothing to report.
        if (EVENT_APP_OPEN.equals(eventName)) {
            int type = matchAdSequenceType(sequence, now);
            HashMap<String, Object> params = type == TYPE_NONE
                    ? null
                    : buildReportParams(sequence, type, now);
            int processId = sequence.processId;
            long startTime = sequence.startTime;
            clearActiveSequence();
            dispatchAppOpenAdBehaviorSequence(params, processId, startTime, now);
            return;
        }

        // Background, foreground and click events go into the event list before their counters or
        // timers are updated.
        appendEvent(sequence, eventName, now, null);
        handleNameOnlyState(sequence, eventName, now);
    }

    private void handleInterruptedDisplaySequence(String event, long now, AdExt ext) {
        AdSequenceRecord sequence = activeSequence;
        if (sequence == null) {
            return;
        }

        // Closes the running play segment so the reported play time runs up to the interruption.
        finishCurrentPlayDuration(sequence);
        // The interrupting display is also added to the old record, so the report shows what cut
        // it off.
        appendEvent(sequence, event, now, ext);
        log("命中第9类广告打断序列，triggerEvent:" + event);
        // Passing 0 as the time means buildReportParams adds no reopen_time for this type. The old
        // record is not cleared here; the following createDisplaySequence replaces it in memory
        // and in storage.
        reportAdBehaviorSequenceIfMatched(sequence, TYPE_MULTI_VIDEO_PLAY, 0L);
    }

    private void reportAdBehaviorSequenceIfMatched(AdSequenceRecord sequence, int type, long now) {
        if (sequence != null && type != TYPE_NONE) {
            dispatchAdBehaviorSequence(buildReportParams(sequence, type, now));
        }
    }

    private void createDisplaySequence(String event, long now, AdExt ext) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        AdSequenceRecord sequence = new AdSequenceRecord();
        // Version and pid let a later app_open detect an upgrade and look up how this process
        // exited.
        sequence.appVersion = getAppVersion();
        sequence.startTime = now;
        sequence.processId = Process.myPid();
        sequence.ext = ext;
        appendEvent(sequence, event, now, ext);
        // Starts the first play segment.
        playStartElapsed = SystemClock.elapsedRealtime();
        log("创建广告行为序列链路，eventName:" + event);
        saveActiveSequence(sequence);
    }

    private void handleNameOnlyState(AdSequenceRecord sequence, String eventName, long now) {
        if (EVENT_AD_CLICK.equals(eventName)) {
            sequence.clickCount += 1;
            saveActiveSequence(sequence);
        } else if (EVENT_APP_BACKGROUND.equals(eventName)) {
            finishCurrentPlayDuration(sequence);
            sequence.lastBackgroundTime = now;
            saveActiveSequence(sequence);
        } else if (EVENT_APP_FOREGROUND.equals(eventName)) {
            // Only restarts the segment timer, so time spent in background is never added to
            // playDuration.
            playStartElapsed = SystemClock.elapsedRealtime();
            saveActiveSequence(sequence);
        }
    }

    /**
     * Checks run in priority order: version change, then click count, then background history,
     * then plain restart timing. Example: a record with one click whose app was also sent to
     * background reports 6, not 3 to 5.
     */
    private int matchAdSequenceType(AdSequenceRecord record, long now) {
        if (record == null) {
            return TYPE_NONE;
        }
        if (isVersionChanged(record.appVersion)) {
            return TYPE_VERSION_UPGRADE;
        }
        if (record.clickCount >= 2) {
            return TYPE_MULTI_CLICK_RESTART;
        }
        if (record.clickCount == 1) {
            return TYPE_SINGLE_CLICK_RESTART;
        }

        int type = matchBackgroundRestartType(record, now);
        if (type != TYPE_NONE) {
            return type;
        }

        // The plain restart case applies only when the record holds exactly one video_play or
        // insert_show. Example: start at 10 000 ms and app_open at 55 000 ms give 45 s, under 60
        // s, so type 1; app_open at 75 000 ms gives 65 s, so type 2. Math.max keeps a clock set
        // backwards from giving a negative interval.
        if (hasSingleStartEvent(record)) {
            long restartInterval = Math.max(0, now - record.startTime);
            return restartInterval < RESTART_SHORT_INTERVAL_MS ? TYPE_SHORT_RESTART : TYPE_LONG_RESTART;
        }
        return TYPE_NONE;
    }

    private boolean hasSingleStartEvent(AdSequenceRecord record) {
        if (record == null || record.events == null) {
            return false;
        }
        int count = 0;
        for (AdSequenceEvent event : record.events) {
            if (event != null && (EVENT_VIDEO_PLAY.equals(event.name) || EVENT_INSERT_SHOW.equals(event.name))) {
                count += 1;
            }
        }
        return count == 1;
    }

    private int matchBackgroundRestartType(AdSequenceRecord record, long now) {
        // lastBackgroundTime stays 0 until an app_background arrives, so records never sent to
        // background fall through to the plain restart check.
        if (record == null || record.lastBackgroundTime <= 0) {
            return TYPE_NONE;
        }
        // Played time here is wall-clock time from start to the last background, not the
        // playDuration field. Example: start 0, background at 20 000 gives 20 s, so type 3;
        // background at 40 000 and reopen at 130 000 gives 90 s away, so type 4; reopen at 80 000
        // gives 40 s, so type 5.
        long playDuration = Math.max(0, record.lastBackgroundTime - record.startTime);
        if (playDuration < BACKGROUND_PLAY_THRESHOLD_MS) {
            return TYPE_SHORT_BACKGROUND_RESTART;
        }

        long backgroundDuration = Math.max(0, now - record.lastBackgroundTime);
        return backgroundDuration >= RESTART_SHORT_INTERVAL_MS
                ? TYPE_BACKGROUND_LONG_RESTART
                : TYPE_BACKGROUND_SHORT_RESTART;
    }

    private HashMap<String, Object> buildReportParams(AdSequenceRecord sequence, int type, long now) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(KEY_AD_SEQUENCE_TYPE, type);
        // The whole event list goes in as one JSON string, including each event's ext; this is the
        // only place creative_id and creative_id_third reach the report.
        params.put(KEY_AD_SEQUENCE, JsonUtil.toJson(sequence.events));
        putStringIfNotEmpty(params, KEY_LAST_VERSION, sequence.appVersion);
        if (sequence.ext != null) {
            // platId is sent as a long, with 0 as the fallback passed to parseLong.
            params.put(KEY_PLATFORM_ID, StringUtils.parseLong(sequence.ext.platformId, 0L));
            putStringIfNotEmpty(params, KEY_CREATIVE_ID_SDK, sequence.ext.creativeIdSdk);
        }
        // Integer division truncates, so 29 999 ms is reported as 29.
        params.put(KEY_PLAYTIME, msToSecond(sequence.playDuration));
        // Added only when the app went to background and the report time is later than that.
        if (sequence.lastBackgroundTime > 0 && now > sequence.lastBackgroundTime) {
            params.put(KEY_REOPENTIME, msToSecond(now - sequence.lastBackgroundTime));
        }
        return params;
    }

    private void dispatchAdBehaviorSequence(HashMap<String, Object> params) {
        // A null or empty map produces no event.
        if (params == null || params.isEmpty()) {
            return;
        }
        log("上报广告行为序列：" + params.toString());
        ExitHelper.onEvent(EVENT_AD_BEHAVIOR_SEQUENCE, params, 1);
    }

    private void dispatchAppOpenAdBehaviorSequence(HashMap<String, Object> params,
                                                   int processId,
                                                   long startTime,
                                                   long endTime) {
        // Below Android 11 the report goes out at once with no exit reason. Otherwise the lookup
        // runs in a NamedTask submitted to TaskManager, and the report is sent even when the
        // lookup throws; only exit_reason_name is then missing. The pid and start time belong to
        // the process that wrote the record, and endTime is this app_open.
        if (params == null || params.isEmpty()) {
            return;
        }
        if (!ExitReasonHelper.isSupported()) {
            dispatchAdBehaviorSequence(params);
            return;
        }
        TaskManager.submit(new NamedTask("ad-sequence-exit-reason") {
            @Override
            protected void execute() {
                try {
                    String exitReason = ExitReasonHelper.getExitReason(processId, startTime, endTime);
                    putStringIfNotEmpty(params, KEY_EXIT_REASON_NAME, exitReason);
                } catch (Throwable t) {
                    log("补充退出原因失败：" + t.getMessage());
                }
                dispatchAdBehaviorSequence(params);
            }
        });
    }

    private boolean isSequenceEventFromNameOnlyEntrance(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        return EVENT_APP_BACKGROUND.equals(eventName)
                || EVENT_APP_FOREGROUND.equals(eventName)
                || EVENT_APP_OPEN.equals(eventName)
                || EVENT_VIDEO_SUCCESS.equals(eventName)
                || EVENT_VIDEO_FAIL.equals(eventName)
                || EVENT_INSERT_CLOSE.equals(eventName);
    }

    private boolean isTerminalEvent(String eventName) {
        return EVENT_VIDEO_SUCCESS.equals(eventName)
                || EVENT_VIDEO_FAIL.equals(eventName)
                || EVENT_INSERT_CLOSE.equals(eventName);
    }

    private AdSequenceRecord getActiveSequence(String eventName) {
        if (activeSequence != null) {
            return activeSequence;
        }
        // Only app_open may pull a record from storage; every other event needs one already in
        // memory.
        if (!EVENT_APP_OPEN.equals(eventName)) {
            return null;
        }
        activeSequence = readActiveSequenceFromSp();
        return activeSequence;
    }

    private void appendEvent(AdSequenceRecord sequence, String name, long time, AdExt ext) {
        if (sequence == null || TextUtils.isEmpty(name)) {
            return;
        }
        if (sequence.events == null) {
            sequence.events = new ArrayList<>();
        }
        AdSequenceEvent event = new AdSequenceEvent();
        event.name = name;
        event.time = time;
        // An ext is attached to an event only when at least one id is non-empty.
        if (ext != null && ext.hasValue()) {
            event.ext = ext;
        }
        sequence.events.add(event);
    }

    /**
     * Uses elapsedRealtime, so wall-clock changes do not affect played time; a 0 start marks no
     * running segment, so repeated calls add nothing.
     */
    private void finishCurrentPlayDuration(AdSequenceRecord sequence) {
        if (sequence == null || playStartElapsed <= 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - playStartElapsed;
        if (duration > 0) {
            sequence.playDuration += duration;
        }
        playStartElapsed = 0L;
    }

    /**
     * An event arriving while the switch is off also discards the stored record, so it cannot be
     * reported later.
     */
    private boolean ensureAdSequenceEnabled() {
        if (canReportAdSequence()) {
            return true;
        }
        log("广告行为序列开关关闭，清理当前链路");
        clearActiveSequence();
        return false;
    }

    private boolean canReportAdSequence() {
        // Any value other than exactly "1", including none, turns tracking off.
        return TextUtils.equals("1", OnlineConfig.getInstance().getValue(ONLINE_KEY_AD_SEQUENCE_UP));
    }

    /**
     * Saving null is the same as clearing.
     */
    private void saveActiveSequence(AdSequenceRecord sequence) {
        if (sequence == null) {
            clearActiveSequence();
            return;
        }
        activeSequence = sequence;
        SharedPreferencesUtil.getInstance().setString(
                SP_KEY_ACTIVE_AD_SEQUENCE,
                sequence.toJsonString());
    }

    private AdSequenceRecord readActiveSequenceFromSp() {
        String json = SharedPreferencesUtil.getInstance()
                .getString(SP_KEY_ACTIVE_AD_SEQUENCE, "");
        AdSequenceRecord sequence = AdSequenceRecord.fromJson(json);
        // A non-empty value that fails to parse is removed, so later app_open events do not try to
        // read it again.
        if (!TextUtils.isEmpty(json) && sequence == null) {
            clearActiveSequence();
        }
        return sequence;
    }

    /**
     * Resets the in-memory record, the segment timer and the stored copy together.
     */
    private void clearActiveSequence() {
        if (activeSequence != null) {
            log("清理广告行为序列链路");
        }
        activeSequence = null;
        playStartElapsed = 0L;
        SharedPreferencesUtil.getInstance()
                .removeSharePrefParam(SP_KEY_ACTIVE_AD_SEQUENCE);
    }

    private static int getAdzType(HashMap<String, Object> adContext) {
        if (adContext == null) {
            // -1 for a missing context or value, which never equals the video type 4.
            return -1;
        }
        return StringUtils.getIntOrDefault(adContext.get(KEY_ADZ_TYPE), -1);
    }

    private String getAdzCode(HashMap<String, Object> adContext) {
        if (adContext == null) {
            return "";
        }
        return StringUtils.getStringOrDefault(adContext.get(KEY_ADZ_CODE), "");
    }

    /**
     * Matches by substring of the slot code; a null context or empty code gives false.
     */
    private boolean isVideoOrInterstitialAdzCode(HashMap<String, Object> adContext) {
        String adzCode = getAdzCode(adContext);
        return containsAdzCode(adzCode, "VIDEO") || containsAdzCode(adzCode, "INTERSTITAL");
    }

    private boolean containsAdzCode(String adzCode, String segment) {
        return !TextUtils.isEmpty(adzCode)
                && !TextUtils.isEmpty(segment)
                && adzCode.contains(segment);
    }

    private boolean isVersionChanged(String lastVersion) {
        String hostVersion = getAppVersion();
        // An unknown version on either side counts as unchanged, so a missing application or a
        // record without a version never reports an upgrade.
        return !TextUtils.isEmpty(hostVersion)
                && !TextUtils.isEmpty(lastVersion)
                && !TextUtils.equals(hostVersion, lastVersion);
    }

    private static String getAppVersion() {
        if (UserAppHelper.getApplication() == null) {
            return "";
        }
        return AppKeyHelper.getInstance().getVersionName(UserAppHelper.getApplication());
    }

    private long msToSecond(long ms) {
        return ms / MS_TO_SECOND;
    }

    private void putStringIfNotEmpty(HashMap<String, Object> params,
                                     String key,
                                     String value) {
        if (params != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private static void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Keep
    private static class AdSequenceRecord {
        @SerializedName("appVersion")
        String appVersion = "";
        @SerializedName("startTime")
        long startTime;
        @SerializedName("playDuration")
        long playDuration;
        @SerializedName("lastBackgroundTime")
        long lastBackgroundTime;
        @SerializedName("clickCount")
        int clickCount;
        @SerializedName("processId")
        int processId;
        @SerializedName("ext")
        AdExt ext;
        @SerializedName("events")
        List<AdSequenceEvent> events = new ArrayList<>();

        /**
         * Returns null for empty input or any parse error, and replaces a missing events list so
         * callers can append without null checks.
         */
        static AdSequenceRecord fromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                AdSequenceRecord sequence = JsonUtil.fromJson(json, AdSequenceRecord.class);
                if (sequence != null && sequence.events == null) {
                    sequence.events = new ArrayList<>();
                }
                return sequence;
            } catch (Throwable t) {
                return null;
            }
        }

        String toJsonString() {
            return JsonUtil.toJson(this);
        }
    }

    @Keep
    private static class AdSequenceEvent {
        @SerializedName("name")
        String name = "";
        @SerializedName("time")
        long time;
        @SerializedName("ext")
        AdExt ext;
    }

    @Keep
    private static class AdExt {
        @SerializedName("platformId")
        String platformId = "";
        @SerializedName("creativeId")
        String creativeId = "";
        @SerializedName("creative_id_sdk")
        String creativeIdSdk = "";
        @SerializedName("creative_id_third")
        String creativeIdThird = "";

        /**
         * Returns null instead of an all-empty object, so records and events carry ext only when
         * the context held at least one id.
         */
        static AdExt fromAdContext(HashMap<String, Object> adContext) {
            AdExt ext = new AdExt();
            if (adContext != null) {
                ext.platformId = StringUtils.getStringOrDefault(adContext.get(KEY_PLAT_ID), "");
                ext.creativeId = StringUtils.getStringOrDefault(adContext.get(KEY_CREATIVE_ID), "");
                ext.creativeIdSdk = StringUtils.getStringOrDefault(adContext.get(KEY_CREATIVE_ID_SDK), "");
                ext.creativeIdThird = StringUtils.getStringOrDefault(adContext.get(KEY_CREATIVE_ID_THIRD), "");
            }
            return ext.hasValue() ? ext : null;
        }

        private boolean hasValue() {
            return !TextUtils.isEmpty(platformId)
                    || !TextUtils.isEmpty(creativeId)
                    || !TextUtils.isEmpty(creativeIdSdk)
                    || !TextUtils.isEmpty(creativeIdThird);
        }
    }
}
