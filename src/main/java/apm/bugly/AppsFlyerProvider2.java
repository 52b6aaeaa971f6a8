/*
 * Wraps the AppsFlyer SDK behind the AppsFlyerProvider route. initSDK stores the application and
 * the delay flag, and initAppsFlyer sets the key, the attribution listener, device IDs and the
 * customer ID policy. startAppsFlyer then starts the session and polls for the AppsFlyer ID. When
 * a delay is requested, delayDone stays false until the four-minute main-thread timer
 * (non-overseas channels) or triggerDelayedInit sets the customer ID. Until then, level-time and
 * revenue events are dropped and the next-day retention event is parked in pendingNextDay. Start
 * and event results go through reportCallbackEvent as af_callback events, and one shared instance
 * is reached through getInstance.
 */
package apm.bugly;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.common.common.AppConfig;
import com.common.common.KeyboardUtil;
import com.common.common.UserApp;
import com.common.common.act.v2.ActLifecycleProxy;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CipherUtil;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.ExitHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.IdentityHelper;
import com.common.common.utils.LaunchStats;
import com.common.common.utils.StringUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.LogUtil;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.HashMap;
import java.util.Map;

import app.privacy.GdprHelper;
import app.statistics.FirebaseHelper;
import attribution.AttributionHelper;
import codec.XorDecoder;
import conversion.ConversionTracker;

public class AppsFlyerProvider2 implements AppsFlyerProvider {
    // ==================== 常量定义 ====================
    static private final String encodedKeyName = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    static public final String logTag = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    private static final Object LOCK = new Object();

    // ==================== 静态变量 ====================
    private static AppsFlyerProvider2 instance;

    // ==================== 实例变量 ====================
    private boolean pendingNextDay;
    /**
     * Set by initAppsFlyer just before the session starts. Once it is true, initSDK only logs, and
     * manualStartLogSession does nothing while it is false.
     */
    protected boolean initialized = false;
    private Application application;
    /**
     * Gate checked by onEventOnLineTimeNum, onEventRevenue and onEventNextDayStart. It is true
     * when no delay was requested, or once the delay has ended through onDelayFinished or
     * triggerDelayedInit.
     */
    private boolean delayDone = false;
    /**
     * Records that the delay period has ended. triggerDelayedInit therefore does its work only
     * once, and startAppsFlyer can open the gate at once when the session restarts after the
     * delay.
     */
    private boolean delayFinished = false;
    /**
     * Copy of the delayReport flag given to initSDK; it decides between waiting for the customer
     * ID and setting it immediately.
     */
    private boolean delayInit = false;
    private Handler mainHandler;
    private final int maxRetry = 10;
    private final int baseRetryCount = 0;
    /**
     * Attempts left for retryFetchId; starting equal to maxRetry makes the first attempt run with
     * no delay.
     */
    private int retryCount = 10;
    /**
     * Derived on the first encryptValue call and reused by later calls.
     */
    private String cipherKey = null;
    private final String defaultKey = "";
    private final String zeroBlock = "0000000000000000";

