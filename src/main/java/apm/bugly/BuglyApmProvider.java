/*
 * Connects the app's crash and performance reporting to the Apm SDK and feeds the SDK's events
 * back into the app's own statistics. initBugly first runs prepareSdk once, which reads the device
 * id and an online sampling JSON into fields, then starts Apm.init on the main thread. The SDK's
 * option callback runs applyOptions, which turns those fields into config settings and registers
 * listeners. Those listeners add device and game fields to each event, mirror events to
 * GaidSyncHelper and raise an app_exception event when the SDK reports a crash. Game-side
 * exceptions and extras reach the same paths through reportException and
 * setExceptionExtrasFromGameStatic.
 */
package apm.bugly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.common.apm.Apm;
import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataExtInterface;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.ILogger;
import com.common.apm.option.OptionConfig;
import com.common.common.UserAppHelper;
import com.common.common.net.NetUtil;
import com.common.common.utils.CacheHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.ExitHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.MemoryUtil;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskManager;
import com.common.route.oss.OSSProvider;
import com.common.route.statistic.bugly.BuglyProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import app.sdk.bridge.OssBridge;
import app.sdk.bridge.ServiceStarter;
import app.statistics.GaidSyncHelper;
import app.statistics.StatisticFilter;
import event.EventType2;
import onlineconfig.OnlineConfigManager;

public class BuglyApmProvider implements BuglyProvider {
    /**
     * Set only inside the SDK option callback, after applyOptions has run; initBugly checks it to
     * skip a repeat init.
     */
    private volatile boolean apmInitialized;
    /**
     * Guards prepareSdk so its work runs once per instance.
     */
    private volatile boolean prepared;
    private volatile String deviceId;
    /**
     * Keys such as Javacrash or ANR mapped to integers; stays null when the online value is empty
     * or fails to parse, and then applyOptions keeps its defaults.
     */
    private volatile Map<String, Integer> samplingConfig;
    /**
     * Game-supplied extras whose values carry a time prefix; they are merged into the params of
     * every SDK event.
     */
    private final ConcurrentHashMap<String, String> exceptionExtras = new ConcurrentHashMap<>();
    /**
     * Becomes true once the SDK reports an exception event through the report listener and is not
     * reset here.
     */
    private volatile boolean exceptionHappened;

    @Override
    public boolean isSupportAPM() {
        return true;
    }

    /**
     * Sends SDK log output to LogUtil.d whatever the level passed in.
     */
    private static void logWithLevel(String tag, String message, int level) {
        LogUtil.d(tag, message);
    }


