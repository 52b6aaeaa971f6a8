package com.common.apm;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.common.apm.bean.ApmLogEvent;
import com.common.apm.bean.CustomEventBean;
import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.ILogger;
import com.common.apm.option.OptionConfig;

import apm.AppStateTracker;
import app.monitor.PerformanceInfoCollector;
import event.EventType2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Random;

/**
 * The SDK's own APM: crash, error and active-event reports with the process's performance figures
 * and the host's parameters, handed to the host's {@link EventDataReportInterface}. Java crashes
 * are caught by a default uncaught-exception handler (then passed on to the one before it); each
 * kind of report is sampled by the percentage the config sets.
 */
public final class Apm {
    private static final String TAG = "COM-Apm";
    private static final Random random = new Random();
    private static volatile OptionConfig config;
    private static boolean crashHandlerInstalled;

    /** Fills the config at init. */
    public interface OptionConfigInterface {
        void optionConfig(OptionConfig config);
    }

    private Apm() {
    }

    public static void init(Context context, OptionConfigInterface configInterface) {
        Context app = context.getApplicationContext();
        OptionConfig option = new OptionConfig(app);
        if (configInterface != null) {
            configInterface.optionConfig(option);
        }
        config = option;
        AppStateTracker.getInstance().start(app);
        installCrashHandler();
        log("init, sdk " + option.getSDKVersion());
    }

    /** The config in use; before init, the defaults. */
    public static OptionConfig getOptionConfig() {
        OptionConfig option = config;
        return option != null ? option : new OptionConfig(null);
    }

    /** A caught Java exception the host reports. */
    public static void reportJavaException(Throwable t) {
        if (sampled(getOptionConfig().getErrorSampling())) {
            ApmLogEvent event = new ApmLogEvent(EventType2.JAVA_CRASH);
            event.uploadFields.put("crash_caught", 1);
            event.uploadFields.put("crash_msg", String.valueOf(t));
            event.uploadFields.put("crash_stack", stackOf(t));
            report(event, true);
        }
    }

    /** An exception of the game (engine scripts): type, symbol, message and stack as it gives them. */
    public static void reportU3dException(int type, String symbol, String msg, String stack, boolean exit) {
        if (sampled(getOptionConfig().getErrorSampling())) {
            ApmLogEvent event = new ApmLogEvent(EventType2.GAME_EXCEPTION);
            event.uploadFields.put("crash_game_type", type);
            event.uploadFields.put("crash_symbol", symbol == null ? "" : symbol);
            event.uploadFields.put("crash_msg", msg == null ? "" : msg);
            event.uploadFields.put("crash_stack", stack == null ? "" : stack);
            event.uploadFields.put("crash_exit", exit ? 1 : 0);
            // the host reports the game's exceptions as app_exception itself
            report(event, false);
        }
    }

    /** A named event of the app's activity (foreground, background, ...), never sampled out. */
    public static void reportActiveEvent(String eventName, Map<String, Object> fields) {
        CustomEventBean event = new CustomEventBean(eventName);
        if (fields != null) {
            event.uploadFields.putAll(fields);
        }
        report(event, false);
    }

    /** Adds the performance figures and the host's parameters and hands the event to the host. */
    public static void report(EventBean event, boolean isException) {
        OptionConfig option = config;
        if (option == null || option.getReportListener() == null) {
            log("not initialized, event dropped: " + event.getEventName());
            return;
        }
        try {
            ArrayMap info = PerformanceInfoCollector.getInstance(option).collectInfo();
            for (Object key : info.keySet()) {
                if (!event.uploadFields.containsKey(key)) {
                    event.uploadFields.put(String.valueOf(key), info.get(key));
                }
            }
            event.uploadFields.put("device_id", option.getDeviceId());
            option.getReportListener().eventDataReport(event, isException);
        } catch (Throwable e) {
            log("report error: " + e);
        }
    }

    private static synchronized void installCrashHandler() {
        if (crashHandlerInstalled) {
            return;
        }
        crashHandlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            try {
                if (sampled(getOptionConfig().getJavaCrashSampling())) {
                    ApmLogEvent event = new ApmLogEvent(EventType2.JAVA_CRASH);
                    event.uploadFields.put("crash_caught", 0);
                    event.uploadFields.put("crash_thread", thread.getName());
                    event.uploadFields.put("crash_msg", String.valueOf(e));
                    event.uploadFields.put("crash_stack", stackOf(e));
                    report(event, true);
                }
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    private static boolean sampled(int percent) {
        return random.nextInt(100) < percent;
    }

    private static String stackOf(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    static void log(String msg) {
        ILogger logger = getOptionConfig().getLogger();
        if (logger != null) {
            logger.output(TAG, msg, Log.DEBUG);
        }
    }
}
