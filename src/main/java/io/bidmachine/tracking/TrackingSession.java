/*
 * Trackable that forwards every start, finish and clear call to a shared SessionTracker. It passes
 * itself, so the tracker keys sessions by this object's tracking key. Two sessions built with the
 * same key therefore share timing entries in the tracker.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.AdsType;
import io.bidmachine.TrackEventType;
import io.bidmachine.utils.AdTrackingInfo;

import java.util.UUID;

public class TrackingSession extends BaseTrackable {

    @NonNull
    private final SessionTracker sessionTracker;

    public TrackingSession(@NonNull SessionTracker sessionTracker) {
        this(UUID.randomUUID(), sessionTracker);
    }

    public TrackingSession(@NonNull Object trackingKey, @NonNull SessionTracker sessionTracker) {
        super(trackingKey);
        this.sessionTracker = sessionTracker;
    }

    /**
     * Drops all pending events for this key in the tracker without dispatching them.
     */
    public void clear() {
        sessionTracker.clearTracking(this);
    }

    @Override
    public void clearEvent(@NonNull TrackEventType eventType) {
        sessionTracker.clearEvent(this, eventType);
    }

    @Override
    public void eventFinish(@NonNull TrackEventType eventType,
                            @Nullable AdsType adsType,
                            @Nullable TrackEventData2 data,
                            @Nullable AdTrackingInfo trackingInfo) {
        // The argument order differs from this method's own: trackingInfo and data are swapped
        // here to match SessionTracker.eventFinish.
        sessionTracker.eventFinish(this, eventType, adsType, trackingInfo, data);
    }

    @Override
    public void eventStart(@NonNull TrackEventType eventType,
                           @Nullable TrackEventData trackEventData) {
        sessionTracker.eventStart(this, eventType, trackEventData);
    }
}