    /**
     * Uses a fixed pattern and time zone, so stamps read the same whatever zone the device is set
     * to.
     */
    private String formatTime(long timeMillis) {
        return CommonUtil.formatTimeWithPattern(timeMillis, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Shanghai"));
    }

    private ArrayMap getEventParams(Context context) {
        return buildEventParams(context);
    }

    /**
     * Builds a fresh map on each call. Extras are put last, so an extra named country would
     * replace the device country in that event.
     */
    private ArrayMap<String, Object> buildEventParams(Context context) {
        String language = DevicesUtils.getSystemLanguage(context);
        String country = DevicesUtils.getCountry(context);
        String installVer = String.valueOf(CacheHelper.getInstance().getInstallVersion(context));
        String installTime = formatTime(CacheHelper.getInstance().getInstallTime(context));
        String network = NetUtil.getNetworkType(context);
        ArrayMap<String,Object> arrayMap = new ArrayMap<>(8);
        arrayMap.put("sys_language", language);
        arrayMap.put("country", country);
        arrayMap.put("install_ver", installVer);
        arrayMap.put("install_time", installTime);
        arrayMap.put("network", network);
        arrayMap.put("game_name", StatisticFilter.getInstance().getGameName());
        arrayMap.put("mode_name", StatisticFilter.getInstance().getModeName());
        arrayMap.put("mode_level", String.valueOf(StatisticFilter.getInstance().getLevel()));
        if (!exceptionExtras.isEmpty()) {
            for (String key : exceptionExtras.keySet()) {
                arrayMap.put(key, exceptionExtras.get(key));
            }
        }
        return arrayMap;
    }


    /**
     * Runs from the runnable posted to the main looper when initBugly is called off the main
     * thread.
     */
    private void initApm(final Context context) {
        Apm.init(context, new Apm.OptionConfigInterface() {
            @Override
            public void optionConfig(OptionConfig config) {
                configureApm(context, config);
            }
        });
    }

    /**
     * Each step has its own try block, so a failed device id read does not stop sampling parsing
     * or library loading.
     */
    private void prepareSdk() {
        if (prepared) {
            return;
        }
        try {
            deviceId = DevicesUtils.getDeviceId();
        } catch (Throwable e) {
            LogUtil.e("COM-BuglyProvider", "prepare deviceId error: " + e.getMessage());
        }

        try {
            // Expected as a JSON object of integers, for example {"Javacrash":50,"ANR":10};
            // applyOptions reads these keys.
            String sampling = OnlineConfigManager.getConfig("APMReport_sampling");
            LogUtil.d("COM-BuglyProvider", "sampling:" + sampling);
            if (!TextUtils.isEmpty(sampling)) {
                Type type = new TypeToken<Map<String, Integer>>() {
                }.getType();
                samplingConfig = new Gson().fromJson(sampling, type);
            }
        } catch (Exception e) {
            LogUtil.d("COM-BuglyProvider", "parse sampling error: " + e.getMessage());
        }

        try {
            // Reads the SDK's option config before Apm.init runs. The native library is loaded
            // only when native crash or ANR capture is on, and catching Throwable also covers a
            // link error.
            OptionConfig config = Apm.getOptionConfig();
            if (config.isEnableNativeCrash() || config.isEnableAnr()) {
                System.loadLibrary("ApmCrash");
            }
        } catch (Throwable e) {
            LogUtil.e("COM-BuglyProvider", "preload ApmCrash error: " + e.getMessage());
        }
        // Set even when a step above failed, so a later initBugly does not retry those steps.
        prepared = true;
    }

    /**
     * Memory sizes are divided by 1024 * 1024 and cast to int, so 4294967296 becomes 4096.
     * mode_level goes in as the raw level here, while buildEventParams stores it as a String.
     */
    private void reportAppException(int exceptionType, String errorMsg, String errorStack) {
        HashMap<String, Object> paramsMap = new HashMap<>(4);
        paramsMap.put("exception_type", exceptionType);
        paramsMap.put("device_low_memory", MemoryUtil.isLowMemory(UserAppHelper.getApplication()));
        paramsMap.put("device_memory_size", (int) (DevicesUtils.getTotalMemory(UserAppHelper.getApplication()) / (1024 * 1024)));
        paramsMap.put("device_avail_memory_size", (int) (DevicesUtils.getAvailableMemory(UserAppHelper.getApplication()) / (1024 * 1024)));
        paramsMap.put("game_name", StatisticFilter.getInstance().getGameName());
        paramsMap.put("mode_name", StatisticFilter.getInstance().getModeName());
        paramsMap.put("mode_level", StatisticFilter.getInstance().getLevel());
        paramsMap.put("error_msg", truncate(errorMsg));
        paramsMap.put("error_stack", truncate(errorStack));
        ExitHelper.reportEvent("app_exception", paramsMap);
        // Only an exception type equal to the ANR business type starts the service.
        if (exceptionType == EventType2.ANR.businessType) {
            ServiceStarter.start();
        }
    }

    /**
     * Null or empty input gives "", and text longer than 500 characters keeps its first 500, so a
     * 750-character stack is cut to 500.
     */
    private String truncate(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.length() > 500 ? text.substring(0, 500) : text;
    }

    private void configureApmOnMain(final Context context, final OptionConfig config) {
        applyOptions(context, config);
        apmInitialized = true;
    }

    /**
     * Registered through initApm; it does the same work as configureApmOnMain.
     */
    private void configureApm(final Context context, final OptionConfig config) {
        applyOptions(context, config);
        apmInitialized = true;
    }


    /**
     * A null context only logs. prepareSdk must run before Apm.init, because applyOptions reads
     * deviceId and samplingConfig inside the init callback.
     */
    @Override
    public void initBugly(Context context) {
        if (context == null) {
            LogUtil.e("COM-BuglyProvider", "buglyPro init error! Context is null");
            return;
        }
        if (apmInitialized) {
            LogUtil.e("COM-BuglyProvider", "buglyPro has initialized !");
            return;
        }
        prepareSdk();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Apm.init(context, new Apm.OptionConfigInterface() {
                @Override
                public void optionConfig(OptionConfig config) {
                    configureApmOnMain(context, config);
                }
            });
        } else {
            // Apm has to be initialized on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            // postAtFrontOfQueue puts init ahead of messages already waiting on the main looper.
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    initApm(context);
                }
            });
        }
    }

    @Override
    public boolean isHappenException() {
        return exceptionHappened;
    }

    @Override
    public void postCatchedException(Throwable t) {
        Apm.reportJavaException(t);
    }

    @Override
    public void reportActiveEvent(String eventName, Map<String, Object> fields) {
        Apm.reportActiveEvent(eventName, fields);
    }

    /**
     * Reporting runs as a named task on TaskManager, off the caller's thread. The SDK report is
     * sent first, then an app_exception event tagged with the game exception type.
     */
    @Override
    public void reportException(int exceptionType, String symbol, String errorMsg, String errorStack, boolean exit) {
        NamedTask task = new NamedTask("apm-upload-file") {
            @Override
            protected void execute() {
                Apm.reportU3dException(exceptionType, symbol, errorMsg, errorStack, exit);
                reportAppException(EventType2.GAME_EXCEPTION.businessType, errorMsg, errorStack);
            }
        };
        TaskManager.submit(task);
    }

    /**
     * A repeated name replaces its earlier value. The stored text is the formatted current time, a
     * colon, then the value. A null name makes ConcurrentHashMap throw NullPointerException, and a
     * null value is stored as the text null.
     */
    @Override
    public void setExceptionExtrasFromGameStatic(String name, String value) {
        long currentTime = System.currentTimeMillis();
        exceptionExtras.put(name, formatTime(currentTime) + ":" + value);
    }


    /**
     * Empty arguments or a missing file return false without starting an upload.
     */
    public boolean uploadLogFile(String filepath, String filename) {
        if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(filename)) {
            return false;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            return false;
        } else {
            // The one-element array lets the listener callbacks change a value that this method
            // returns. It starts true, and the method returns whatever it holds when uploadFile
            // returns.
            final boolean[] ret = {true};
            OssBridge.uploadFile("bugly", "ApmLog", filename, filepath, true, new OSSProvider.OnUploadListener() {
                @Override
                public void onFailed(Exception e) {
                    ret[0] = false;
                    LogUtil.d("COM-BuglyProvider", filename + " file upload fail:" + e.getMessage());
                }

                @Override
                public void onSuccess() {
                    ret[0] = true;
                    LogUtil.d("COM-BuglyProvider", filename + " file upload sus");
                }
            });
            return ret[0];
        }
    }


    /**
     * Runs inside the SDK's option callback. It registers a logger, a source of extra event params
     * and a report listener, then sets the sampling values.
     */
    private void applyOptions(final Context context, final OptionConfig config) {
        ILogger mLogger = new ILogger() {
            @Override
            public void output(String tag, String msg, int level) {
                logWithLevel(tag, msg, level);
            }
        };

        EventDataExtInterface mEventDataExtListener = new EventDataExtInterface() {
            @Override
            public ArrayMap getEventParams() {
                return BuglyApmProvider.this.getEventParams(context);
            }
        };

        EventDataReportInterface mEventDataReportListener = new EventDataReportInterface() {
            @Override
            public void eventDataReport(EventBean bean, boolean isException) {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.d("COM-BuglyProvider", "eventName:" + bean.getEventName() + " paramsSize:" + bean.getUploadFields().size());
                }
                // An SDK exception event sets the flag and raises app_exception with an empty
                // message, using the crash type and stack from the bean.
                if (isException) {
                    exceptionHappened = true;
                    reportAppException(bean.getCrashType(), "", bean.getCrashStack());
                }
                GaidSyncHelper.onEvent(bean.getEventName(), bean.getUploadFields());
                // On exceptions, the event is flushed right after it is queued in GaidSyncHelper.
                if (isException) {
                    GaidSyncHelper.flush();
                }
            }

            @Override
            public boolean eventLogReport(String path, String fileName) {
                LogUtil.d("COM-BuglyProvider", "path:" + path + " fileName:" + fileName);
                // Uploads the log file the SDK names, and the SDK gets uploadLogFile's result.
                return uploadLogFile(path, fileName);
            }

            @Override
            public void newEventDataReport(String eventId, HashMap<String, Object> params) {
                LogUtil.d("COM-BuglyProvider", "eventId:" + eventId);
                ExitHelper.reportEvent(eventId, params);
            }
        };

        // deviceId is still null if the read in prepareSdk failed; then the config keeps its own
        // id.
        if (!TextUtils.isEmpty(deviceId)) {
            config.setDeviceId(deviceId);
        }
        config.setDebugMode(UserAppHelper.isDebugBuild());
        config.setBigImageReport(false);
        config.setEventDataExtInterface(mEventDataExtListener);
        config.setEventDataReportListener(mEventDataReportListener);
        config.setLogger(mLogger);
        // These defaults stay unless the online map has a value for the matching key below.
        config.setSampling(100, 100, 100, 50);
        // Online sampling values override the defaults above
        Map<String, Integer> sampling = samplingConfig;
        if (sampling == null) {
            return;
        }
        try {
            // A missing key leaves that setting as it was.
            Integer java = sampling.get("Javacrash");
            if (java != null) {
                config.setJavaCrashSampling(java);
            }
            Integer nativeCrash = sampling.get("Nativecrash");
            if (nativeCrash != null) {
                config.setNativeCrashSampling(nativeCrash);
            }
            Integer anr = sampling.get("ANR");
            if (anr != null) {
                config.setAnrSampling(anr);
            }
            Integer err = sampling.get("Error");
            if (err != null) {
                config.setErrorSampling(err);
            }
            Integer chaining = sampling.get("is_enable_signal_chaining");
            if (chaining != null) {
                // Only the value 1 turns these switches on; 0 or 2 turns them off.
                config.setEnableSignalChaining(chaining == 1);
            }
            Integer watcher = sampling.get("is_enable_signal_watcher");
            if (watcher != null) {
                config.setEnableSignalWatcher(watcher == 1);
            }
        } catch (Exception e) {
            LogUtil.d("COM-BuglyProvider", "parse sampling error: " + e.getMessage());
        }
    }
}
