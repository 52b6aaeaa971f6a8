package com.common.common.utils;

import android.content.Context;

/** Whether the system reports low memory. */
public class MemoryUtil {

    public static boolean isLowMemory(Context context) {
        return DevicesUtils.memoryInfo(context).lowMemory;
    }
}
