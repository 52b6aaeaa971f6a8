/*
 * Static logging facade in which every log method forwards to whichever logger is current.
 * setEnabled picks that logger: the configurable one when enabled, the default one otherwise.
 * setEnabled also copies the flag to BidMachineLog. setLogger swaps the configurable logger and
 * then reapplies the stored flag, so the swap takes effect immediately only while logging is
 * enabled.
 */
package io.bidmachine.core;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import io.bidmachine.util.log.BidMachineLog;
import io.bidmachine.utils.log.AppConfig;
import io.bidmachine.utils.log.BidMachineLogger;
import io.bidmachine.utils.log.DefaultLogger;
import io.bidmachine.utils.lazy.Lazy;

public class Logger2 {

    /**
     * Remembered so setLogger can reapply the same mode; starting false means currentLogger begins
     * as defaultLogger.
     */
    private static boolean enabled = false;

    @NonNull
    private static volatile AppConfig bidMachineLogger = new BidMachineLogger("BidMachineLog");

    @NonNull
    private static volatile AppConfig defaultLogger = new DefaultLogger();

    /**
     * Read by every log method, so switching this one reference redirects all output; volatile so
     * a switch made on one thread is seen by logging threads.
     */
    @NonNull
    @VisibleForTesting
    static volatile AppConfig currentLogger = defaultLogger;

    public static void logInfo(@NonNull String message) {
        currentLogger.info(message);
    }

    /**
     * Replaces only the logger used in enabled mode, and the flag is left unchanged. With logging
     * disabled, the new logger stays inactive until setEnabled(true).
     */
    public static void setLogger(@NonNull AppConfig appConfig) {
        bidMachineLogger = appConfig;
        // reset current logger
        setEnabled(enabled);
    }

    public static void logError(@NonNull String message) {
        currentLogger.e(message);
    }

    public static void logException(@NonNull Throwable throwable) {
        currentLogger.exception(throwable);
    }

    public static void logDebugLazy(@NonNull Lazy<String> messageLazy) {
        currentLogger.debugLazy(messageLazy);
    }

    public static void logInfoLazy(@NonNull Object scope, @NonNull Lazy<String> messageLazy) {
        currentLogger.infoLazy(scope, messageLazy);
    }

    public static void logWarnLazy(@NonNull Object scope, @NonNull Lazy<String> messageLazy) {
        currentLogger.warnLazy(scope, messageLazy);
    }

    public static void logErrorLazy(@NonNull Lazy<String> messageLazy) {
        currentLogger.errorLazy(messageLazy);
    }

    public static void logDebug(@NonNull String message) {
        currentLogger.d(message);
    }

    /**
     * Example: setEnabled(true) makes currentLogger bidMachineLogger and enables BidMachineLog;
     * setEnabled(false) restores defaultLogger and disables BidMachineLog.
     */
    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
        currentLogger = enabled ? bidMachineLogger : defaultLogger;
        BidMachineLog.setEnabled(enabled);
    }

    public static void logTagged(@NonNull Object scope, @NonNull String message) {
        currentLogger.tagged(scope, message);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logVerboseLazy(@NonNull Object scope, @NonNull Lazy<String> messageLazy) {
        currentLogger.verboseLazy(scope, messageLazy);
    }

    public static void logWarnLazy(@NonNull Lazy<String> messageLazy) {
        currentLogger.warnLazy(messageLazy);
    }

    public static void logDebugTagged(@NonNull Object scope, @NonNull String message) {
        currentLogger.d(scope, message);
    }

    public static void logThrowable(@NonNull Throwable throwable) {
        currentLogger.throwable(throwable);
    }

    public static void logExceptionFor(@NonNull Object scope, @NonNull Throwable throwable) {
        currentLogger.exceptionFor(scope, throwable);
    }
}
