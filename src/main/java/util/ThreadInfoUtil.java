package util;

import android.content.Context;

import com.common.common.utils.CommonUtil;

/** Which process and thread an APM event comes from. */
public final class ThreadInfoUtil {
    private ThreadInfoUtil() {
    }

    /** "process:thread", e.g. "com.game:main". */
    public static String getProcessThreadInfo(Context context, Thread thread) {
        return CommonUtil.getProcessName(context, android.os.Process.myPid()) + ":" + thread.getName();
    }
}
