/*
 * Decides whether to offer an in-app update, using online config parameters and launch counters
 * kept in shared preferences, then asks the upgrade provider whether an update really exists. init
 * and checkUpgrade both wait for the online config to be ready before calling shouldShowUpgrade.
 * Once per process, that check either resets every counter on a version change or records the
 * launch, then applies the first-show or next-show rule and caches its verdict. When the game is
 * told to show the update, recordShowed stores the show count and launch day and zeroes the stage
 * count, so the next-show rule measures from that point. Static flags and caches hold the
 * per-process state.
 */
package app.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.common.common.UserAppHelper;
import com.common.common.KeyboardUtil;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StringUtils;
import com.common.route.upgrade.IInAppUpgradeCallback;
import com.common.route.upgrade.InAppUpgradeProvider;

import onlineconfig.ConfigSuccessListener;
import onlineconfig.OnlineConfigManager;
import servicelocator.ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InAppUpgradeHelper {

    /**
     * Receives the result that checkUpgrade passes through notifyResult; with a null callback
     * nothing is delivered, and no show is recorded either.
     */
    public interface UpgradeCheckCallback {
        /**
         * @param showFlag  0 不显示更新，1 显示更新
         * @param closeFlag 在线参数UpgradeColse的值
         */
        void onUpgradeChecked(int showFlag, int closeFlag);
    }

    /**
     * 累计启动天数 决定在线参数的升级策略起始点
     */
    private static final String KEY_CYCLE_LAUNCH_DAY = "upgrade_cycle_lau_d";
    /**
     * 同一生命周期才更新 版本值不同会清空
     */
    private static final String KEY_UPGRADE_SHOW_VERSION = "upgrade_show_ver";
    /**
     * 最近一次启动的日期 用于同日去重
     */
    private static final String KEY_LAST_SEEN_DAY = "upgrade_last_seen_d";
    /**
     * 当前启动阶段第几次启动
     */
    private static final String KEY_STAGE_LAUNCH_COUNT = "upgrade_stage_lau_count";
    /**
     * 已弹出更新次数
     */
    private static final String KEY_SHOW_COUNT = "upgrade_show_count";
    /**
     * 最后一次弹出时的启动天数
     */
    private static final String KEY_LAST_SHOW_LAUNCH_DAY = "upgrade_last_show_launch_d";

    /**
     * Set only by initProvider after the provider has been initialised; doCheckUpgrade reads it to
     * decide whether init must run first.
     */
    private static boolean sdkInitialized = false;
    /**
     * Makes checkVersionAndRecordLaunch do its work once per process, so one launch is never
     * counted twice.
     */
    private static boolean versionChecked = false;
    /**
     * Limits recordShowed to one write per process.
     */
    private static boolean showRecorded = false;
    /**
     * 缓存启动日、启动次数和是否弹出结果
     */
    private static int cachedCycleLaunchDay = -1;
    /**
     * A value of -1 means not yet computed; shouldShowUpgrade fills these, and until then the
     * getters read preferences directly.
     */
    private static int cachedStageLaunchCount = -1;
    /**
     * 1 means show and 0 means don't; once set, later checks in this process return it without
     * rereading the config or the counters.
     */
    private static int cachedShowResult = -1;


    /**
     * Counts this launch. The stage count rises on every launch, and the cycle day rises by one
     * only on the first launch of a new calendar day. Example: the stored day is 3 and the last
     * seen day was yesterday, so today's first launch makes day 4; a second launch today keeps day
     * 4 and only raises the count.
     */
    private static void recordLaunch() {
        // 获取当天日期
        String today = getTodayDate();
        //获取最新启动的日期
        String lastSeenDay = SharedPreferencesUtil.getInstance().getString(KEY_LAST_SEEN_DAY, "");

        // 每次启动都累加本阶段启动次数
        int stageLaunchCount = SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 0);
        stageLaunchCount += 1;
        SharedPreferencesUtil.getInstance().setInt(KEY_STAGE_LAUNCH_COUNT, stageLaunchCount);

        // 同一日多次启动，仅计数
        if (TextUtils.equals(today, lastSeenDay)) {
            if (LogUtil.isLoggable()) {
                LogUtil.log("InAppUpgrade", "同一启动日再次启动 stageLaunchCount=" + stageLaunchCount);
            }
            return;
        }

        // 新的一天
        int storedCycleLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        int cycleLaunchDay = 1;

        // 首次启动不累加天数
        if (!TextUtils.isEmpty(lastSeenDay)) {
            cycleLaunchDay = storedCycleLaunchDay + 1;
        }

        SharedPreferencesUtil.getInstance().setInt(KEY_CYCLE_LAUNCH_DAY, cycleLaunchDay);
        // Storing today makes further launches on the same date take the early return above.
        SharedPreferencesUtil.getInstance().setString(KEY_LAST_SEEN_DAY, today);

        if (LogUtil.isLoggable()) {
            LogUtil.log("InAppUpgrade", "进入新启动日 cycleLaunchDay=" + cycleLaunchDay + ", stageLaunchCount=" + stageLaunchCount);
        }
    }

    /**
     * On a version change, resetForVersion already counts this launch as day 1 with stage count 1,
     * so recordLaunch is skipped to avoid counting it twice.
     */
    private static void checkVersionAndRecordLaunch(Context context) {
        if (versionChecked) {
            return;//是否已经获取启动日 以及version
        }
        versionChecked = true;
        int version = getVersionCode(context);
        int storedVersion = SharedPreferencesUtil.getInstance().getInt(KEY_UPGRADE_SHOW_VERSION, 0);
        if (storedVersion != version) {
            resetForVersion(version);
            if (LogUtil.isLoggable()) {
                LogUtil.log("InAppUpgrade", "新一轮提醒 记录的版本=" + storedVersion + " -> 实际的应用版本=" + version + "清空数据重新开始");
            }
            return;
        }
        recordLaunch();
    }

    /**
     * Returns the cached day when shouldShowUpgrade has run, otherwise the stored day, floored at
     * 1.
     */
    public static int getCycleLaunchDay() {
        if (cachedCycleLaunchDay >= 0) {
            return cachedCycleLaunchDay;
        }
        int value = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        return Math.max(value, 1);
    }

    /**
     * Returns the cached count when present, otherwise the stored count floored at 1, so a count
     * zeroed by recordShowed reads as 1.
     */
    public static int getStageLaunchCount() {
        if (cachedStageLaunchCount >= 0) {
            return cachedStageLaunchCount;
        }
        int value = SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 1);
        return Math.max(1, value);
    }


    /**
     * 兜底0_1：为空或解析完为空时使用
     */
    private static List<int[]> parseShowRules(String raw) {
        List<int[]> rules = new ArrayList<>(8);
        if (TextUtils.isEmpty(raw)) {
            rules.add(parseRange("0_1"));
            return rules;
        }
        // 允许使用分号/逗号做分隔
        String normalized = raw.replace(',', ';');
        // Example: "2_3,5_1" yields [2,3] and [5,1]. A segment without an underscore is dropped,
        // while one with an underscore but bad numbers still yields parseRange's default [0,1].
        String[] parts = normalized.split(";");
        for (String part : parts) {
            if (TextUtils.isEmpty(part) || !part.contains("_")) {
                continue;
            }
            rules.add(parseRange(part));
        }
        if (rules.isEmpty()) {
            rules.add(parseRange("0_1"));
        }
        return rules;
    }




    /**
     * 弹窗条件：
     * 1. 首次 show, 启动天数 >= a 且 stageLaunchCount >= b（upgradeFirstShow=a_b，默认1_1）
     * 2. 后续 show, 距上次弹出的天数 >= a 且 stageLaunchCount >= b（upgradeNextShow[round-1]=a_b）才满足
     */
    // Synchronized: the start's check runs on the online config's thread when the config arrives,
    // the game's on the main thread; one must not reset the counters while the other reads them.
    private static synchronized boolean shouldShowUpgrade(Context context) {
        if (cachedShowResult >= 0) {
            LogUtil.log("InAppUpgrade", "缓存了 直接返回缓存结果");
            return cachedShowResult == 1;
        }
        // ForceUpgrade must be exactly 1; otherwise false is returned without caching and without
        // recording the launch, so a later call reads the parameter again.
        int isOpen = StringUtils.getIntOrDefault(KeyboardUtil.getOnlineConfigParams("ForceUpgrade"), 0);
        if (isOpen != 1) {
            LogUtil.log("InAppUpgrade", "在线参数ForceUpgrade没开，必须是1，跳过");
            return false;
        }
        // Must run before the reads below, because it may reset or advance the stored day and
        // count.
        checkVersionAndRecordLaunch(context);
        int cycleLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        int launcherCount = Math.max(SharedPreferencesUtil.getInstance().getInt(KEY_STAGE_LAUNCH_COUNT, 1), 1);
        cachedCycleLaunchDay = cycleLaunchDay;
        cachedStageLaunchCount = launcherCount;

        int roundShown = SharedPreferencesUtil.getInstance().getInt(KEY_SHOW_COUNT, 0);
        // A value of -1 means no show since the last version reset, which selects the first-show
        // branch.
        int lastShowLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_LAST_SHOW_LAUNCH_DAY, -1);

        String firstShowRule = StringUtils.getStringOrDefault(KeyboardUtil.getOnlineConfigParams("upgradeFirstShow"), "");
        String nextShowConfig = StringUtils.getStringOrDefault(KeyboardUtil.getOnlineConfigParams("upgradeNextShow"), "");

        int requiredDays;
        int requiredLaun;
        int elapsedDays;

        int[] currentRange;
        String debugRange = "";

        if (lastShowLaunchDay < 0) {

            if (TextUtils.isEmpty(firstShowRule)) {
                firstShowRule = "1_1";
            }
            currentRange = parseRange(firstShowRule);
            requiredDays = currentRange[0];
            requiredLaun = currentRange[1];
            if (LogUtil.isLoggable()) {
                debugRange = "upgradeFirstShow=" + firstShowRule;

            }
            // The first show measures days from the start of the cycle, so with the default 1_1
            // the very first day already qualifies.
            elapsedDays = cycleLaunchDay;

        } else {

            List<int[]> rules = parseShowRules(nextShowConfig);
            // roundShown counts the shows so far, so after one show the first rule is used and
            // after two the second; past the end of the list the last rule repeats. Example: with
            // rules [2,1],[5,3] and 4 shows, index 3 is clamped to 1, giving [5,3].
            int index = roundShown - 1;
            if (index < 0) {
                index = 0;
            }
            if (index >= rules.size()) {
                index = rules.size() - 1;
            }
            currentRange = rules.get(index);
            requiredDays = currentRange[0];
            requiredLaun = currentRange[1];
            // Example: the last show was on day 4 and today is day 6, so 2 days have elapsed.
            elapsedDays = cycleLaunchDay - lastShowLaunchDay;
            if (LogUtil.isLoggable()) {
                debugRange = "upgradeNextShow[" + index + "]=" + currentRange[0] + "_" + currentRange[1] + " raw=" + (TextUtils.isEmpty(nextShowConfig) ? "0_1" : nextShowConfig);
            }

        }
        // A launch requirement of 0, which parseRange can return, is treated as 1.
        if (requiredLaun < 1) {
            requiredLaun = 1;
        }
        boolean res = elapsedDays >= requiredDays && launcherCount >= requiredLaun;
        if (LogUtil.isLoggable()) {
            LogUtil.log("InAppUpgrade", "检查当前状态：" + debugRange + ", 当前版本已累计的启动日=" + cycleLaunchDay + ", 间隔了几天=" + elapsedDays +
                    ", 本阶段累计启动次数=" + launcherCount + ", 已经show了几次=" + roundShown + ", 最后一次show的启动天数=" + lastShowLaunchDay
                    + ", 是否允许Show =" + res);
        }
        cachedShowResult = res ? 1 : 0;
        return res;
    }

    /**
     * Entry point used by init's listener once the online config has arrived.
     */
    static void initAfterConfig(Context applicationContext) {
        initIfUpgradeNeeded(applicationContext);
    }

    /**
     * Returns 0 when there is no context or the package lookup throws.
     */
    private static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            LogUtil.log("InAppUpgrade", "获取当前版本失败 error: " + e);
            return 0;
        }
    }

    /**
     * Sets up the provider only when the show check passes, so launches that won't show the update
     * leave it uninitialised.
     */
    private static void initIfUpgradeNeeded(Context context) {
        if (!shouldShowUpgrade(context)) {
            LogUtil.log("InAppUpgrade", "检查不需要更新，不初始化");
            return;
        }
        initProvider(context);
    }

    /**
     * A positive result is recorded before the callback runs. The closeFlag comes from
     * UpgradeColse and defaults to 0.
     */
    private static void notifyResult(boolean showToGoogle, UpgradeCheckCallback callback) {
        if (callback == null) {
            return;
        }
        if (showToGoogle) {
            recordShowed();
        }
        int showFlag = showToGoogle ? 1 : 0;
        int closeFlag = StringUtils.getIntOrDefault(KeyboardUtil.getOnlineConfigParams("UpgradeColse"), 0);
        callback.onUpgradeChecked(showFlag, closeFlag);

    }

    /**
     * Runs the check now if the online config is ready, otherwise on the first config success. The
     * listener removes itself, so later config updates do not repeat the check.
     */
    public static void checkUpgrade(final UpgradeCheckCallback callback) {

        LogUtil.log("InAppUpgrade", "call checkUpgradeInfo");
        if (OnlineConfigManager.isConfigReady()) {
            doCheckUpgrade(callback);
        } else {
            LogUtil.log("InAppUpgrade", "checkUpgradeInfo: onlineConfig not ready , add listener");
            OnlineConfigManager.addConfigSuccessListener(new ConfigSuccessListener() {
                @Override
                public void onConfigSuccess() {
                    LogUtil.log("InAppUpgrade", "checkUpgradeInfo: onlineConfig ready ，check upgrade");
                    OnlineConfigManager.removeConfigSuccessListener(this);
                    doCheckUpgrade(callback);
                }
            });
        }
    }

    /**
     * A fixed locale keeps the yyyyMMdd string in ASCII digits, which keeps the same-day
     * comparison in recordLaunch stable; the day follows the device's default time zone.
     */
    private static String getTodayDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return format.format(new Date());
    }

    /**
     * 记录本轮已弹出，并将当前累计周期启动天数作为“上次弹出点”。
     */
    private static void recordShowed() {
        if (showRecorded) return;//每次进程只记录一次
        showRecorded = true;
        int currentShow = SharedPreferencesUtil.getInstance().getInt(KEY_SHOW_COUNT, 0) + 1;
        int cycleLaunchDay = SharedPreferencesUtil.getInstance().getInt(KEY_CYCLE_LAUNCH_DAY, 1);
        SharedPreferencesUtil.getInstance().setInt(KEY_SHOW_COUNT, currentShow);
        SharedPreferencesUtil.getInstance().setInt(KEY_LAST_SHOW_LAUNCH_DAY, cycleLaunchDay);
        // Zeroing the stage count makes the next-show rule count launches from this show; the next
        // launch's recordLaunch raises it to 1.
        SharedPreferencesUtil.getInstance().setInt(KEY_STAGE_LAUNCH_COUNT, 0);
        if (LogUtil.isLoggable()) {
            LogUtil.log("InAppUpgrade", "已记录弹出 showCount=" + currentShow + ", lastShowLaunchDay=" + cycleLaunchDay + ", stageLaunchCount 重置为 0");
        }
    }


        /**
         * Only upgradeNeeded == 1 reports a show; any other value reports none, even though the
         * local rules passed.
         */
        private static void queryGoogleUpgrade(InAppUpgradeProvider provider, final UpgradeCheckCallback callback) {
            provider.checkUpgradeInfo(new IInAppUpgradeCallback() {
                @Override
                public void onQuestSuccess(int upgradeNeeded) {
                    if (upgradeNeeded == 1) {
                        LogUtil.log("InAppUpgrade", "谷歌有更新,通知游戏可以升级");
                        notifyResult(true, callback);
                    } else {
                        LogUtil.log("InAppUpgrade", "谷歌没有更新,强制拦截,通知游戏没有更新");
                        notifyResult(false, callback);
                    }
                }
            });
        }

    /**
     * Parses "a_b" into {days, launches}, starting from {0, 1}. A part count other than two
     * returns the default, a negative day becomes 0 and a negative launch count becomes 1. Both
     * values are assigned only after both parse, so "3_x" leaves the whole default. Example: "3_2"
     * gives {3,2} and "-1_-4" gives {0,1}.
     */
    private static int[] parseRange(String raw) {
        int[] res = new int[]{0, 1};
        if (TextUtils.isEmpty(raw)) {
            return res;
        }
        String[] parts = raw.trim().split("_");
        if (parts.length != 2) {
            return res;
        }
        try {
            int days = Integer.parseInt(parts[0].trim());
            int launches = Integer.parseInt(parts[1].trim());
            res[0] = days >= 0 ? days : 0;
            res[1] = launches >= 0 ? launches : 1;
        } catch (Exception ignore) {
        }
        return res;
    }

    private static void doCheckUpgrade(final UpgradeCheckCallback callback) {
        // Needs a live activity; with none, or one that is finishing, the result is no update.
        final Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (activity == null || activity.isFinishing()) {
            notifyResult(false, callback);
            return;
        }
        if (shouldShowUpgrade(activity)) {
            LogUtil.log("InAppUpgrade", "在线参数配置等检查通过，再找谷歌查询是否真实有更新");
            final InAppUpgradeProvider provider = ServiceLocator.getInstance().getService(InAppUpgradeProvider.class);
            // A missing or disabled provider reports a show straight away, so the game's own
            // upgrade prompt still appears without the provider's check.
            if (provider != null && provider.isEnable()) {
                if (!sdkInitialized) {
                    LogUtil.log("InAppUpgrade", "没有初始化谷歌应用内升级sdk 需要初始化一下");
                    // Init runs on the UI thread, and the query is chained in the same runnable so
                    // it never starts before init.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initProvider(activity);
                            queryGoogleUpgrade(provider, callback);
                        }
                    });
                } else {
                    queryGoogleUpgrade(provider, callback);
                }
            } else {
                LogUtil.log("InAppUpgrade", "谷歌数据无效不启用，通知游戏可以升级。");
                notifyResult(true, callback);
            }
        } else {
            LogUtil.log("InAppUpgrade", "检查不需要更新，通知游戏没有更新");
            notifyResult(false, callback);
        }

    }

    /**
     * Starts a new cycle for the new version: day 1, today marked as last seen, stage count 1 for
     * this launch, no shows, and last-show day -1 so the first-show rule applies again.
     */
    private static void resetForVersion(int version) {
        SharedPreferencesUtil.getInstance().setInt(KEY_UPGRADE_SHOW_VERSION, version);
        SharedPreferencesUtil.getInstance().setInt(KEY_CYCLE_LAUNCH_DAY, 1);
        // 标记当前启动日
        SharedPreferencesUtil.getInstance().setString(KEY_LAST_SEEN_DAY, getTodayDate());

        SharedPreferencesUtil.getInstance().setInt(KEY_STAGE_LAUNCH_COUNT, 1);
        SharedPreferencesUtil.getInstance().setInt(KEY_SHOW_COUNT, 0);
        SharedPreferencesUtil.getInstance().setInt(KEY_LAST_SHOW_LAUNCH_DAY, -1);

    }




    /**
     * sdkInitialized is set only when the provider exists and is enabled, so doCheckUpgrade will
     * retry init otherwise.
     */
    private static void initProvider(Context context) {
        InAppUpgradeProvider provider = ServiceLocator.getInstance().getService(InAppUpgradeProvider.class);
        if (provider != null && provider.isEnable()) {
            provider.init(context);
            sdkInitialized = true;
        }
    }

    /**
     * Same wait-for-config pattern as checkUpgrade; the given context is held by the listener
     * until the config arrives.
     */
    @MainThread
    public static void init(final Context context) {
        LogUtil.log("InAppUpgrade", "call  init");
        if (OnlineConfigManager.isConfigReady()) {
            initIfUpgradeNeeded(context);
        } else {
            LogUtil.log("InAppUpgrade", "init: onlineConfig not ready , add listener");
            OnlineConfigManager.addConfigSuccessListener(new ConfigSuccessListener() {
                @Override
                public void onConfigSuccess() {
                    LogUtil.log("InAppUpgrade", "init: onlineConfig ready ，check upgrade");
                    OnlineConfigManager.removeConfigSuccessListener(this);
                    initAfterConfig(context);
                }
            });
        }
    }

}
