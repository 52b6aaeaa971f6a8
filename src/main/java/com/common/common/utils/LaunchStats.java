/*
 * Keeps launch and play statistics in app preferences and serves them through one lazily created
 * instance. Creating the instance loads the stored launch total and replaces the stored last
 * launch time with now. recordLaunch then raises the total and the per-day counter.
 * getFirstPlayTime, getPlayTimes and getLaunchDayCount read first-play seconds and play counts,
 * migrating them from BaseSdkManager storage when an oldVersion.txt asset exists.
 * getLaunchDayCount also sets the first-play milliseconds that getDayPlayCount uses, so it should
 * run first; until then every call counts as day 1. The day and version counters are gated by
 * ensureVersionInit, which can switch them off for the instance.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppType;
import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import codec.XorDecoder;
import dateformat.DateFormats;

public class LaunchStats {
    private volatile static LaunchStats instance;
    /**
     * launchDays, versionPlayCount, lastVersion and lastDay use null for "not yet loaded"; each is
     * read from preferences once, then written back whenever it changes.
     */
    private Integer launchDays;
    private Integer versionPlayCount;
    private int launchCount = 0;//启动次数
    private int launcherDayCount = 0;//每天启动次数
    /**
     * Set true by updateLauncherDays when today's stored counter was 0; nothing sets it back, so
     * it stays true for the instance's lifetime.
     */
    private boolean firstLaunchToday = false;
    /**
     * Holds the value stored before initLastLaunchTime wrote the current time, so it gives the
     * previous launch, or 0 on a first run.
     */
    private long lastLaunchTime = 0l; //上次记录时间

    /**
     * First-play milliseconds, set only by getLaunchDayCount; while 0, getDayPlayCount treats the
     * present as day 1.
     */
    private long firstPlayTimeMillis;
    /**
     * Holds a day number compared with curDay, not a version code.
     */
    private Integer lastVersion;
    private Integer lastDay;

    /**
     * Cleared by ensureVersionInit; nothing sets it back, so once false every gated counter
     * returns 0 or -1.
     */
    private boolean enabled = true;

    /**
     * Reads the launch total under a decoded prefix plus the application's app key, defaulting to
     * 0, then records the current launch time.
     */
    private LaunchStats() {
        String appKey = UserAppHelper.getAppKey(UserAppHelper.getApplication());
        launchCount = UserAppHelper.getInt2(XorDecoder.xorDecode(new byte[]{}, new byte[]{}) + appKey, 0);
        initLastLaunchTime();
    }

    /**
     * Reports whether the asset opens; any exception, including a missing file, gives false.
     */
    private static boolean hasAssetFile(String filename) {
        AssetManager am = UserAppHelper.getApplication().getAssets();
        InputStream in = null;
        try {
            in = am.open(filename);
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("COM-AppLuncherDay", filename + "");
            return false;
        }
    }

    /**
     * Same double-checked locking as elsewhere: the inner check stops a second construction by a
     * racing thread.
     */
    public static LaunchStats getInstance() {
        if (instance == null) {
            synchronized (LaunchStats.class) {
                if (instance == null) {
                    instance = new LaunchStats();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户首次游戏时间
     */
    public static int getFirstPlayTime(Context context) {
        // Returns seconds, or 0 for a null context. Game apps get the current second without it
        // being stored. For others, a value is migrated from BaseSdkManager when oldVersion.txt
        // exists; if it is still 0, the current second is stored so later calls agree.
        if (context != null) {
            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppType())) {
                int firstPlayTime = 0;
                firstPlayTime = BaseSdkManager.getInstance(context).getInt("user_firstPlayTime", 0);
                if (firstPlayTime == 0) {
                    firstPlayTime = (int) (System.currentTimeMillis() / 1000);
                }
                return firstPlayTime;
            } else {
                long firstPlayTime = UserAppHelper.getInt2("user_firstPlayTime", 0);
                if (firstPlayTime == 0) {
                    //兼容老版本 sdk 取第一次写入的游戏时间
                    if (hasAssetFile("oldVersion.txt")) {
                        firstPlayTime = BaseSdkManager.getInstance(context).getInt("user_firstPlayTime", 0);
                        UserAppHelper.putInt("user_firstPlayTime", (int) firstPlayTime);
                    }
                    if (firstPlayTime == 0) {
                        firstPlayTime = System.currentTimeMillis() / 1000;
                        UserAppHelper.putInt("user_firstPlayTime", (int) firstPlayTime);
                    }
                }
                return (int) firstPlayTime;
            }
        }
        return 0;
    }

    /**
     * 获取用户游戏次数
     */
    public static int getPlayTimes(Context context) {
        // A non-null context never gets below 1: 0 becomes 1, and for non-game apps that 1 is
        // stored after any migration attempt.
        if (context != null) {
            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppType())) {
                int count = BaseSdkManager.getInstance(context).getInt("user_playTimes", 0);
                if (count == 0) {
                    count = 1;
                }
                return count;
            } else {
                int useTimes = UserAppHelper.getInt2("user_playTimes", 0);
                if (useTimes == 0) {
                    //兼容老版本 sdk 取已记录的游戏次数
                    if (hasAssetFile("oldVersion.txt")) {
                        useTimes = BaseSdkManager.getInstance(context).getInt("user_playTimes", 0);
                        UserAppHelper.putInt("user_playTimes", useTimes);
                    }
                    if (useTimes == 0) {
                        useTimes = 1;
                        UserAppHelper.putInt("user_playTimes", useTimes);
                    }
                }
                return useTimes;
            }
        }
        return 0;
    }

    /**
     * The key joins a decoded prefix with the value of KeyboardUtil.getLauncherDays, so each such
     * day keeps its own counter; reading 0 marks today's first launch, then the counter is raised
     * and stored.
     */
    private void updateLauncherDays(Context context) {
        int day = KeyboardUtil.getLauncherDays(context);
        String keyDay = XorDecoder.xorDecode(new byte[]{}, new byte[]{}) + day;
        launcherDayCount = UserAppHelper.getInt2(keyDay, 0);
        if (launcherDayCount == 0) {
            //第一次启动
            firstLaunchToday = true;
        }
        launcherDayCount += 1;
        UserAppHelper.putInt(keyDay, launcherDayCount);
    }

    /**
     * Loads the stored day marker into lastVersion on first use. With no marker (-1), only curDay
     * 1 starts counting by storing 1; any other day disables counting, so a user first seen on day
     * 5 gets false from then on.
     */
    public boolean ensureVersionInit(int curDay) {
        if (!enabled) {
            return false;
        }
        if (lastVersion == null) {
            int vCode;
            vCode = SharedPreferencesUtil.getInstance().getInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), -1);
            if (vCode == -1) {
                //老版本升级用户
                if (curDay != 1) {
                    enabled = false;
                    return false;
                } else {
                    SharedPreferencesUtil.getInstance().setInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), curDay);
                    lastVersion = curDay;
                }
            } else {
                lastVersion = vCode;
            }
        }
        return true;
    }

    /**
     * 获取启动次数
     */
    public int getLaunchDays() {
        //安装版本不统计
        if (!KeyboardUtil.isInstallVersion(UserAppHelper.getApplication())) {
            // Same total as getRawLaunchCount; only the KeyboardUtil.isInstallVersion check
            // differs.
            return launchCount;
        }
        return 0;
    }

    public int getDayPlayCount(int curDay) {
        // curDay serves only this gate; the day index is worked out from firstPlayTimeMillis
        // below.
        if (!ensureVersionInit(curDay)) {
            return 0;
        }
        // Whole days since first play plus 1, at least 1: 36 hours after first play gives
        // 129600000 / 86400000 = 1, so day 2; a clock set back gives 0 or less, which becomes 1.
        int currentDay = 1;
        if (firstPlayTimeMillis != 0) {
            currentDay = (int) ((System.currentTimeMillis() - firstPlayTimeMillis) / (86400 * 1000));
            currentDay = currentDay + 1;
            if (currentDay <= 0) {
                currentDay = 1;
            }
        }
        // Loaded once; with nothing stored, the current day index becomes the starting point.
        if (lastDay == null) {
            lastDay = SharedPreferencesUtil.getInstance().getInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), -1);
            if (lastDay == -1) {
                SharedPreferencesUtil.getInstance().setInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), currentDay);
                lastDay = currentDay;
            }
        }

        if (launchDays == null) {
            launchDays = SharedPreferencesUtil.getInstance().getInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), -1);
            if (launchDays == -1) {
                launchDays = 1;
                SharedPreferencesUtil.getInstance().setInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), launchDays);
            }
        }
        // Counts distinct days on which this runs, not elapsed days: going from lastDay 2 to
        // currentDay 5 adds only 1. Both values are written back.
        if (currentDay > lastDay) {
            lastDay = currentDay;
            SharedPreferencesUtil.getInstance().setInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), currentDay);
            launchDays += 1;
            SharedPreferencesUtil.getInstance().setInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), launchDays);
        }
        return launchDays;
    }

    public int getVersionPlayCount(int curDay) {
        if (!ensureVersionInit(curDay)) {
            return 0;
        }
        // Starts at 1 and is stored when nothing was saved.
        if (versionPlayCount == null) {
            versionPlayCount = SharedPreferencesUtil.getInstance().getInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), -1);
            if (versionPlayCount == -1) {
                versionPlayCount = 1;
                SharedPreferencesUtil.getInstance().setInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), versionPlayCount);
            }
        }
        // lastVersion is non-null here because ensureVersionInit returned true; a later curDay
        // advances it and adds exactly 1, however many days passed.
        if (curDay > lastVersion) {
            lastVersion = curDay;
            SharedPreferencesUtil.getInstance().setInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), curDay);
            versionPlayCount += 1;
            SharedPreferencesUtil.getInstance().setInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), versionPlayCount);
        }
        return versionPlayCount;
    }

    /**
     * 获取启动次数（不区分安装版本）
     */
    public int getRawLaunchCount() {
        return launchCount;
    }

    /**
     * 通过现有数据获取统计到的启动天数
     */
    public int getLaunchDayCount(Context context) {
        // Falls back to the application when context is null, and returns 0 if that is null too.
        if (context == null) {
            context = UserAppHelper.getApplication();
        }
        if (context == null) {
            return 0;
        }
        long firstPlayTime;
        // Game apps read stored seconds with no migration or default, so 0 stays 0; other apps
        // repeat getFirstPlayTime's migration and default. Both branches convert seconds to
        // milliseconds.
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppType())) {
            firstPlayTime = BaseSdkManager.getInstance(context).getInt("user_firstPlayTime", 0);
            firstPlayTime = firstPlayTime * 1000;
        } else {
            firstPlayTime = UserAppHelper.getInt2("user_firstPlayTime", 0);
            if (firstPlayTime == 0) {
                //兼容老版本 sdk 取第一次写入的游戏时间
                if (hasAssetFile("oldVersion.txt")) {
                    firstPlayTime = BaseSdkManager.getInstance(context).getInt("user_firstPlayTime", 0);
                    UserAppHelper.putInt("user_firstPlayTime", (int) firstPlayTime);
                }

                if (firstPlayTime == 0) {
                    firstPlayTime = System.currentTimeMillis() / 1000;
                    UserAppHelper.putInt("user_firstPlayTime", (int) firstPlayTime);
                }
            }
            firstPlayTime = firstPlayTime * 1000;
        }
        // Stored before the checks below so getDayPlayCount uses the same first-play instant, even
        // when it is 0.
        firstPlayTimeMillis = firstPlayTime;
        // 0 counts as a first run and gives day 1; debug builds only log the current time,
        // formatted in the Asia/Shanghai zone.
        if (firstPlayTime == 0) {
            //首次运行
            if (LogUtil.DEBUG) {
                long time = System.currentTimeMillis();
                TimeZone timeZoneTz = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat format = DateFormats.defaultFormat();
                String formatTime = CommonUtil.formatTime(time, format, timeZoneTz);
                UserAppHelper.log2("COM-AppLuncherDay", String.format(Locale.ENGLISH, "首次运行，记录时间:%s", formatTime));
            }
            return 1;
        } else if (firstPlayTime > 0) {
            long time;
            time = System.currentTimeMillis();

            if (LogUtil.DEBUG) {
                TimeZone timeZoneTz = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat format = DateFormats.defaultFormat();
                String formatTime2 = CommonUtil.formatTime(firstPlayTime, format, timeZoneTz);
                String formatTime = CommonUtil.formatTime(time, format, timeZoneTz);
                UserAppHelper.log2("COM-AppLuncherDay", String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", formatTime2, formatTime));
            }

            // Adds 1 so the first-play day itself is day 1; a negative first-play time skips this
            // and gives 0.
            int daycount = CommonUtil.getIntervalDays(firstPlayTime, time);

            return daycount + 1;
        }
        return 0;
    }

    /**
     * 获取按启动天数统计的版本启动计数，未初始化时返回 -1
     */
    public int getVersionLaunchCount(Context context) {
        // Also refreshes firstPlayTimeMillis; returns -1 only when counting is disabled, otherwise
        // the version count for this launch day.
        int launchDay = getLaunchDayCount(context);
        if (!ensureVersionInit(launchDay)) {
            return -1;
        }
        return getVersionPlayCount(launchDay);
    }

    public boolean isFirstLaunchToday() {
        return firstLaunchToday;
    }

    /**
     * Each call adds one launch: the total is stored under a decoded prefix plus this context's
     * app key and kept in launchCount, then today's counter is updated.
     */
    public void recordLaunch(Context context) {
        String packageName = UserAppHelper.getAppKey(context);
        String key = XorDecoder.xorDecode(new byte[]{}, new byte[]{}) + packageName;
        launchCount = UserAppHelper.getInt2(key, 0) + 1;
        UserAppHelper.putInt(key, launchCount);

        updateLauncherDays(context);

        if (LogUtil.DEBUG) {
            UserAppHelper.log2("COM-AppLuncherDay", packageName + "" + launchCount + "" + launcherDayCount + "");
        }
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * The stored time only moves forward, so a clock behind the stored value leaves it unchanged;
     * calling this again makes lastLaunchTime the time of the previous call.
     */
    public void initLastLaunchTime() {
        //将启动时间记录到本地
        String key = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(key, 0);
        long time = System.currentTimeMillis();
        if (time > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong(key, time);
        }
        LogUtil.d("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + time);
    }

    /**
     * True only when CacheHelper reports both the config and the update cache present for the
     * application.
     */
    public boolean isReady() {
        boolean configCached = CacheHelper.getInstance().isConfigCached(UserAppHelper.getApplication());
        boolean updateCache = CacheHelper.getInstance().isUpdateCached(UserAppHelper.getApplication());

        return configCached && updateCache;
    }

}
