/*
 * Process-wide singleton that holds app lifecycle flags, runs startup setup and tracks startup
 * tasks, plus many static shortcuts to channel, device, toast, cache and preference helpers.
 * getInstance creates it lazily and captures the Application from
 * com.common.UserAppEnv.getAppMain() at that moment; the preference shortcuts and trackers that
 * pass getApplication() all use that capture. init wires the store, work manager, channel,
 * initializer, request encryption and a Volley interceptor that reports request outcomes to
 * EventTracker. Startup tasks are registered with markTaskStatus, completed with markTaskStarted
 * and checked with areTasksCompleted. exitApp sets the exiting flag before killing processes.
 */
package com.common.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.store.CMStore;
import com.common.common.store.StoreCallback;
import com.common.common.utils.ActivityTracker;
import com.common.common.utils.AppKeyHelper;
import com.common.common.utils.CacheHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DataHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DeviceIdProvider;
import com.common.common.utils.ExitHelper;
import com.common.common.utils.FeatureSwitch;
import com.common.common.utils.FileUriHelper;
import com.common.common.utils.IntentHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ToastUtils;

import app.sdk.bridge.AppInitializer;
import app.sdk.bridge.ServiceStarter;
import app.statistics.EventTracker;
import app.statistics.StatisticHelper;

