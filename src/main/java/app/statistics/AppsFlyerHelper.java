/*
 * Static facade that forwards analytics events, revenue, session starts and online-level reports
 * to an AppsFlyerProvider found through ServiceLocator. Every reporting method checks the
 * initialized flag, and only initSdk sets it, so initSdk must run before any event is forwarded.
 * Calls made earlier are logged and dropped, not queued. The provider is looked up lazily and
 * cached in a static field. Each call re-checks it for null, so a missing provider turns every
 * method into a no-op.
 */
package app.statistics;

import android.app.Application;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

import servicelocator.ServiceLocator;

public class AppsFlyerHelper {
    /**
     * Cached by the first getProvider call that finds a service; while none is registered it stays
     * null and is queried again on each call.
     */
    private static AppsFlyerProvider provider;
    /**
     * initSdk sets this to true even when no provider is found, so later calls pass the gate and
     * then stop at the null provider check.
     */
    private static boolean initialized = false;

    public static void logEventWithParams(String eventName, Map<String, Object> map) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        // map must be non-null, because its toString is called for the log line before the
        // provider is reached.
        log("" + eventName + " map:" + map.toString());
        AppsFlyerProvider p = getProvider();
        if (null != p) {
            p.onEvent(UserAppHelper.getApplication(), eventName, map);
        }
    }

    public static void onEventNextDayStart(Context context) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("");
        AppsFlyerProvider p = getProvider();
        if (null != p) {
            p.onEventNextDayStart(context);
        }
    }

    public static void logEvent(String eventName) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("" + eventName);
        AppsFlyerProvider p = getProvider();
        if (null != p) {
            p.onEvent(UserAppHelper.getApplication(), eventName);
        }
    }

    /**
     * Unlike the event methods, this one writes no log line when it forwards.
     */
    public static void startManualSession() {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }
        AppsFlyerProvider p = getProvider();
        if (null != p) {
            p.manualStartLogSession();
        }
    }

    protected static void log(String str) {
        LogUtil.log("COM-AppsFlyerProvider", str);
    }

    public static void reportOnlineLevel(int level) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }

        log("上报在线时长等级 level:" + level);
        AppsFlyerProvider p = getProvider();
        if (null != p) {
            p.onEventOnLineTimeNum(level);
        }
    }

    /**
     * Writes no log line; amount is passed to the provider as the boxed Float it was given.
     */
    public static void reportRevenue(Float amount, String contentType, String contentId, String currency) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        AppsFlyerProvider p = getProvider();
        if (null != p) {
            p.onEventRevenue(UserAppHelper.getApplication(), amount, contentType, contentId, currency);
        }
    }

    /**
     * Not synchronized, so two threads may both query ServiceLocator, and the last assignment
     * wins.
     */
    private static AppsFlyerProvider getProvider() {
        if (null == provider) {
            provider = ServiceLocator.getInstance().getService(AppsFlyerProvider.class);
        }
        return provider;
    }

    private static boolean isInitialized() {
        return initialized;
    }

    public static void initSdk(Application application, boolean isPackMerge) {
        log("initSDK");
        AppsFlyerProvider p = getProvider();
        if (null != p) {
            p.initSDK(application, isPackMerge);
        }
        // The flag is set only after initSDK returns, so an exception thrown by the provider
        // leaves the helper uninitialized.
        initialized = true;
    }
}
