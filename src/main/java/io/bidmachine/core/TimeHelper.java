/*
 * Static access to a formatted time string and the current time in milliseconds, both read from
 * one shared TimeProvider that starts as a SystemTimeProvider.
 */
package io.bidmachine.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.util.time.SystemTimeProvider;
import io.bidmachine.util.time.TimeProvider;

public final class TimeHelper {

    @NonNull
    private static TimeProvider timeProvider = new SystemTimeProvider();

    /**
     * Marked nullable, so callers must handle a null result.
     */
    @Nullable
    public static String getTimeString() {
        return timeProvider.getTimeString();
    }

    public static long getCurrentTimeMillis() {
        return timeProvider.currentTimeMillis();
    }
}