    /**
     * Runs on the main thread 240000 ms (4 * 60 * 1000) after a delayed init on non-overseas
     * channels. setCustomerIdAndLogSession releases the SDK from waitForCustomerUserId; the ID
     * joins the unique device ID and the identity ID with a vertical bar. Any next-day event
     * parked during the wait is then sent.
     */
    private void onDelayFinished() {
        delayFinished = true;
        logInfo("延时上报结束");
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getUniqueId(false) + "|" + IdentityHelper.getInstance().getId(), application);
        delayDone = true;
        logAfDebug("AppsFlyer init success");
        flushPendingNextDay();
    }

    /**
     * Replays the retention event that onEventNextDayStart parked during the wait, using the
     * current app as context; that call clears pendingNextDay once it gets past the gate.
     */
    private void flushPendingNextDay() {
        if (pendingNextDay) {
            onEventNextDayStart(UserApp.curApp());
        }
    }

    private volatile long startElapsedTime;

    private SharedPreferencesUtil getPrefs() {
        return SharedPreferencesUtil.getInstance();
    }

    /**
     * Reads the ID cached in preferences under APPSFLY_ID. Only when that is empty does it ask the
     * SDK and write the answer back, so a stored ID is returned without an SDK call. The result is
     * also kept in appsFlyerId, which retryFetchId checks.
     */
    private String fetchAppsFlyerId() {
        appsFlyerId = getPrefs().getString(application, "APPSFLY_ID", "");
        if (TextUtils.isEmpty(appsFlyerId)) {
            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());
            getPrefs().setString(application, "APPSFLY_ID", appsFlyerId);
            logAfInfo("" + appsFlyerId);
        }
        return appsFlyerId;
    }

    /**
     * Polls for the AppsFlyer ID on the main thread. On the first call retryCount equals maxRetry,
     * so the first try is immediate. Each try lowers retryCount and, while the ID is empty and
     * attempts remain, schedules the next one 30000 ms later. From 10 that gives at most 10 tries,
     * the last about 270 seconds after the first.
     */
    private void retryFetchId() {
        long delay = (retryCount == maxRetry) ? 0 : 30000L;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logAfInfo("getAppsFlyerIdRetry CURR_RETRY_COUNT " + retryCount);
                fetchAppsFlyerId();
                retryCount--;
                if (TextUtils.isEmpty(appsFlyerId) && retryCount > 0) {
                    retryFetchId();
                }
            }
        }, delay);
    }

    /**
     * Reads the online flag report_af_event_state once and caches the answer. A missing value
     * parses to 0 and, like an explicit 0, turns off the send_event callback reports; any other
     * integer turns them on.
     */
    private boolean isAfEventReportEnabled() {
        if (reportAfEvents == null) {
            int flag = StringUtils.parseInt(KeyboardUtil.getOnlineConfigParams("report_af_event_state"), 0);
            reportAfEvents = (flag != 0);
        }
        return reportAfEvents;
    }

    /**
     * The handler is bound to the main looper, so ID polling and the delay timer run on the main
     * thread whichever thread creates the instance.
     */
    public AppsFlyerProvider2() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    protected static void logAfDebug(String msg) {
        LogUtil.debug("COM-AppsFlyerProvider", msg);
    }

    protected static void logInfo(String msg) {
        LogUtil.info("COM-AppsFlyerProvider", msg);
    }

    protected static void logAfInfo(String msg) {
        logInfo(msg);
    }

    /**
     * Gives the milliseconds between process start and the given elapsed-realtime stamp, both on
     * the same clock; for example a stamp of 5200 with a process start of 4000 gives 1200.
     */
    private static long calcStartLatency(long startElapsedTime) {
        // Process.getStartElapsedRealtime() 在 API 24 及以上可用，计算从进程启动到当前的耗时；低版本返回 -1
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return -1L;
        }
        return startElapsedTime - android.os.Process.getStartElapsedRealtime();
    }

    private void startAppsFlyer() {
        // The current host activity is preferred as the start context; the application is the
        // fallback when there is none.
        ContextWrapper activity = ActLifecycleProxy.getInstance().getHostActivity();
        ContextWrapper ctx = activity != null ? activity : application;
        startElapsedTime = SystemClock.elapsedRealtime();
        startLatency = calcStartLatency(startElapsedTime);
        // Each outcome reports a track_init callback event, with status success or fail; failures
        // add the SDK error code and description.
        AppsFlyerLib.getInstance().start(ctx, null, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                reportCallbackEvent("track_init", "success", null, null, null);
                // 启动事件上报完毕后，尝试获取AF ID
                retryFetchId();
            }

            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {
                reportCallbackEvent("track_init", "fail", null, "" + errorCode, errorDesc);
                // 启动失败也尝试获取AF ID
                retryFetchId();
            }
        });
        // Without a requested delay this is always true. With one it stays false until the delay
        // ends. For example, initSDK(app, true) leaves gated events held back until the timer or
        // triggerDelayedInit runs.
        delayDone = !delayInit || delayFinished;
    }

    /**
     * Creates the shared instance on the first call, checking for null both outside and inside the
     * lock, and returns that same object afterwards.
     */
    public static AppsFlyerProvider2 getInstance() {
        if (instance == null) {
            synchronized (LOCK.getClass()) {
                if (instance == null) {
                    instance = new AppsFlyerProvider2();
                }
            }
        }
        return instance;
    }

    @Override
    public void onEvent(Context context, String eventName) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("", 1);
        onEvent(context, eventName, eventParams);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> eventParams) {
        if (context == null) {
            logAfInfo("AF事件上报,ctx为空");
            return;
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventParams, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (isAfEventReportEnabled()) {
                    reportCallbackEvent("send_event", "success", eventName, null, null);
                }
            }

            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {
                if (isAfEventReportEnabled()) {
                    reportCallbackEvent("send_event", "fail", eventName, "" + errorCode, errorDesc);
                }
            }
        });
        logAfInfo("" + eventName + (eventParams != null ? ",param" + eventParams.toString() : ""));
    }

    /**
     * Dropped, not queued, while the delay is pending. Otherwise one level yields three sends. For
     * timeLevel 3: af_level_achieved with af_level 3, then time_level_3 to AppsFlyer and through
     * FirebaseHelper with an empty bundle.
     */
    @Override
    public void onEventOnLineTimeNum(int timeLevel) {
        if (!delayDone) {
            logAfInfo("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
            return;
        }

        UserApp app = UserApp.curApp();
        // af_level_achieved 事件统一上报时间参数，eg：{"af_level":1}
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("af_level", timeLevel);
        onEvent(app, "af_level_achieved", eventParams);

        String event = "time_level_" + timeLevel;
        onEvent(app, event);
        FirebaseHelper.logEventBundle(event, new Bundle());
        logAfInfo("上报给AF服务器时长事件级：" + timeLevel);
    }

    /**
     * For a known channel whose name lacks google, the SDK's own IMEI and Android ID collection is
     * turned off and DevicesUtils values are passed in. Above API 28, OAID collection is also
     * turned on. A null channel or a google channel leaves the SDK defaults as they are.
     */
    protected void configureDeviceIds() {
        int versionCode = Build.VERSION.SDK_INT;
        String channel = ChannelUtil.getInstance().getChannel();
        if (channel != null && !channel.contains("google")) {
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
            AppsFlyerLib.getInstance().setImeiData(DevicesUtils.getImei());
            AppsFlyerLib.getInstance().setAndroidIdData(DevicesUtils.getAndroidId());
            if (versionCode > Build.VERSION_CODES.P) {
                AppsFlyerLib.getInstance().setCollectOaid(true);
            }
        }
    }

    /**
     * Reverses the input, then encrypts it with cipherKey and zeroBlock. The key itself is derived
     * from defaultKey and zeroBlock on first use. Any exception is printed and yields an empty
     * result.
     */
    public String encryptValue(String value) {
        String enText = "";
        try {
            if (TextUtils.isEmpty(cipherKey)) {
                cipherKey = CipherUtil.crypt(defaultKey, zeroBlock, null);
            }
            value = CommonUtil.reverseString(value);
            enText = new String(CipherUtil.crypt(value, cipherKey, zeroBlock));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enText;
    }

    /**
     * Hands a push token to the SDK for uninstall measurement, against the current app.
     */
    public void updateUninstallToken(String androidToken) {
        logInfo("updateServerUninstallToken：" + androidToken);
        AppsFlyerLib.getInstance().updateServerUninstallToken(UserApp.curApp(), androidToken);
    }

    /**
     * Runs at most one full initialization; repeat calls only log. The delay flag and application
     * are stored first because initAppsFlyer, the delay timer and later events all read them.
     */
    @Override
    public void initSDK(Application app, boolean delayReport) {
        if (initialized) {
            logAfInfo("已经初始化AF直接返回");
            return;
        }
        delayInit = delayReport;
        this.application = app;
        logInfo("AppsFlyer init begin ,是否延时:" + delayReport);
        initAppsFlyer(app);
    }

    /**
     * Dropped while the delay is pending. Revenue is amount times a proportion from the online
     * value revenue_proportion. When that yields the -1 default, the AppConfig value of the same
     * name is used, or 0.7 when that is absent or not a number. Example: amount 10 with nothing
     * configured gives af_revenue 7.0.
     */
    @Override
    public void onEventRevenue(Context context, Float amount, String contentType, String contentId, String currency) {
        if (!delayDone) {
            logAfInfo("AF延迟没有结束onEventRevenueProtected直接return");
            return;
        }


        float proportion = StringUtils.parseFloat(KeyboardUtil.getOnlineConfigParams("revenue_proportion"), -1);
        if (proportion == -1) {
            String revenueProportionStr = AppConfig.getValue("revenue_proportion", null);
            try {
                proportion = revenueProportionStr == null ? 0.7f : Float.parseFloat(revenueProportionStr);
            } catch (NumberFormatException e) {
                proportion = 0.7f;
            }
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", amount * proportion);
        eventValue.put("af_content_type", contentType);
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_currency", currency);
        onEvent(context, "in_app_purchase", eventValue);
        logInfo("Appsflyer触发了收入统计contentId/amount/proportion/currency/：" + contentId + "," + amount + "," + proportion + "," + currency + ";");
    }

    /**
     * Ends a requested delay early, and only once. It applies consent settings, sets the customer
     * ID as onDelayFinished does, opens the gate and flushes a parked next-day event. Without a
     * delay, or after it has ended, it only logs both flags.
     */
    public void triggerDelayedInit() {
        logAfInfo("调用主动触发延时");
        if (delayInit && !delayFinished) {
            configureConsent();
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(DevicesUtils.getUniqueId(false) + "|" + IdentityHelper.getInstance().getId(), application);
            delayDone = true;
            delayFinished = true;
            logAfInfo("主动触发延时结束....");
            logAfDebug("AppsFlyer init success");
            flushPendingNextDay();
        } else {
            logAfInfo("主动触发延时结束失败...delayReport.>" + delayInit + "<....isDelayDone>" + delayFinished);
        }
    }

    /**
     * While the delay is pending, the call is remembered in pendingNextDay and replayed later.
     * Otherwise each launch day from 1 to 7 is reported once, tracked by the preference flag
     * common_<n>_day. Example: on day 3 with common_3_day still false, day_3_start goes to
     * AppsFlyer and Firebase and the flag becomes true. On day 8 nothing is sent or stored.
     */
    @Override
    public void onEventNextDayStart(Context context) {
        if (!delayDone) {
            pendingNextDay = true;
            logAfInfo("AF延迟没有结束onEventNextDayStart直接return");
            return;
        }

        pendingNextDay = false;
        // ********************** 特殊处理  只上报1、2、3....7 日留存 *****************************************
        //上报 day_1_start 、day_2_start 。。。
        int launchDayCount = LaunchStats.getInstance().getLaunchDayCount(context);
        String eventCapKey = "common_" + launchDayCount + "_day";
        String value = getPrefs().getString(application, eventCapKey, String.valueOf(false));
        boolean valueBool = StringUtils.toBoolean(value);
        if (!valueBool) {
            if (launchDayCount >= 1 && launchDayCount <= 7) {
                String event = "day_" + launchDayCount + "_start";
                onEvent(context, event);
                FirebaseHelper.logEventBundle(event, new Bundle());
                getPrefs().setString(application, eventCapKey, String.valueOf(true));
            } else {
                logAfInfo("" + launchDayCount + "天打开，不用上报");
            }
        } else {
            logAfInfo(launchDayCount + "日留存已经上报");
        }
    }

    /**
     * Last ID returned by fetchAppsFlyerId; null until the first fetch.
     */
    protected String appsFlyerId;
    private volatile long startLatency = -1L;

    /**
     * Null until isAfEventReportEnabled first reads the online flag; then holds the cached answer.
     */
    Boolean reportAfEvents;

    /**
     * Sets up the SDK before starting it. The key comes from the APPSFLYER_ID config value, or
     * from encryptValue output when that is empty. Conversion and attribution results are
     * forwarded to AttributionHelper and ConversionTracker. Device IDs, debug logging and the
     * customer ID policy follow. initialized is set before startAppsFlyer, so session restarts are
     * allowed from then on.
     */
    protected void initAppsFlyer(Application app) {
        logInfo("开始AF性能事件【performance_AF_INIT_TIME】时间统计");
        String appsFlyerKey = AppConfig.getValue("APPSFLYER_ID", encryptValue(""));
        if (TextUtils.isEmpty(appsFlyerKey)) {
            appsFlyerKey = encryptValue("");
        }

        String selfAfRoute = "";
        if (!TextUtils.isEmpty(selfAfRoute)) {
            LogUtil.info("COM-AppsFlyerProvider", "New af route host make effects!");
            AppsFlyerLib.getInstance().setHost("", selfAfRoute);
        } else {
            LogUtil.info("COM-AppsFlyerProvider", "Default af route host make effects!");
        }

        AppsFlyerConversionListener afCovListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                AttributionHelper.reportConversionSuccess(map);
                ConversionTracker.onConversionDataSuccess(map);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                AttributionHelper.reportConversionFailure(errorMessage);
                ConversionTracker.onConversionDataFail(errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                AttributionHelper.reportAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                AttributionHelper.reportAttributionFailure(errorMessage);
            }
        };
        LogUtil.info("COM-AppsFlyerProvider", "af common listener registered");

        AppsFlyerLib.getInstance().init(appsFlyerKey, afCovListener, app);

        ConversionTracker.init(app);

        configureDeviceIds();

        if (UserApp.isDebugVersion() || LogUtil.isDebugEnabled()) {
            logInfo("");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // With a delay, the SDK is told to wait for a customer ID. Only non-overseas channels get
        // the 240000 ms timer, so overseas channels end the delay only through triggerDelayedInit.
        // Without a delay, the customer ID is built from the device ID and identity ID and set at
        // once.
        if (delayInit) {
            //开启渠道自己延时环境
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            if (!ChannelUtil.getInstance().isOverseas()) {
                mainHandler.postDelayed(this::onDelayFinished, 4 * 60 * 1000);
            }
        } else {
            AppsFlyerLib.getInstance().setCustomerUserId(DevicesUtils.getDeviceId() + "|" + IdentityHelper.getInstance().getId());
            logAfDebug("AppsFlyer init success");
        }
        initialized = true;

        startAppsFlyer();
    }

    /** A session start the host reports itself (e.g. back from the background). */
    @Override
    public void manualStartLogSession() {
        // Ignored before initAppsFlyer has run; afterwards it starts the session again along with
        // the ID polling.
        if (initialized) {
            startAppsFlyer();
        }
    }

    /**
     * Only logs the usage time.
     */
    protected void logUsageTime(Long usageTime, int msgId) {
        logInfo("AF获取用户时长：" + usageTime);
    }

    /**
     * Consent is set only for overseas channels. When UMP is in use, the SDK is told to collect
     * TCF data itself. Otherwise users in the EEA, or whose location is unknown, get GDPR consent
     * from the data-usage and ad-personalization answers, and all others get non-GDPR consent.
     */
    private void configureConsent() {
        if (!ChannelUtil.getInstance().isOverseas()) {
            logAfInfo("local is not in foreign,return !");
            return;
        }
        if (GdprHelper.isUseUmp()) {
            AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        } else {
            AppsFlyerConsent afConsent;
            if (GdprHelper.isLocationInEeaOrUnknown()) {
                boolean hasConsentForDataUsage = GdprHelper.canCollectData(UserApp.curApp());
                boolean hasConsentForAdsPersonalization = GdprHelper.isPersonalAdsAllowed(UserApp.curApp());
                logAfInfo("In eea hasConsentForDataUsage = " + hasConsentForDataUsage + ", hasConsentForAdsPersonalization = " + hasConsentForAdsPersonalization);
                afConsent = AppsFlyerConsent.forGDPRUser(hasConsentForDataUsage, hasConsentForAdsPersonalization);
            } else {
                logAfInfo("Not in eea hasConsentForDataUsage ");
                afConsent = AppsFlyerConsent.forNonGDPRUser();
            }
            AppsFlyerLib.getInstance().setConsentData(afConsent);
        }
    }

    /**
     * Builds the af_callback parameters and leaves out any empty field. The error code string
     * becomes an integer under errotype and is dropped if it does not parse. Messages over 200
     * characters are cut to their first 198: a 250-character message is sent as 198 characters, a
     * 200-character one unchanged.
     */
    private void reportCallbackEvent(String type, String status, String eventName, String errorType, String errorMsg) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        if (!TextUtils.isEmpty(status)) {
            param.put("status", status);
        }
        if (!TextUtils.isEmpty(eventName)) {
            param.put("name", eventName);
        }
        if (!TextUtils.isEmpty(errorType)) {
            try {
                param.put("errotype", Integer.parseInt(errorType));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        if (!TextUtils.isEmpty(errorMsg)) {
            if (errorMsg.length() > 200) {
                errorMsg = errorMsg.substring(0, 198);
            }
            param.put("error_msg", errorMsg);
        }
        ExitHelper.onEvent("af_callback", param, 1);
    }

}
