package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/** The system's version and memory, for APM events. */
public final class SystemInfoUtil {
    private SystemInfoUtil() {
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's total memory in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }
}
