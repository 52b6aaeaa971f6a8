/*
 * Sets the interstitial ad interval from the user's recent ad behaviour. App and ad events arrive
 * through onAppStart, onAdDisplayed and onAdEvent and run on a TaskManager executor. Each event
 * becomes a per-action score, summed per day in SharedPreferences, alongside a capped list of
 * video completion results. onConfigUpdated loads the remote config and rewrites the stored days
 * as a six-day window. It then combines a base time from active days, an adjustment from the
 * decay-weighted score and a personal ratio from completions. The result goes to AdsManagerHelper.
 * Each computed value is cached in a static field; this class never clears them.
 */
package app.interstitial.cooldown;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.ExitHelper;
import com.common.common.utils.LaunchStats;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.TaskManager;

import toolkit.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

/**
 * 插屏广告冷却时间管理
 */
public class InterstitialCooldownManager {

    private static final String TAG = "COM-InterstitialCoolDown";
    private static final String SP_KEY_DAILY_SCORE = "SP_INTERSTITIAL_DAILY_SCORE";
    private static final String SP_KEY_PENDING_VIDEO_PLAY = "SP_INTERSTITIAL_PENDING_VIDEO_PLAY";
    /**
     * Persisted state: the daily score list as JSON, a flag that video_play sets and video_success
     * or video_fail clears, and the JSON list of completion results.
     */
    private static final String SP_KEY_PLAY_RECORDS = "SP_INTERSTITIAL_COMPLETE_PLAY_RECORDS";

    private static volatile InterstitialCooldownManager instance;
    private static ExecutorService executor;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays false until setForeground is called, and onForeground ignores returns to the
     * foreground before that.
     */
    private volatile boolean inForeground = false;
    /**
     * Zero until the first recorded return. With zero, isCooldownExpired measures from the epoch
     * and reports expired.
     */
    private volatile long foregroundTimeMillis;
    /**
     * Starts as the shared default and is replaced only in onConfigUpdated, so actions recorded
     * before that are scored with the default rules.
     */
    private volatile CooldownConfig config = CooldownConfigProvider.getDefaultConfig();

    // 延迟一分钟记录行为的任务，再次安排时会取消上一个
    private Runnable pendingVideoAction;
    /**
     * The last delayed task posted for each kind, kept so scheduleDelayedAction can remove it
     * before posting a new one.
     */
    private Runnable pendingCloseAction;

    // 计算结果缓存
    private static volatile Integer newInterstitialBaseTime;
    /**
     * Each cache is set on its first computation and read back on every later call. As a result,
     * reportStats reports the same numbers that applyIntervalToAds used.
     */
    private static volatile Integer newInterstitialAddTime;
    private static volatile Double newInterstitialRadio;
    private static volatile Double newInterstitialScore;
    private static volatile Integer newInterstitialActiveDays;
    private static volatile Integer adDiffInterstitialInterval;

    private InterstitialCooldownManager() {
    }