import codec.XorDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class UserAppHelper {
    /**
     * Volatile, so a thread that sees a non-null instance also sees it fully constructed.
     */
    private static volatile UserAppHelper instance;
    private static boolean ready;
    public static String currentActivityName = "";
    /**
     * Read once, when the singleton is constructed. If getAppMain returns null then,
     * getApplication stays null and isAppExiting reports true.
     */
    private Application application = (Application) com.common.UserAppEnv.getAppMain();
    public static String cachedToken;
    private boolean loggingEnabled = true;

    private List<ReadyListener> listeners;
    private boolean startupDone = false;
    /**
     * Maps a startup task name to its completion flag. A false value means registered but not
     * finished, which makes areTasksCompleted return false.
     */
    private Map<String, Boolean> taskStates = new HashMap();

    protected Context activityContext = null;
    protected boolean resumed = false;
    protected boolean foreground;
    protected static boolean appStarted;
    /**
     * Set by exitApp and cleared only by resetExiting; isAppExiting reads it.
     */
    protected static boolean exiting;

    public interface ReadyListener {
        void onReady();
    }

    public static Application getApplication() {
        return getInstance().application;
    }


    /**
     * Returns the lowercase tag of AppState.appType, such as "sdk" for AppType.SDK. UserAppEnv
     * compares this tag case-insensitively to choose its native path.
     */
    public static String getAppType() {
        return AppState.appType.name;
    }

    public static void setAppType(AppType appType) {
        AppState.appType = appType;
    }

    public static void setDebugLevel(int debug) {
        LogUtil.info(TAG, "setAppDebugStatic---debug:" + debug);
        // Stored in preferences under "COM-game-debug", the key getDebugLevel reads back.
        putInt("COM-game-debug", debug);
    }

    /**
     * Type 1 returns the stored value unchanged, type 2 always returns 0, and type 3 returns 1
     * only when the stored value is 1 and LogUtil debug is on. Any other type returns 0. For
     * example, a stored 1 with debug off gives 1 for type 1 but 0 for type 3.
     */
    public static int getDebugLevel(int appVerType) {
        int debug = 0;
        switch (appVerType) {
            case 1:
                debug = getInt2("COM-game-debug", 0);
                break;
            case 2:
                break;
            case 3:
                debug = (getInt2("COM-game-debug", 0) == 1 && LogUtil.isDebugEnabled()) ? 1 : 0;
                break;
        }
        LogUtil.info(TAG, "getAppDebugStatic---debugLevel:" + appVerType + ",result:" + debug);
        return debug;
    }

    public static String getSettingsId() {
        return DeviceIdProvider.getInstance().getSettingsId();
    }

    public static UserAppHelper getInstance() {

        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (UserAppHelper.class) {

                if (instance == null)
                    instance = new UserAppHelper();

            }
        }

        return instance;
    }


    public void setActivityContext(Context context) {

        // appStarted is static, so the start message is logged once per process, however many
        // activities call this.
        if (!appStarted) {
            logInfo("app started...");
            appStarted = true;
        }
        this.activityContext = context;
    }


    public void setForeground(boolean foreground) {

        this.foreground = foreground;
    }


    public void exitApp() {

        logInfo("app exit..");

        // The cache is cleared and the close events are reported first, because nothing after
        // killAppProcesses is sure to run.
        UserAppHelper.getInstance().clearCache();
        KeyboardUtil.onEvent("app", "app_close");
        KeyboardUtil.onNewEvent("app_close");
        ExitHelper.onAppExit(getApplication());

        // Set before the kill, so code polling isAppExiting during shutdown sees true.
        exiting = true;

        // This can end the calling process itself when its name equals the package name;
        // System.exit is then not reached.
        killAppProcesses(getApplication());

        System.exit(0);
    }


    public Context getActivityContext() {

        return this.activityContext;
    }


    public boolean isResumed() {


        return this.resumed;
    }

    public static boolean isNetworkAllowed() {

        String channel = ChannelUtil.getInstance().getChannel();

        // Both conditions must hold. The AppConfig flag defaults to false, so an absent setting
        // disallows the network.
        return channel.contains("") && AppConfig.getBoolean("", false);
    }


    public void restoreAppInfo() {

        // One-shot: only the first call sets resumed and logs, and later calls do nothing.
        if (!this.resumed) {

            this.resumed = true;


            logInfo("\u8fd8\u539f\u5e94\u7528\u4fe1\u606f\u4e86");
        }
    }

    public void setCurrentActivity(Activity activity) {
        if (activity != null)
            currentActivityName = activity.getClass().getName();
    }

    public void notifyTaskListeners() {
        List<ReadyListener> list = this.listeners;
        // A null list is a no-op. Listeners run in list order on the calling thread, and null
        // entries are skipped.
        if (list != null)
            for (ReadyListener readyListener : list) {
                if (readyListener != null)
                    readyListener.onReady();
            }
    }

    /**
     * Order matters. The store starts first with the captured application, then the work manager,
     * channel and initializer. Encryption data is loaded before the interceptor is registered with
     * Volley.
     */
    public void init() {
        initStore(application);
        initWorkManager();
        ChannelUtil.getInstance().init(application);
        AppInitializer.init(application);
        initEncryption();
        VolleySingleton
                .registerIntercepter(new RequestIntercepter() {
                    @Override
                    public void networkOnStart(String url, String bizName, String path) {
                        // TextUtils.isEmpty is also true for null, so a null path reaches the
                        // tracker as an empty string.
                        if (TextUtils.isEmpty(path))
                            path = "";

                        EventTracker.getInstance().onStart(url, path, bizName);
                    }


                    @Override
                    public void networkOnCodeFail(String url, String bizName, String code, String desc,
                                                  int bsCode,
                                                  String uuid) {

                        // Same handling for the request uuid before it is forwarded with the code
                        // and description.
                        if (TextUtils.isEmpty(uuid))
                            uuid = "";

                        EventTracker.getInstance().onCodeFail(url, uuid, bizName, code, desc, bsCode);
                    }


                    @Override
                    public void networkOnSuccess(String url, String bizName, int bsCode,
                                                 String uuid) {

                        if (TextUtils.isEmpty(uuid))
                            uuid = "";

                        EventTracker.getInstance().onSuccess(url, uuid, bizName, bsCode);
                    }


                    @Override
                    public void networkOnTimeoutFail(String url, String host, String bizName, int waitMs,
                                                     String tag) {

                        // The tag is handled like the uuid. Unlike networkOnFail, this callback
                        // does not pass host to the tracker.
                        if (TextUtils.isEmpty(tag))
                            tag = "";

                        EventTracker.getInstance().onTimeoutFail(url, tag, bizName, waitMs);
                    }


                    @Override
                    public void networkOnFail(String url, String host, String bizName, int waitMs, String tag) {

                        if (TextUtils.isEmpty(tag))
                            tag = "";

                        EventTracker.getInstance().onFail(url, tag, host, bizName, waitMs);
                    }


                    // Intercepts requests whose tag is in the tracker's list; app upgrade config requests always pass
                    @Override
                    public boolean isRequestOnIntercept(String url, String bizName) {

                        boolean intercept = false;

                        // With interception disabled, every request gets false.
                        if (EventTracker.getInstance().isInterceptEnabled()) {

                            List<String> interceptTags = EventTracker.getInstance().getInterceptTags();

                            // For example, bizName "remotecfg" with a URL containing "appUpgrade"
                            // returns false here even if "remotecfg" is in the intercept list.
                            // Other remotecfg URLs are only logged and then go on to the list
                            // check.
                            if (bizName != null && bizName
                                    .equals("remotecfg")) {

                                LogUtil.info(TAG, "CONFIG URL = " + url);

                                if (url.contains("appUpgrade")) {
                                    return false;
                                }
                            }

                            // A null bizName is not intercepted. Otherwise the result is plain
                            // list membership, matched case-sensitively through String.equals.
                            if (bizName != null && interceptTags.contains(bizName)) {
                                intercept = true;
                            } else {
                                intercept = false;
                            }
                        }
                        return intercept;
                    }


                    @Override
                    public boolean isNetworkReachable() {
                        return true;
                    }
                });
        // The service starts only when the feature switch is on for this application; otherwise
        // init ends after registering the interceptor.
        if (FeatureSwitch.isEnabled(application))
            ServiceStarter.start();
    }

    private void initWorkManager() {
        // The debug flag comes from AppState. Work-manager log lines go to LogUtil, and each
        // thread report is sent synchronously as a "cmwm_thread_info" statistics event.
        com.common.common.workmanager.TaskManager.init(isDebugBuild(), "0", new threadinfo.ThreadInfoListener() {

            @Override
            public void onLog(String tag, String msg) {

                LogUtil.info(tag, msg);
            }


            @Override
            public void onThreadInfo(HashMap<String, Object> report) {

                StatisticHelper.trackEventSync("cmwm_thread_info", report);
            }
        });
    }

    private void initStore(final Context context) {
        // The callback hands back the same context it was given and writes to logcat only in debug
        // builds.
        CMStore.init(context, new StoreCallback() {

            @Override
            public Context getContext() {
                return context;
            }


            @Override
            public boolean isDebug() {
                return UserAppHelper.isDebugBuild();
            }


            @Override
            public void log(String tag, String msg) {

                if (UserAppHelper.isDebugBuild()) Log.i(tag, msg);
            }
        });
    }

    private void initEncryption() {
        // Each of the three settings defaults to an empty string rather than null when absent.
        VolleySingleton
                .initEncryptionData(AppConfig.getString("APISIX_APPID", ""), AppConfig.getString("APISIX_KEY", ""), AppConfig
                        .getString("APISIX_PUBLIC_KEY", ""));
    }


    public void clearCache() {
        IntentHelper.getInstance().clearCache(getApplication());
    }


    public boolean areTasksCompleted() {
        // With no registered tasks, startup counts as complete.
        if (this.taskStates.size() == 0) {

            log2(TAG, "\u6ca1\u6709\u6ce8\u518c\u542f\u52a8\u4efb\u52a1");

            return true;
        }

        // Stops at the first null or false entry. HashMap iteration order is unspecified, so which
        // unfinished task gets logged can differ between runs.
        for (Map.Entry<String, Boolean> entry : this.taskStates.entrySet()) {

            Boolean task = entry.getValue();

            if (task == null || !task.booleanValue()) {

                if (entry.getKey() != null)
                    log2(TAG, "\u542f\u52a8\u4efb\u52a1\u672a\u5b8c\u6210(taskName:" + entry.getKey() + ")");
                return false;
            }
        }
        return true;
    }


    public void markTaskStarted(String taskName, boolean everyLaunch) {

        // An already completed task returns early, so repeat calls neither log nor rewrite
        // preferences.
        if (this.taskStates.containsKey(taskName) && this.taskStates.get(taskName).booleanValue())
            return;

        this.taskStates.put(taskName, Boolean.valueOf(true));

        // Only tasks not run on every launch persist their completion. markTaskStatus reads this
        // same key on the next launch, so such a task then registers as already done.
        if (!everyLaunch) {
            SharedPreferencesUtil.getInstance().setBoolean(getApplication(), XorDecoder.xorDecode(new byte[]{}, new byte[]{}) + taskName, true);
        }
        log2(TAG, "\u542f\u52a8\u4efb\u52a1\u901a\u77e5\u5b8c\u6210(\u4efb\u52a1\u540d\u79f0:" + taskName
                + ",\u662f\u5426\u6bcf\u6b21\u542f\u52a8\u4efb\u52a1:" + everyLaunch + ")");
    }


    public boolean isLoggingEnabled() {

        return this.loggingEnabled;
    }


    public void markTaskStatus(String taskName, boolean everyLaunch) {

        boolean done = false;


        // Tasks run on every launch always register as unfinished. Others take the persisted flag,
        // which is false when the task was never completed.
        if (!everyLaunch) {
            done = SharedPreferencesUtil.getInstance().getBoolean(getApplication(), XorDecoder.xorDecode(new byte[]{}, new byte[]{}) + taskName, false);
        }


        // put overwrites any existing entry. Registration must therefore come before
        // markTaskStarted in a run, or a finished task can be set back to false.
        this.taskStates.put(taskName, Boolean.valueOf(done));

        log2(TAG, "" + taskName
                + ",\u662f\u5426\u6bcf\u6b21\u542f\u52a8\u4efb\u52a1:" + everyLaunch + "" + done + ")");
    }


    public void resetExiting() {
        exiting = false;
    }


    public boolean isForegroundFlag() {
        return this.foreground;
    }


    @Deprecated
    public static Map<String, Object> getIntentExtras(String str) {
        return IntentHelper.getInstance().getExtras(str);
    }

    @Deprecated
    public static void handleIntent(Intent intent) {
        IntentHelper.getInstance().handleIntent(intent);
    }

    @Deprecated
    public static void setCurrentPage(String str) {
        IntentHelper.getInstance().setCurrentPage(str);
    }

    @Deprecated
    public static String getAppLabel(Context context) {
        return CommonUtil.getPackageName(context);
    }

    @Deprecated
    public static String getBuildId() {
        return ChannelUtil.getInstance().getUmengChannel();
    }

    @Deprecated
    public static String getChannel() {
        return ChannelUtil.getInstance().getChannel();
    }

    @Deprecated
    public static String getChannelName() {
        return IntentHelper.getInstance().getChannelName();
    }

    @Deprecated
    public static String getAppId() {
        // Returns the same channel value as getChannel.
        return ChannelUtil.getInstance().getChannel();
    }

    @Deprecated
    public static Activity getCurrentActivity() {
        return ActivityTracker.getInstance(getApplication()).getCurrentActivity();
    }

    @Deprecated
    public static List<Activity> getActivities() {
        return ActivityTracker.getInstance(getApplication()).getActivities();
    }

    @Deprecated
    public static boolean isActivityResumed() {
        return ActivityTracker.getInstance(getApplication()).isResumed();
    }

    /**
     * One-way: nothing in this class clears ready once it is set.
     */
    public static void markReady() {
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    @Deprecated
    public static void recordEvent(Context context, String str) {
        // Shows str as a short toast through ToastUtils, using the given context.
        ToastUtils.getInstance().showShortToast(context, str);
    }

    @Deprecated
    public static void saveLog(String str) {
        // Shows str as a short toast that needs no context.
        ToastUtils.getInstance().showShortToastGlobal(str);
    }

    @Deprecated
    public static void saveData(Context context, String str, String str2) {
        DataHelper.getInstance().saveData(context, str, str2);
    }

    @Deprecated
    public static void saveFlag(Context context, String str, boolean z) {
        // Passes the text and flag to ToastUtils, which shows the toast on the UI thread.
        ToastUtils.getInstance().showToastOnUiThread(context, str, z);
    }

    @Deprecated
    public static void saveBoolean(String str, boolean z) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), str, z);
    }

    @Deprecated
    public static String getFileProviderAuthority(Context context) {
        return FileUriHelper.getFileProviderAuthority(context);
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return FileUriHelper.getFileUri(context, file);
    }

    @Deprecated
    public static String getAppKey(Context context) {
        return AppKeyHelper.getInstance().getAppKey(context);
    }


    /**
     * A static final constant, so it is fixed before any method here runs, even though it is
     * declared late. Every log call in this class shares it.
     */
    private static final String TAG = "COM-UserAppHelper";

    @Deprecated
    public static void logDebug(String str) {
        LogUtil.debug(TAG, str);
    }

    @Deprecated
    public static void logInfo(String str) {
        LogUtil.info(TAG, str);
    }

    /**
     * trace and log both write through logInfo under this class's tag.
     */
    public static void trace(String str) {
        logInfo(str);
    }

    public static void log(String str) {
        logInfo(str);
    }

    public static String getPackageName(Context context) {
        return CommonUtil.getPackageName(context);
    }

    @Deprecated
    public static void log2(String str, String str2) {
        // Unlike logInfo, the caller chooses the tag here.
        LogUtil.info(str, str2);
    }

    @Deprecated
    public static void setDebugMode(boolean z) {
        CommonUtil.setEnabledFlag(z);
    }

    @Deprecated
    public static boolean isDebugMode() {
        return LogUtil.isDebugEnabled();
    }

    @Deprecated
    public static void setRemoteEnabled(boolean z) {
        StatisticHelper.setDebugMode(z);
    }

    @Deprecated
    public static ExecutorService getExecutor() {
        return com.common.common.workmanager.TaskManager.getExecutor();
    }

    @Deprecated
    public static int getFileSize(Context context, File file) {
        return CacheHelper.getInstance().getFileSize(context, file);
    }

    @Deprecated
    public static long getCacheSize() {
        return CacheHelper.getInstance().getCacheSize(getApplication());
    }

    @Deprecated
    public static boolean isEmulator() {
        return DevicesUtils.isEmulator();
    }

    @Deprecated
    public static String getSystemVersion() {
        return CommonUtil.getSessionId();
    }

    @Deprecated
    public static String getDeviceModel() {
        return DevicesUtils.getDeviceModel();
    }

    @Deprecated
    public static String getDeviceBrand() {
        return DevicesUtils.getDeviceBrand();
    }

    @Deprecated
    public static String getDeviceNetwork(Context context) {
        return DevicesUtils.getDeviceNetwork(context);
    }

    @Deprecated
    public static String getAppVersionName() {
        return CommonUtil.getAppVerType(getApplication());
    }

    @Deprecated
    public static String getDeviceInfoString(boolean z) {
        return DevicesUtils.getDeviceInfoString(z);
    }

    @Deprecated
    public static String getDeviceIp() {
        return DevicesUtils.getDeviceIp();
    }

    public static String getAndroidId(Context context) {
        return DevicesUtils.getAndroidId(context);
    }

    @Deprecated
    public static String getDeviceId(Context context) {
        return DevicesUtils.getDeviceId(context);
    }

    @Deprecated
    public static boolean getBoolean2(String str, boolean z) {
        // These preference shortcuts all use the singleton's captured application as their
        // context.
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(), str, z);
    }

    @Deprecated
    public static void putInt(String str, int i) {
        SharedPreferencesUtil.getInstance().setInt(getApplication(), str, i);
    }

    @Deprecated
    public static int getInt2(String str, int i) {
        return SharedPreferencesUtil.getInstance().getInt(getApplication(), str, i);
    }

    @Deprecated
    public static void putString(String str, String str2) {
        SharedPreferencesUtil.getInstance().setString(getApplication(), str, str2);
    }

    @Deprecated
    public static String getString2(String str, String str2) {
        return SharedPreferencesUtil.getInstance().getString(getApplication(), str, str2);
    }

    public static void setVersion(int version) {
        // The key comes from XorDecoder.xorDecode; getSavedVersion reads the same key.
        putInt(XorDecoder.xorDecode(new byte[]{}, new byte[]{}),
                version);
    }

    public static int getSavedVersion() {
        // -2 is the default when no version has been stored.
        return getInt2(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), -2);
    }


    public static boolean isDebugBuild() {
        // Read-only view of AppState.debug, which also drives the work-manager and store
        // callbacks.
        return AppState.debug;
    }

    public static boolean isAppExiting() {

        // A missing application counts as exiting, so callers treat an uninitialised helper like
        // shutdown.
        return (getApplication() == null || exiting);
    }


    // Kills every running process that belongs to this app's package
    public static void killAppProcesses(Context context) {

        // A null context does nothing.
        if (context != null) {

            try {

                // "activity" is the value of Context.ACTIVITY_SERVICE.
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService("activity");

                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

                Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;

                // A null or empty process list leaves the iterator null, so the kill loop is
                // skipped.
                if (processes != null && !processes.isEmpty()) {

                    iterator = processes.iterator();
                }
                if (iterator != null) {

                    // PIDs are collected first and killed afterwards, so no process dies while the
                    // list is still being walked.
                    List<Integer> pids = new ArrayList();
                    String packageName = context.getPackageName();

                    while (iterator.hasNext()) {

                        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator
                                .next();

                        // Only an exact name match counts, so a process named "<package>:remote"
                        // is not collected.
                        if (runningAppProcessInfo.processName.equals(packageName))
                            pids.add(Integer.valueOf(runningAppProcessInfo.pid));
                    }

                    for (Integer integer : pids) {

                        int pid = integer.intValue();

                        // A PID of 0 is skipped.
                        if (pid != 0) {

                            LogUtil.info("COM-BaseActivity", "killProcess\uff1a" + pid);
                            android.os.Process.killProcess(pid);
                        }
                    }
                }

            } catch (Exception exception) {

                // Any failure, such as a cast or security exception, is printed and not rethrown.
                exception.printStackTrace();
            }
        }
    }
}
