/*
 * Timing and optional parameters for one tracked event. Start and end are both set to the creation
 * time until setEndTime moves the end.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class TrackEventData {

    private final long startTime;
    private long endTime;

    @Nullable
    private Map<String, Object> params;

    public TrackEventData() {
        endTime = startTime = System.currentTimeMillis();
    }

    @NonNull
    public TrackEventData putParam(@NonNull String key, @NonNull Object value) {
        // The parameter map is created lazily, so getParams returns null until the first putParam.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public void setEndTime(long endTime) {
        // The end is clamped so it never comes before the start; for example, start 1000 and end
        // 900 stores 1000, giving a zero duration.
        this.endTime = Math.max(endTime, startTime);
    }

    public long getEndTime() {
        return endTime;
    }

    @Nullable
    public Map<String, Object> getParams() {
        return params;
    }

    public long getStartTime() {
        return startTime;
    }
}
