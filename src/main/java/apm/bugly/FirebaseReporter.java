/*
 * Sends analytics events and user properties to Firebase Analytics, initializing FirebaseApp on
 * first use. initAnalytics must run before anything reaches Firebase; until the analytics object
 * exists, onEventBundle and setUserProperty drop their input. onEventMap converts a value map into
 * a Bundle and hands it to onEventBundle. checkAndReportInstanceId reports the app instance ID and
 * the Firebase app ID through GaidSyncHelper. Two preference keys decide when that report is due.
 */
package apm.bugly;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.StringUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.LogUtil;
import com.common.common.utils.AppKeyHelper;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import app.statistics.GaidSyncHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseReporter implements FirebaseProvider {

    /**
     * Created once in initAnalytics; while it is null, event and property calls do nothing.
     */
    private FirebaseAnalytics analytics;
    private char reportState = '1';
    /**
     * Set after the first initializeApp call even when FirebaseApp.initializeApp returned null, so
     * initialization is not tried again.
     */
    private volatile boolean appInitialized = false;

    // 日志方法
    private void logDebug(String msg) {
        LogUtil.debug("COM-FirebaseProvider", msg);
    }

    private void logInfo(String msg) {
        LogUtil.info("COM-FirebaseProvider", msg);
    }

    /**
     * Initializes FirebaseApp from the application held by UserAppHelper if no call has done so
     * yet.
     */
    private void ensureInitialized() {
        if (!appInitialized) {
            initializeApp(UserAppHelper.getApplication());
        }
    }

    /**
     * Completion handler for the instance ID request. A failed task, or an exception while reading
     * it, leaves the ID empty. The JSON then holds only firebase_app_id and the stored ID stays
     * empty, so the next check fetches again. The report version is saved whenever the JSON is
     * built, whether or not an ID was found.
     */
    private static void reportInstanceId(Context context, Task<String> task) {
        String instanceId = "";
        try {
            if (task.isSuccessful()) {
                instanceId = task.getResult();
            }
        } catch (Exception e) {
            LogUtil.info("COM-FirebaseProvider", "getInstanceId exception:" + e.getMessage());
        }
        String firebaseAppId = FirebaseApp.getInstance().getOptions().getApplicationId();
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(instanceId)) {
                json.put("app_instance_id", instanceId);
                SharedPreferencesUtil.getInstance().setString("firebase_instance_id", instanceId);
            }
            json.put("firebase_app_id", firebaseAppId);
            LogUtil.info("COM-FirebaseProvider", "app_instance_id:" + instanceId + " firebaseAppId:" + firebaseAppId);
            GaidSyncHelper.reportFirebaseInfo(json.toString());
            SharedPreferencesUtil.getInstance().setString(
                    "firebase_report_version",
                    AppKeyHelper.getInstance().getVersionName(context));
        } catch (JSONException e) {
            LogUtil.info("COM-FirebaseProvider", "reportInstanceId exception:" + e.getMessage());
        }
    }

    /**
     * Needs analytics already set by initAnalytics; the report runs later, when the ID task
     * completes.
     */
    private void fetchInstanceId(Context context) {
        analytics.getAppInstanceId().addOnCompleteListener(task -> reportInstanceId(context, task));
    }

    /**
     * Fetches when no instance ID is stored yet, or when the app version name differs from the one
     * saved at the last report. For example, a report saved under 1.2 with the app now at 1.3
     * triggers a new fetch.
     */
    @Override
    public void checkAndReportInstanceId() {
        Application app = UserAppHelper.getApplication();
        // 当前上报的instanceId为空，需要重新上报
        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("firebase_instance_id", ""))) {
            fetchInstanceId(app);
            return;
        }
        String lastVersion = SharedPreferencesUtil.getInstance().getString("firebase_report_version", "");
        String currentVersion = AppKeyHelper.getInstance().getVersionName(app);
        if (!currentVersion.equals(lastVersion)) {
            fetchInstanceId(app);
        }
    }


    /**
     * Analytics is assigned before the user properties are set, because setUserProperty ignores
     * calls while it is null; the user ID is the device ID.
     */
    @Override
    public void initAnalytics(Context context) {
        ensureInitialized();
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        logDebug("");
        setUserProperty("channel", ChannelUtil.getInstance().getChannel());
        setUserProperty("local", ChannelUtil.getInstance().loadRegion());
        analytics.setUserId(DevicesUtils.getDeviceId());
    }

    @Override
    public void setUserProperty(String key, String value) {
        if (analytics == null) {
            return;
        }
        analytics.setUserProperty(key, value);
    }

    @Override
    public void setDMAConsent() {
    }

    @Override
    public void initializeApp(Context context) {
        if (!appInitialized) {
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);
            if (firebaseApp == null) {
                LogUtil.info("COM-FirebaseProvider", "");
            } else {
                LogUtil.info("COM-FirebaseProvider", "");
            }
        }
        appInitialized = true;
    }

    /**
     * Drops the event when initAnalytics has not yet created the analytics object.
     */
    @Override
    public void onEventBundle(String event, Bundle values) {
        if (analytics == null) return;
        analytics.logEvent(event, values);
        logInfo("" + event + "" + values);
    }

    /**
     * Copies each non-null value into a Bundle, with one leading underscore removed from its key
     * (_level becomes level). Integer, Long, Double, Float and Boolean keep their types. Every
     * other value, Strings included, is stored as a string with unknow as the fallback text.
     * ensureInitialized does not create analytics, so events are still dropped before
     * initAnalytics.
     */
    @Override
    public void onEventMap(String event, Map<String, Object> values) {
        ensureInitialized();
        Bundle bundle = new Bundle();
        if (values != null) {
            for (String key : values.keySet()) {
                Object obj = values.get(key);
                String bundleKey = key;
                if (key.startsWith("_")) {
                    bundleKey = key.replaceFirst("_", "");
                }
                if (obj != null) {
                    if (obj instanceof Integer) {
                        bundle.putInt(bundleKey, StringUtils.toInt(obj));
                    } else if (obj instanceof Long) {
                        bundle.putLong(bundleKey, StringUtils.toLong(obj));
                    } else if (obj instanceof Double) {
                        bundle.putDouble(bundleKey, StringUtils.toDouble(obj));
                    } else if (obj instanceof Float) {
                        bundle.putFloat(bundleKey, StringUtils.toFloat(obj));
                    } else if (obj instanceof Boolean) {
                        bundle.putBoolean(bundleKey, StringUtils.toBoolean(obj));
                    } else if (obj instanceof String) {
                        bundle.putString(bundleKey, StringUtils.valueOf(obj, "unknow"));
                    } else {
                        bundle.putString(bundleKey, StringUtils.valueOf(obj, "unknow"));
                    }
                }
            }
        }
        onEventBundle(event, bundle);
    }
}