    public static InterstitialCooldownManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialCooldownManager.class) {
                if (instance == null) {
                    instance = new InterstitialCooldownManager();
                }
            }
        }
        return instance;
    }

    private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (InterstitialCooldownManager.class) {
                if (executor == null) {
                    executor = TaskManager.createExecutor(TAG);
                }
            }
        }
        return executor;
    }

    // 计算最近几天行为得分的加权平均分（不含当天）
    private double computeWeightedScore() {
        // The list is read by position, not by date. The last entry is taken as today and skipped,
        // and the entries 1 to 5 places before it get weight decayFactor^i. This relies on
        // fillRecentDays or recordAction having left the list oldest first.
        if (newInterstitialScore != null) {
            return newInterstitialScore;
        }
        List<BehaviorScore> dailyList = loadDailyScores();
        double decayFactor = config.decayFactor;
        // 计算加权平均分
        int recordCount = dailyList.size();

        double numerator = 0.0;    // 分子：sum(当天得分 × 当天权重)
        double denominator = 0.0; // 分母：sum(当天权重)
        for (int i = 1; i <= 5; i++) {
            int targetDays = recordCount - 1 - i;
            // With fewer than six stored days the loop stops early; with one entry or none, the
            // result is 0.
            if (targetDays < 0) {
                break;
            }
            BehaviorScore behaviorScore = dailyList.get(targetDays);
            if (behaviorScore != null) {
                // 只选择有效的数据
                if (!behaviorScore.played) {
                    LogUtil.d(TAG, behaviorScore.date + " 行为得分 = " + behaviorScore.score + "(没打分，不计入)");
                    continue;
                }
                double currentWeight = Math.pow(decayFactor, i);
                numerator += currentWeight * behaviorScore.score;
                denominator += currentWeight;
                LogUtil.d(TAG, behaviorScore.date + " 行为得分 = " + behaviorScore.score + ", 当天权重(" + decayFactor + "^" + i + ") = " + currentWeight);
            }
        }

        // Example with decayFactor 0.8: yesterday 10 and the day before 20 give (0.8*10 + 0.64*20)
        // / (0.8 + 0.64) = 20.8 / 1.44, which is 14.4444 after rounding to four decimals. A zero
        // denominator gives 0.
        double weightedScore = denominator == 0 ? 0 : (numerator / denominator);
        numerator = Math.round(numerator * 10000.0) / 10000.0;
        denominator = Math.round(denominator * 10000.0) / 10000.0;
        weightedScore = Math.round(weightedScore * 10000.0) / 10000.0;
        LogUtil.d(TAG, "计算加权平均分的结果：分子 = " + numerator + ", 分母 = " + denominator + ", 最后加权平均得分 = " + weightedScore);
        newInterstitialScore = weightedScore;
        return weightedScore;
    }

    /**
     * 计算总冷却时间 = 基础冷却时间 + 行为调整时长
     */
    private int computeTotalCooldown() {
        int baseTime = computeBaseCooldown();
        int addTime = computeAdjustment();
        int cooldownTotal = baseTime + addTime;
        LogUtil.d(TAG, "经过分析后并计算得出，基础冷却时间 = " + baseTime + ", 行为调整时长 = " + addTime + ", 二者之和 = " + cooldownTotal + "秒");
        return cooldownTotal;
    }

    // 把计算出的插屏间隔设置给广告 SDK，并上报
    private void applyIntervalToAds() {
        int baseInterval = computeCooldownSeconds();
        AdsManagerHelper.getInstance().setAdsIntInterval(baseInterval);
        reportStats();
    }

    /**
     * 获取用户活跃天数
     */
    private int getActiveDays() {
        if (newInterstitialActiveDays != null) {
            return newInterstitialActiveDays;
        }
        int curVersionDays = KeyboardUtil.getLauncherDays(UserAppHelper.getApplication());
        // Launcher days from KeyboardUtil go to LaunchStats, and the count it returns is what
        // activeDaysRules are matched against.
        int activeDays = LaunchStats.getInstance().getVersionPlayCount(curVersionDays);
        newInterstitialActiveDays = activeDays;
        return activeDays;
    }

    /**
     * 计算最终的插屏广告冷却时间
     */
    private int computeCooldownSeconds() {
        if (adDiffInterstitialInterval != null) return adDiffInterstitialInterval;
        // 个性化倍率
        double personalRatio = computePersonalRate();
        // 计算得到的插屏广告间隔时间
        int cooldownSeconds = computeTotalCooldown();
        // 广告配置的插屏间隔（单位：秒）
        int adsInterval = AdsManagerHelper.getInstance().getInterstitialInterval();
        // 两者最大值乘以个性化倍率后四舍五入
        int newCooldownSeconds = (int) Math.round(Math.max(adsInterval, cooldownSeconds) * personalRatio);
        adDiffInterstitialInterval = newCooldownSeconds;
        LogUtil.d(TAG, "当前广告配置的插屏间隔秒数：" + adsInterval + ", 计算得到的插屏间隔秒数：" + cooldownSeconds + ", 个性化倍率：" + personalRatio + ", " +
                "最后结果是 这两个秒数的最大值 * 个性化倍率 = " + newCooldownSeconds);
        return newCooldownSeconds;
    }

    // 从今天起倒推 前 N 天
    private String dateForDaysAgo(int daysAgo) {
        final TimeZone tz = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(tz);
        // Subtracting days on a Calendar in the default zone handles month and year boundaries; 0
        // gives today.
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return CommonUtil.formatTimeWithPattern(calendar.getTimeInMillis(), "yyyy-MM-dd", tz);
    }

    private void pruneOldScores(List<BehaviorScore> list) {
        // The cutoff is the date five days ago, so the kept window is today plus five earlier
        // days, the same window fillRecentDays uses. Dates are yyyy-MM-dd strings, so comparing
        // them as strings orders them by date.
        String sixDaysAgo = dateForDaysAgo(5);
        // Walks backwards so that removing an index doesn't shift the entries still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            BehaviorScore behaviorScore = list.get(i);
            if (behaviorScore == null || behaviorScore.date == null || behaviorScore.date.compareTo(sixDaysAgo) < 0) {
                list.remove(i);
            }
        }
    }

    private BehaviorScore findScoreByDate(List<BehaviorScore> list, String date) {
        for (BehaviorScore behaviorScore : list) {
            if (behaviorScore != null && date.equals(behaviorScore.date)) {
                return behaviorScore;
            }
        }
        return null;
    }

    private BehaviorScore getOrCreateScore(List<BehaviorScore> list, String date) {
        BehaviorScore behaviorScore = findScoreByDate(list, date);
        if (behaviorScore == null) {
            behaviorScore = createEmptyScore(date);
            list.add(behaviorScore);
        }
        return behaviorScore;
    }

    private BehaviorScore createEmptyScore(String date) {
        BehaviorScore behaviorScore = new BehaviorScore();
        behaviorScore.date = date;
        behaviorScore.score = 0;
        behaviorScore.played = false;
        return behaviorScore;
    }

    // 补齐最近 6 天（含当天）的每日得分记录
    private synchronized void fillRecentDays() {
        List<BehaviorScore> dailyList = loadDailyScores();
        List<BehaviorScore> recentList = new ArrayList<>(6);
        // Builds exactly six entries, oldest first. Stored entries are reused by date, gaps are
        // filled with empty unplayed days, and stored entries outside the window are dropped.
        // computeWeightedScore indexes into this order.
        for (int i = 5; i >= 0; i--) {
            String date = dateForDaysAgo(i);
            BehaviorScore behaviorScore = findScoreByDate(dailyList, date);
            if (behaviorScore == null) {
                behaviorScore = createEmptyScore(date);
            }
            recentList.add(behaviorScore);
        }
        saveDailyScores(recentList);
    }

    private List<BehaviorScore> loadDailyScores() {
        String json = SharedPreferencesUtil.getInstance().getString(SP_KEY_DAILY_SCORE, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            BehaviorScore[] scores = GsonUtil.gson.fromJson(json, BehaviorScore[].class);
            // Gson returns null for the JSON text null; both that case and a parse error read as
            // an empty history.
            if (scores == null) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Arrays.asList(scores));
        } catch (Exception e) {
            LogUtil.e(TAG, "解析每日行为得分记录异常：" + e.getMessage());
            return new ArrayList<>();
        }
    }

    private void saveDailyScores(List<BehaviorScore> list) {
        SharedPreferencesUtil.getInstance().setString(SP_KEY_DAILY_SCORE, GsonUtil.gson.toJson(list));
    }

    private List<Boolean> loadPlayRecords() {
        String json = SharedPreferencesUtil.getInstance().getString(SP_KEY_PLAY_RECORDS, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            Boolean[] records = GsonUtil.gson.fromJson(json, Boolean[].class);
            if (records == null) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Arrays.asList(records));
        } catch (Exception e) {
            LogUtil.e(TAG, "解析完播记录异常：" + e.getMessage());
            return new ArrayList<>();
        }
    }

    // 追加一条完播记录，只保留最近 recordLimit 条
    private void recordPlayResult(boolean completed) {
        List<Boolean> records = loadPlayRecords();
        records.add(Boolean.valueOf(completed));
        // Drops the oldest results from the front; with recordLimit 10, the eleventh result pushes
        // out the first.
        while (records.size() > config.recordLimit) {
            records.remove(0);
        }
        SharedPreferencesUtil.getInstance().setString(SP_KEY_PLAY_RECORDS, GsonUtil.gson.toJson(records));
    }

    // 按行为类型累加当天得分，并清理过期记录
    private synchronized void recordAction(int actionType) {
        int score = 0;
        boolean matched = false;
        // Only the first rule with a matching actionType is scored and reported; an unknown type
        // scores 0.
        for (CooldownConfig.ActionRule rule : config.actionRules) {
            if (rule != null && rule.actionType == actionType) {
                score = rule.score;
                reportBehavior(actionType, score);
                matched = true;
                break;
            }
        }
        String today = CommonUtil.formatTimeWithPattern(System.currentTimeMillis(), "yyyy-MM-dd", TimeZone.getDefault());
        List<BehaviorScore> dailyList = loadDailyScores();
        // A new date is appended at the end, so the list order follows the order in which days
        // were first written.
        BehaviorScore todayScore = getOrCreateScore(dailyList, today);
        todayScore.score += score;
        // An unmatched type still creates today's entry, but the entry stays unplayed and is later
        // left out of the weighted average.
        if (matched) {
            todayScore.played = true;
        }
        pruneOldScores(dailyList);
        saveDailyScores(dailyList);
        LogUtil.d(TAG, "事件类型 = " + actionType + ", 本次得分 = " + score + ", 当天(" + today + ")累计得分 = " + todayScore.score);
    }

    private double computePersonalRate() {
        if (newInterstitialRadio != null) return newInterstitialRadio;
        // 用户个性化影响因子
        double personalRatio = 1.0;
        // 完播记录，最多保留 recordLimit 条
        List<Boolean> records = loadPlayRecords();
        // The ratio stays 1.0 until at least recordLimit results have been stored.
        if (records.size() < config.recordLimit) {
            LogUtil.d(TAG, "总播放次数小于" + config.recordLimit + "次，跳过计算完播率，用户个性化倍率使用默认值：1");
            return personalRatio;
        }
        // 完播次数
        int completedCount = 0;
        for (Boolean record : records) {
            if (record) {
                completedCount++;
            }
        }
        // 完播率 = 完播次数 / 总播放次数
        double completionRate = (double) completedCount / records.size();
        // 完播次数需达到 min(记录上限, 20)
        int base = Math.min(config.recordLimit, 20);
        // Example with the defaults: recordLimit 10 gives a base of 10 and the threshold is 1.0,
        // so only ten completed plays out of ten earn the 0.75 boost; nine out of ten keep 1.0.
        boolean activePlay = completedCount >= base;
        // 完播率 >= 配置的阈值
        boolean highRate = completionRate >= config.completionThreshold;
        // 计算个性化影响因子
        if (activePlay && highRate) {
            personalRatio = config.personalBoost;
        }
        LogUtil.d(TAG, "完播次数 = " + completedCount + ", 完播率 = " + completionRate + ", 个性化倍率 = " + personalRatio);
        newInterstitialRadio = personalRatio;
        return personalRatio;
    }

    private int computeBaseCooldown() {
        if (newInterstitialBaseTime != null) {
            return newInterstitialBaseTime;
        }
        // 根据用户活跃天数计算基础冷却时长
        int computedSeconds = 0;
        List<CooldownConfig.ActiveDaysCooldown> activeRules = config.activeDaysRules;
        int userActiveDays = getActiveDays();
        // Scans from the last rule so the highest minDays the user has reached wins. With the
        // defaults, 5 active days skips 16 and 8 and takes 3, giving 140 s. A user below every
        // rule gets 0.
        for (int i = activeRules.size() - 1; i >= 0; i--) {
            CooldownConfig.ActiveDaysCooldown rule = activeRules.get(i);
            if (rule != null && userActiveDays >= rule.minDays) {
                computedSeconds = rule.baseSeconds;
                break;
            }
        }
        LogUtil.d(TAG, "用户活跃天数 = " + userActiveDays + ", 基础冷却时长 = " + computedSeconds + "s");
        newInterstitialBaseTime = computedSeconds;
        return computedSeconds;
    }

    private int computeAdjustment() {
        if (newInterstitialAddTime != null) return newInterstitialAddTime;
        List<CooldownConfig.ScoreAdjustRule> rules = config.scoreRules;
        // 加权平均分数
        double avgScore = computeWeightedScore();
        // 默认取第一条规则的调整值
        int defaultAdjust = rules.get(0).adjustSeconds;
        int adjust = defaultAdjust;
        // 注意，这里是倒序，因为配置是按照分数的最小值从小往大排列的
        for (int i = rules.size() - 1; i >= 0; i--) {
            CooldownConfig.ScoreAdjustRule rule = rules.get(i);
            if (rule != null && avgScore >= rule.minScore) {
                adjust = rule.adjustSeconds;
                break;
            }
        }
        LogUtil.d(TAG, "加权平均得分 = " + avgScore + ", 对应的行为冷却调整 = " + adjust + "s");
        newInterstitialAddTime = adjust;
        return adjust;
    }
    // 业务逻辑函数：1.onAdDisplayed、2.onAppStart、3.onAdEvent、4.onForeground、5.isCooldownExpired、6.onConfigUpdated
    public void onAppStart() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!CooldownConfigProvider.isEnabled()) {
                    return;
                }
                // Scores action 5 once per call, but only while the remote switch is on.
                recordAction(5);
            }
        });
    }

    /**
     * 处理广告事件，记录行为得分与完播结果
     */
    public void onAdEvent(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            LogUtil.d(TAG, "入参eventId 为空，新事件有误，跳过行为分计算流程");
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!CooldownConfigProvider.isEnabled()) {
                    return;
                }
                // Event mapping: video_click scores action 1; video_success scores 2 and records a
                // completion; video_fail records a non-completion with no immediate score;
                // video_play checks the pending flag; insert_close scores 3. Any other id is
                // ignored.
                switch (eventId) {
                    case "video_click":
                        recordAction(1);
                        break;
                    case "video_success":
                        // Clearing the flag first tells the next video_play that this play
                        // received its outcome.
                        SharedPreferencesUtil.getInstance().setBoolean(SP_KEY_PENDING_VIDEO_PLAY, false);
                        recordAction(2);
                        // 记录完播结果
                        recordPlayResult(true);
                        // 重新安排一分钟后的延迟记录
                        pendingVideoAction = scheduleDelayedAction(7, pendingVideoAction);
                        break;
                    case "video_fail":
                        SharedPreferencesUtil.getInstance().setBoolean(SP_KEY_PENDING_VIDEO_PLAY, false);
                        // 记录未完播结果
                        recordPlayResult(false);
                        // Success and failure share one pending task, so a second outcome within a
                        // minute replaces the first one's delayed action 7.
                        pendingVideoAction = scheduleDelayedAction(7, pendingVideoAction);
                        break;
                    case "video_play": // 上一次播放没有收到结果时，视为未完播
                        boolean pendingVideoPlay = SharedPreferencesUtil.getInstance().getBoolean(SP_KEY_PENDING_VIDEO_PLAY, false);
                        // If the flag is still set from the previous play, neither success nor
                        // fail arrived for it. That play is then scored as action 6 and counted as
                        // not completed before the flag is set again for the new play.
                        if (pendingVideoPlay) {
                            recordAction(6);
                            recordPlayResult(false);
                        }
                        SharedPreferencesUtil.getInstance().setBoolean(SP_KEY_PENDING_VIDEO_PLAY, true);
                        break;
                    case "insert_close": // 广告插屏关闭
                        recordAction(3);
                        // Action 8 is scored one minute after the close, but only if an activity
                        // is still resumed at that point.
                        pendingCloseAction = scheduleDelayedAction(8, pendingCloseAction);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onForeground() {
        // Returns to the foreground before setForeground do nothing and leave foregroundTimeMillis
        // at its previous value.
        if (!inForeground) {
            LogUtil.d(TAG, "冷启动进入前台，非前后台切换，不记录冷却时间");
            return;
        }
        // 进入前台的时间
        foregroundTimeMillis = System.currentTimeMillis();
        LogUtil.d(TAG, "用户切到前台，记录当前时间：" + CommonUtil.formatTimeWithPattern(foregroundTimeMillis,
                "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()));
    }

    public void onAdDisplayed() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!CooldownConfigProvider.isEnabled()) {
                    return;
                }
                recordAction(4);
            }
        });
    }

    // 标记之后回到前台属于前后台切换
    public void setForeground() {
        inForeground = true;
    }

    public void onConfigUpdated() {
        if (!CooldownConfigProvider.isEnabled()) {
            LogUtil.d(TAG, "功能开关：ad_insert_diffuser_switch = false，关闭设置广告插屏间隔");
            return;
        }
        // 解析服务器配置，更新配置
        config = CooldownConfigProvider.loadConfig();
        // 补齐最近 6 天的每日得分记录
        fillRecentDays();
        applyIntervalToAds();
    }

    // 一分钟后若应用仍在前台，记录对应行为得分
    private Runnable scheduleDelayedAction(final int actionType, Runnable pendingAction) {
        if (pendingAction != null) {
            // Only the latest task of each kind can fire; an earlier one that is still waiting is
            // cancelled.
            handler.removeCallbacks(pendingAction);
        }
        Runnable actionTask = new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it was scheduled, so leaving the app within
                // the minute drops the action.
                if (!UserAppHelper.isActivityResumed()) {
                    return;
                }
                // Runs on the main looper. recordAction is synchronized, so this call and the
                // executor-thread calls run one at a time.
                recordAction(actionType);
            }
        };

        // The 60000 ms delay is the one-minute wait.
        handler.postDelayed(actionTask, 60000);
        return actionTask;
    }

    public void reportStats() {
        HashMap<String, Object> params = new HashMap<>(8);
        // After applyIntervalToAds has run, each of these calls returns its cached value instead
        // of recomputing.
        params.put("cooldown_seconds", computeCooldownSeconds());
        params.put("base_time", computeBaseCooldown());
        params.put("add_time", computeAdjustment());
        params.put("personal_rate", computePersonalRate());
        params.put("score", computeWeightedScore());
        params.put("active_days", getActiveDays());
        params.put("action", "apply");
        ExitHelper.onEvent("ad_cooldown", params);
    }

    /**
     * 上报一次行为记录
     */
    public void reportBehavior(int actionType, int score) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action_type", actionType);
        params.put("ad_add", score);
        String source;
        // Actions 3, 4 and 8 come from insert_close, onAdDisplayed and the delayed close task, so
        // they are tagged interstitial. Every other type, including 5 from onAppStart, is tagged
        // rewarded.
        if (actionType == 3
                || actionType == 4
                || actionType == 8) {
            source = "interstitial";
        } else {
            // 默认来自激励
            source = "rewarded";
        }
        params.put("source", source);
        ExitHelper.onEvent("ad_behavior_record", params);
    }

    public boolean isCooldownExpired() {
        // With the switch off, display is never blocked.
        if (!CooldownConfigProvider.isEnabled()) {
            return true;
        }
        // 如果程序还在前台，说明没有切换
        if (UserAppHelper.isActivityResumed()) {
            return false;
        }
        // 距上次切到前台已超过阈值才允许展示
        long backInterval = CooldownConfigProvider.getBackAppTimeoutMillis();
        long interval = System.currentTimeMillis() - foregroundTimeMillis;
        // Example with the default 20 s threshold: 25000 ms since the last return gives true,
        // while exactly 20000 ms gives false.
        boolean expired = interval > backInterval;
        LogUtil.d(TAG, "距上次切到前台已过 " + interval / 1000.0 + "s, 间隔阈值 " + backInterval / 1000.0
                + "s, 是否已过后台冷却保护期：" + expired);
        return expired;
    }
}
