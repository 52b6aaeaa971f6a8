package tools;

import com.jh.utils.LogUtil;

/** Logs a caught error of the ad code under its tag. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(String tag, String message) {
        LogUtil.LogE(tag + " " + message);
    }
}
