/*
 * Contract for a TrackingListener that also keeps event sessions per trackable. eventStart opens
 * timing for an event type and eventFinish closes and reports it. clearEvent drops one event type,
 * and clearTracking drops everything kept for a trackable.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.AdsType;
import io.bidmachine.TrackEventType;
import io.bidmachine.utils.AdTrackingInfo;

public interface SessionTracker extends TrackingListener {

    void clearEvent(@NonNull Trackable trackable, @NonNull TrackEventType eventType);

    void eventStart(@NonNull Trackable trackable,
                    @NonNull TrackEventType eventType,
                    @Nullable TrackEventData trackEventData);

    void eventFinish(@NonNull Trackable trackable,
                     @NonNull TrackEventType eventType,
                     @Nullable AdsType adsType,
                     @Nullable AdTrackingInfo trackingInfo,
                     @Nullable TrackEventData2 data);

    void clearTracking(@NonNull Trackable trackable);
}
