/*
 * Reads the interstitial cooldown tuning from online parameters and returns it as a
 * CooldownConfig, falling back to a built-in default. loadConfig parses the JSON and fills each
 * empty list or non-positive number from getDefaultConfig, so callers get a complete config even
 * when the remote value is only partial. isEnabled and getBackAppTimeoutMillis read their own
 * parameters again on every call. The default is built once and kept in a static field, so every
 * fallback returns that same instance.
 */
package app.interstitial.cooldown;

import android.text.TextUtils;

import com.common.common.KeyboardUtil;
import com.common.common.utils.LogUtil;
import com.common.common.utils.StringUtils;

import toolkit.GsonUtil;

import java.util.Arrays;

// ─────────────────────────────────────────────────────────────────
// ATTENTION 配置解析入口
// ─────────────────────────────────────────────────────────────────
public class CooldownConfigProvider {

    private static final String TAG = "COM-InterstitialCoolDown";

    /**
     * Keys passed to KeyboardUtil.getOnlineConfigParams: the first holds the JSON config, the
     * second the on/off switch, and the third the foreground-return threshold in seconds.
     */
    private static final String SP_KEY_CONFIG = "ad_insert_diffuser";
    private static final String SP_KEY_ENABLED = "ad_insert_diffuser_switch";
    private static final String SP_KEY_BACK_APP_TIME = "back_app_time";

    private static final long DEFAULT_BACK_APP_TIME_SECONDS = 20L;

    /**
     * Built on first use, then returned by every getDefaultConfig call and by every fallback in
     * loadConfig.
     */
    private static CooldownConfig cachedConfig;

    public static CooldownConfig loadConfig() {
        String configJson = KeyboardUtil.getOnlineConfigParams(SP_KEY_CONFIG);
        CooldownConfig defaultConfig = getDefaultConfig();
        if (TextUtils.isEmpty(configJson)) {
            LogUtil.e(TAG, "在线参数 ad_insert_diffuser 为空，使用本地默认配置");
            return defaultConfig;
        }

        CooldownConfig result;
        // A Gson parse failure or a null result both return the default rather than a half-built
        // object.
        try {
            result = GsonUtil.gson.fromJson(configJson, CooldownConfig.class);
        } catch (Exception e) {
            LogUtil.e(TAG, "解析在线参数 ad_insert_diffuser 异常，使用本地默认配置，异常信息：" + e.getMessage());
            return defaultConfig;
        }
        if (result == null) {
            LogUtil.e(TAG, "解析在线参数 ad_insert_diffuser 结果为 null，使用本地默认配置");
            return defaultConfig;
        }
        // Fields are patched one at a time, so a JSON that only sets recordLimit keeps that value
        // and takes the default lists; the patched lists are the default's own list objects, not
        // copies.
        if (result.activeDaysRules == null || result.activeDaysRules.isEmpty()) {
            result.activeDaysRules = defaultConfig.activeDaysRules;
        }
        if (result.actionRules == null || result.actionRules.isEmpty()) {
            result.actionRules = defaultConfig.actionRules;
        }
        if (result.scoreRules == null || result.scoreRules.isEmpty()) {
            result.scoreRules = defaultConfig.scoreRules;
        }
        // Zero or negative values count as unset, so a remote value of 0 can't be configured for
        // these fields; the default replaces it.
        if (result.minScoreDays <= 0) {
            result.minScoreDays = defaultConfig.minScoreDays;
        }
        if (result.decayFactor <= 0) {
            result.decayFactor = defaultConfig.decayFactor;
        }
        if (result.recordLimit <= 0) {
            result.recordLimit = defaultConfig.recordLimit;
        }
        if (result.completionThreshold <= 0) {
            result.completionThreshold = defaultConfig.completionThreshold;
        }
        if (result.personalBoost <= 0) {
            result.personalBoost = defaultConfig.personalBoost;
        }
        return result;
    }

    public static long getBackAppTimeoutMillis() {
        String configValue = KeyboardUtil.getOnlineConfigParams(SP_KEY_BACK_APP_TIME);
        // Example: a remote value of "30" gives 30000 ms; a parsed value of 0 or below is reset to
        // 20 s, giving 20000 ms.
        long timeSeconds = StringUtils.parseLong(configValue, DEFAULT_BACK_APP_TIME_SECONDS);
        if (timeSeconds <= 0) {
            timeSeconds = DEFAULT_BACK_APP_TIME_SECONDS;
        }
        return timeSeconds * 1000L;
    }

    public static boolean isEnabled() {
        String value = KeyboardUtil.getOnlineConfigParams(SP_KEY_ENABLED);
        int enabled = StringUtils.parseInt(value, 0);
        // Only a parsed value of exactly 1 turns the feature on; 0, 2 or any other number reads as
        // off.
        return enabled == 1;
    }

    // ─────────────────────────────────────────────────────────────
    // ATTENTION 硬编码的默认配置
    // ─────────────────────────────────────────────────────────────
    public static CooldownConfig getDefaultConfig() {
        // The object is built only on the first call. Later calls return the same object, so any
        // change a caller makes to it is seen by every later caller.
        if (cachedConfig == null) {
            CooldownConfig config = new CooldownConfig();
            // Rules are in ascending minDays order. The manager relies on this order when it scans
            // from the end for the highest rule the user has reached.
            config.activeDaysRules = Arrays.asList(
                    new CooldownConfig.ActiveDaysCooldown(1, 180),
                    new CooldownConfig.ActiveDaysCooldown(3, 140),
                    new CooldownConfig.ActiveDaysCooldown(8, 100),
                    new CooldownConfig.ActiveDaysCooldown(16, 60)
            );
            config.minScoreDays = 1;
            config.decayFactor = 0.8;
            config.actionRules = Arrays.asList(
                    new CooldownConfig.ActionRule(1, 5),
                    new CooldownConfig.ActionRule(2, 10),
                    new CooldownConfig.ActionRule(3, 5),
                    new CooldownConfig.ActionRule(4, 10),
                    new CooldownConfig.ActionRule(5, 10),
                    new CooldownConfig.ActionRule(6, -15),
                    new CooldownConfig.ActionRule(7, -10),
                    new CooldownConfig.ActionRule(8, -10)
            );
            // Rules are in ascending minScore order for the same reverse scan. With these values,
            // an average of 30 lands on the 25 rule, giving -20 s.
            config.scoreRules = Arrays.asList(
                    new CooldownConfig.ScoreAdjustRule(-5, 20),
                    new CooldownConfig.ScoreAdjustRule(-4, 0),
                    new CooldownConfig.ScoreAdjustRule(5, -10),
                    new CooldownConfig.ScoreAdjustRule(25, -20),
                    new CooldownConfig.ScoreAdjustRule(125, -30),
                    new CooldownConfig.ScoreAdjustRule(200, 0)
            );
            config.recordLimit = 10;
            config.completionThreshold = 1.0;
            config.personalBoost = 0.75;
            cachedConfig = config;
        }
        return cachedConfig;
    }
}
