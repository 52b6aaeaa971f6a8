package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;

/** Whether the system reports low memory. */
public class MemoryUtil {

    public static boolean isLowMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory;
    }
}
