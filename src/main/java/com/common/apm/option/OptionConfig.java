/*
 * Holds the APM's settings as plain mutable fields: a context fixed at construction, the device id
 * added to every report, feature flags, four sampling percentages and the host's callbacks.
 * Apm.init builds one, lets the host's callback fill it, then publishes it. Later reads go through
 * Apm.getOptionConfig, which returns a fresh default instance with a null context if init has not
 * run yet.
 */
package com.common.apm.option;

import android.content.Context;

import com.common.apm.interfaces.EventDataExtInterface;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.interfaces.ILogger;

/**
 * The APM's settings, filled by the host in {@code Apm.init}'s callback. Sampling values are
 * percentages of the reports of each kind that are sent.
 */
public class OptionConfig {
    public static final String SDK_VERSION = "1.0.0";

    private final Context context;
    /**
     * Starts as an empty string rather than null, so Apm.report puts an empty device_id on each
     * event when the host sets none.
     */
    private String deviceId = "";
    private boolean debugMode;
    private boolean bigImageReport;
    private boolean enableNativeCrash;
    private boolean enableAnr;
    private boolean enableSignalChaining;
    private boolean enableSignalWatcher;
    /**
     * Each sampling value starts at 100. Apm draws a number from 0 to 99 and sends the report when
     * the draw is below the value, so 100 sends every report, 0 sends none and 25 sends about a
     * quarter. Values outside 0 to 100 are not clamped: anything above 100 acts like 100, and
     * anything below 0 acts like 0.
     */
    private int javaCrashSampling = 100;
    private int nativeCrashSampling = 100;
    private int anrSampling = 100;
    private int errorSampling = 100;
    private EventDataExtInterface dataExtInterface;
    /**
     * Without a report listener, Apm.report drops every event, so the host must set one in the
     * init callback.
     */
    private EventDataReportInterface reportListener;
    private ILogger logger;

    /**
     * The context may be null, as it is for the default config Apm returns before init.
     */
    public OptionConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public boolean isEnableNativeCrash() {
        return enableNativeCrash;
    }

    public boolean isEnableAnr() {
        return enableAnr;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isBigImageReport() {
        return bigImageReport;
    }

    public void setBigImageReport(boolean bigImageReport) {
        this.bigImageReport = bigImageReport;
    }

    public EventDataExtInterface getDataExtInterface() {
        return dataExtInterface;
    }

    public void setEventDataExtInterface(EventDataExtInterface dataExtInterface) {
        this.dataExtInterface = dataExtInterface;
    }

    public EventDataReportInterface getReportListener() {
        return reportListener;
    }

    public void setEventDataReportListener(EventDataReportInterface reportListener) {
        this.reportListener = reportListener;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    /**
     * The arguments go in this order: Java crash, native crash, ANR, error. Swapping two of them
     * silently changes which kind of report each rate applies to.
     */
    public void setSampling(int javaCrash, int nativeCrash, int anr, int error) {
        javaCrashSampling = javaCrash;
        nativeCrashSampling = nativeCrash;
        anrSampling = anr;
        errorSampling = error;
    }

    public void setJavaCrashSampling(int sampling) {
        javaCrashSampling = sampling;
    }

    public void setNativeCrashSampling(int sampling) {
        nativeCrashSampling = sampling;
    }

    public void setAnrSampling(int sampling) {
        anrSampling = sampling;
    }

    public void setErrorSampling(int sampling) {
        errorSampling = sampling;
    }

    public int getJavaCrashSampling() {
        return javaCrashSampling;
    }

    public int getNativeCrashSampling() {
        return nativeCrashSampling;
    }

    public int getAnrSampling() {
        return anrSampling;
    }

    public int getErrorSampling() {
        return errorSampling;
    }

    public void setEnableSignalChaining(boolean enable) {
        enableSignalChaining = enable;
    }

    public void setEnableSignalWatcher(boolean enable) {
        enableSignalWatcher = enable;
    }
}
