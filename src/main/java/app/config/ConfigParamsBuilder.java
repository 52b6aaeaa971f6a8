/*
 * Assembles the parameter map sent with each online-config request and keeps it in one field, so
 * that later calls only refresh the parts that change. The first call gathers device, build,
 * channel, locale, privacy-gated device info, launch statistics, user properties and attribution
 * data into a new HashMap. Later calls reuse that same map and overwrite the request hash, the
 * user properties, the launch count and the report parameters from AttributionHelper. clearCache
 * drops the map, so the next buildParams call rebuilds it from scratch. Later puts win over
 * earlier ones, so user properties, attribution data and report params can replace device fields
 * that use the same key.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.privacy.PrivacyHelper;
import app.statistics.GaidSyncHelper;
import attribution.AttributionHelper;
import com.common.common.AppType;
import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DeviceIdProvider;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LaunchStats;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class ConfigParamsBuilder {

    /**
     * Result of the last full build; null means the next buildParams call must rebuild everything.
     * The same map object is returned to callers and changed in place on later calls.
     */
    private Map<String, Object> params;

    public void clearCache() {
        params = null;
    }

    /**
     * Returns the cached map when there is one, otherwise builds a new one. An exception during
     * the full build is printed, and whatever the field holds at that point is returned.
     */
    public Map<String, Object> buildParams(Context context, String hashCode) {
        // 已有缓存的参数时直接复用
        if (params != null) {
            // A null hash leaves any earlier cache_code in the map untouched.
            if (hashCode != null) {
                params.put("cache_code", hashCode);
            }

            // 获取最新的用户设置属性
            Map<String, String> userProperties = GaidSyncHelper.getUserProperties();
            // 放到params中
            params.putAll(userProperties);
            // Refreshed on every call because the launch count can change while the map stays
            // cached.
            putUserDay(params, context);
            mergeExtraParams(params);
            return params;
        }

        try {
            String settingsId = UserAppHelper.getSettingsId();
            String appKey = UserAppHelper.getAppKey(context);
            String channel = UserAppHelper.getChannel();
            // SDK-type apps send a device-derived id in place of the settings id read above.
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                settingsId = DeviceIdProvider.getDeviceIdFor(UserAppHelper.getApplication());
            }

            // Install time is always formatted in the Asia/Shanghai zone, whatever zone the device
            // uses; a timestamp of 0 ms, for example, formats as "1970-01-01 08:00:00".
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTimestamp = UserAppHelper.getCacheSize();
            simpleDateFormat.setTimeZone(timeZone);
            String installTime = simpleDateFormat.format(new Date(installTimestamp));

            int debugStatic = KeyboardUtil.getAppDebugStatic();
            // The map is assigned to the field before it is filled, so an exception part-way
            // through leaves a partly filled map cached for later calls.
            params = new HashMap<>();
            params.put("_pkg", UserAppHelper.getAppLabel(context));
            String manufacture = Build.MANUFACTURER;

            // Build fields may be null, so each one is replaced with "UNKNOWN" to keep the value
            // non-null.
            params.put("_manufacturer", manufacture == null ? "UNKNOWN" : manufacture);
            String brand = Build.BRAND;
            brand = brand == null ? "UNKNOWN" : brand;
            params.put("_brand", brand);
            String networkType = UserAppHelper.getDeviceNetwork(context);
            params.put("zone",networkType);

            params.put("", KeyboardUtil.getAdzConfigAppId());

            String model = Build.MODEL;
            model = model == null ? "UNKNOWN" : model;
            params.put("_dev_model", model);

            params.put("_inst_time", installTime);
            params.put("",KeyboardUtil.getInstallVersion(context));
            params.put("",UserAppHelper.getBuildId());

            params.put("_os_version",Build.VERSION.SDK_INT);

            params.put("",ChannelUtil.getInstance().getFirstChannel());
            params.put("",ChannelUtil.getInstance().getAppChannel());
            params.put("_chnl_country",ChannelUtil.getInstance().getRegion());

            params.put("", ChannelUtil.getInstance().getChannelIdText());
            params.put("", ChannelUtil.getInstance().getAdChannelIdText());

            params.put("",settingsId);

            // The device info string is sent only when PrivacyHelper reports availability;
            // otherwise an empty string is sent under the same key.
            params.put("_dev_id",
                    // 隐私状态开启时才回传
                    PrivacyHelper.isAvailable() ? UserAppHelper.getDeviceInfoString(false) : "");

            params.put("",channel);

            params.put("lang",LocaleUtils.getInstance().getLanguage(context));
            params.put("_app_version",appKey);

           // is_new is computed once, when the map is built, and is not refreshed on cached calls.
           params.put("is_new",isNewUser());
           params.put("_region", DevicesUtils.getDeviceRegion(context));

           putUserDay(params, context);

           params.put("client_callback", true);

            if (hashCode != null) {
                params.put("cache_code", hashCode);
            }

            // Any non-zero debug flag marks the request as coming from a test device.
            if (debugStatic != 0) {
                // 测试设备
                params.put("is_test", true);
            }
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                 params.put("proxy", "1");
            }
            if (!TextUtils.isEmpty(DeviceIdProvider.getCompanyName())) {
                params.put("_company_name", DeviceIdProvider.getCompanyName());
            }
            params.put("", 1.2);
            // 获取最新的用户设置属性
            Map<String, String> userProperties = GaidSyncHelper.getUserProperties();
            // A null user-property map is only logged, and the build goes on without it.
            if (userProperties == null) {
                ConfigFileUtils.logOss("\u6ce8\u610f\uff0c\u7528\u6237\u8bbe\u7f6e\u7684\u7528\u6237\u5c5e\u6027\u83b7\u53d6\u4e0d\u5230");
            } else {
                ConfigFileUtils.logOss("\u7528\u6237\u8bbe\u7f6e\u7684\u7528\u6237\u5c5e\u6027\u4e3a = " + userProperties.toString());
                // 放到params中
                for (String key : userProperties.keySet()) {
                    // These entries are copied after the fixed fields, so a user property with the
                    // same key overwrites the device value.
                    params.put(key, userProperties.get(key));
                }
            }

            String content = uatt.AttributionSource.getSource();
            // The attribution source is parsed as JSON; a null or empty result is logged and
            // skipped.
            Map<String, Object> attrMap = ConfigFileUtils.jsonToMap(content);
            if (attrMap != null && !attrMap.isEmpty()) {
                params.putAll(attrMap);
            } else {
                ConfigFileUtils.logOss("\u6ce8\u610f\uff0cuatt\u5c5e\u6027\u83b7\u53d6\u4e0d\u5230");
            }
            // Report params are merged last, so they override every earlier key.
            mergeExtraParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A launch count of -1 counts as unknown; user_day is then left out, or keeps its earlier
     * value on a cached map.
     */
    private void putUserDay(Map<String, Object> params, Context context) {
        int userDay = LaunchStats.getInstance().getVersionLaunchCount(context);
        if (userDay != -1) {
            params.put("user_day", userDay);
        }
    }

    /**
     * 判断是否新用户
     * @return true为新用户
     */
    private boolean isNewUser() {
        // 判断用户是新用户还是老用户
        int launchCount = LaunchStats.getInstance().getLaunchDayCount(UserAppHelper.getApplication());
        // A launch-day count of 0 or 1 means a new user, and 2 or more means a returning one.
        return launchCount < 2;
    }

    /**
     * Copies AttributionHelper's report params into the map. Failures are caught and only logged
     * when logging is enabled, so they never abort the build.
     */
    private void mergeExtraParams(Map<String, Object> params) {
        try {

            Map<String, Object> reportParams = AttributionHelper.getReportParams();
            if (reportParams.isEmpty()) {
                return;
            }

            params.putAll(reportParams);
        } catch (Exception e) {
            if (LogUtil.isLogEnabled()) {
                ConfigFileUtils.logOss("" + e.getMessage());
            }
        }
    }
}
