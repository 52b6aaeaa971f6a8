/*
 * Looks up why an earlier process of this app ended, using the historical exit records added in
 * Android 11. getExitReason checks its inputs, the API 30 helper confirms it runs in the app's
 * default process and fetches the records, findUniqueExitInfo picks the single record matching
 * pid, process name and time window, and reasonName turns its reason code into a fixed label.
 * Failures return an empty string instead of throwing.
 */
package com.jh.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.common.common.UserAppHelper;

import java.util.List;

/**
 * Android 11+ historical process exit reason helper.
 */
public final class ExitReasonHelper {
    private static final String EMPTY = "";

    private ExitReasonHelper() {
    }

    /**
     * ApplicationExitInfo and getHistoricalProcessExitReasons exist from API 30 (R).
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Query exit reason for a finished process running in the current app.
     * The returned value is a reason name such as "EXCESSIVE_RESOURCE".
     */
    public static String getExitReason(int pid, long startTime, long endTime) {
        // Rejects a non-positive pid or start time and a window that ends before it starts; the
        // catch turns any platform exception into an empty result.
        if (!isSupported() || pid <= 0 || startTime <= 0 || endTime < startTime) {
            return EMPTY;
        }
        try {
            return getExitReasonApi30(pid, startTime, endTime);
        } catch (Throwable t) {
            return EMPTY;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static String getExitReasonApi30(int pid, long startTime, long endTime) {
        Context context = UserAppHelper.getApplication();
        if (context == null || context.getApplicationInfo() == null) {
            return EMPTY;
        }

        String packageName = context.getPackageName();
        String processName = context.getApplicationInfo().processName;
        // Returns empty unless called from the process named in the application info, so a call
        // from a secondary process gets no reason.
        if (TextUtils.isEmpty(processName)
                || !TextUtils.equals(processName, Application.getProcessName())) {
            return EMPTY;
        }

        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(service instanceof ActivityManager)) {
            return EMPTY;
        }

        // pid 0 and maxNum 0 ask for all stored records of the package, with no pid filter and no
        // count limit.
        List<ApplicationExitInfo> infos = ((ActivityManager) service)
                .getHistoricalProcessExitReasons(packageName, 0, 0);
        ApplicationExitInfo exitInfo = findUniqueExitInfo(infos, pid, processName, startTime, endTime);
        return exitInfo == null ? EMPTY : reasonName(exitInfo.getReason());
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static ApplicationExitInfo findUniqueExitInfo(List<ApplicationExitInfo> infos,
                                                          int pid,
                                                          String processName,
                                                          long startTime,
                                                          long endTime) {
        // Returns null when no record matches or when more than one does, so an ambiguous match
        // gives no reason. Exit timestamps are wall-clock milliseconds compared inclusively with
        // the record's start and the app_open time.
        if (infos == null || infos.isEmpty()) {
            return null;
        }

        ApplicationExitInfo result = null;
        for (ApplicationExitInfo info : infos) {
            if (info == null
                    || info.getPid() != pid
                    || !TextUtils.equals(processName, info.getProcessName())
                    || info.getTimestamp() < startTime
                    || info.getTimestamp() > endTime) {
                continue;
            }
            if (result != null) {
                return null;
            }
            result = info;
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static String reasonName(int reason) {
        // Labels are fixed strings; a code with no case comes back as UNRECOGNIZED_ plus the
        // number, so a code of 99 gives UNRECOGNIZED_99.
        switch (reason) {
            case ApplicationExitInfo.REASON_ANR:
                return "ANR";
            case ApplicationExitInfo.REASON_CRASH:
                return "CRASH";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "DEPENDENCY_DIED";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "EXCESSIVE_RESOURCE";
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "EXIT_SELF";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "INIT_FAILURE";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_OTHER:
                return "OTHER";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "PERMISSION_CHANGE";
            case ApplicationExitInfo.REASON_SIGNALED:
                return "SIGNALED";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "USER_REQUESTED";
            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "USER_STOPPED";
            case ApplicationExitInfo.REASON_FREEZER:
                return "FREEZER";
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
                return "PACKAGE_STATE_CHANGE";
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
                return "PACKAGE_UPDATED";
            case ApplicationExitInfo.REASON_UNKNOWN:
            default:
                // REASON_UNKNOWN shares the default branch, and this check tells it apart from
                // unlisted codes.
                return reason == ApplicationExitInfo.REASON_UNKNOWN
                        ? "UNKNOWN"
                        : "UNRECOGNIZED_" + reason;
        }
    }
}
