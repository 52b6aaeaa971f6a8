/*
 * Static entry point to an attribution provider fetched from the ServiceLocator by getProvider,
 * which every method calls first. When no provider exists, the report methods do nothing and the
 * query methods return an empty map or an empty string. Report methods pass provider exceptions up
 * to the caller. Query methods catch them, log only in debug builds, and fall back to empty
 * results, so callers need no null or error checks.
 */
package attribution;

import com.common.common.utils.LogUtil;
import com.common.route.attr.AfAttrProvider;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

import servicelocator.ServiceLocator;

/**
 * AfAttr Helper Class
 * <p>
 * Provides a convenient entry point for reporting attribution events
 * and retrieving attribution parameters.
 * </p>
 */
public class AttributionHelper {

    private static final String TAG = "AfAttrHelper";
    private static AfAttrProvider provider;
    /**
     * Shared static state: once this flag is true, the lookup is never repeated.
     */
    private static boolean providerInitialized = false;


    /**
     * Report methods catch nothing, so an exception from the provider reaches the caller.
     */
    public static void reportConversionFailure(String errorMessage) {
        AfAttrProvider p = getProvider();
        if (p != null) {
            p.onConversionDataFail(errorMessage);
        }
    }


    public static void reportConversionSuccess(Map<String, Object> data) {
        AfAttrProvider p = getProvider();
        if (p != null) {
            p.onConversionDataSuccess(data);
        }
    }

    public static void reportAttributionFailure(String errorMessage) {
        AfAttrProvider p = getProvider();
        if (p != null) {
            p.onAttributionFailure(errorMessage);
        }
    }


    public static void reportAppOpenAttribution(Map<String, String> attributionMap) {
        AfAttrProvider p = getProvider();
        if (p != null) {
            p.onAppOpenAttribution(attributionMap);
        }
    }


    public static Map<String, Object> getReportParams() {
        AfAttrProvider p = getProvider();
        if (p == null) {
            return Collections.emptyMap();
        }
        try {
            Map<String, Object> params = p.getReportParams();
            // A null result becomes Collections.emptyMap(), which is immutable, so callers must
            // not modify what is returned.
            return params != null ? params : Collections.<String, Object>emptyMap();
        } catch (Exception e) {
            // Errors are logged only when debug logging is on.
            if (LogUtil.isDebug()) {
                LogUtil.log(TAG, "getReportParams error: " + e.getMessage());
            }
            return Collections.emptyMap();
        }
    }


    public static Map<String, Object> getNdParams() {
        AfAttrProvider p = getProvider();
        if (p == null) {
            return Collections.emptyMap();
        }
        try {
            // Same fallback as getReportParams: a null result or an exception yields an immutable
            // empty map.
            Map<String, Object> params = p.getNdParams();
            return params != null ? params : Collections.<String, Object>emptyMap();
        } catch (Exception e) {
            if (LogUtil.isDebug()) {
                LogUtil.log(TAG, "getNdParams error: " + e.getMessage());
            }
            return Collections.emptyMap();
        }
    }


    public static String getLocalAttributionInfo() {
        AfAttrProvider p = getProvider();
        if (p == null) {
            return "";
        }
        try {
            String json = p.getLocAttInfo();
            // For example, {"info":"abc"} yields "abc", {"other":1} yields "" through optString's
            // default, and text that is not JSON yields "" from the inner catch.
            if (json == null || json.isEmpty()) {
                return "";
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.optString("info", "");
            } catch (Exception parseException) {
                if (LogUtil.isDebug()) {
                    LogUtil.log(TAG, "getLocAttInfo parse json error: " + parseException.getMessage());
                }
                return "";
            }
        } catch (Exception e) {
            if (LogUtil.isDebug()) {
                LogUtil.log(TAG, "getLocAttInfo error: " + e.getMessage());
            }
            return "";
        }
    }


    // Looks the provider up only once and caches the result, even when it is missing.
    private static AfAttrProvider getProvider() {
        if (!providerInitialized) {
            provider = ServiceLocator.getInstance().getService(AfAttrProvider.class);
            // Set even when the lookup finds nothing, so a provider registered after the first
            // call is never picked up.
            providerInitialized = true;
            if (provider == null) {
                // Logged once, whether or not debug logging is on.
                LogUtil.log(TAG, "provider not found, attribution disabled");
            }
        }
        return provider;
    }
}
