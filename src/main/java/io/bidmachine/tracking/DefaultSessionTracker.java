/*
 * Keeps event timing sessions for each trackable and forwards events to a TrackingListener.
 * Sessions are keyed by each trackable's tracking key and hold an EnumMap from event type to the
 * TrackEventData recorded at start. eventStart opens an entry. eventFinish stamps the entry's end
 * time, removes it and then dispatches. clearEvent and clearTracking drop entries without
 * dispatching anything.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import io.bidmachine.AdsType;
import io.bidmachine.TrackEventType;
import io.bidmachine.utils.AdTrackingInfo;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultSessionTracker implements SessionTracker {

    @NonNull
    private final TrackingListener dispatcher;

    @NonNull
    @VisibleForTesting
    final Map<Object, Map<TrackEventType, TrackEventData>> sessions;

    public DefaultSessionTracker(@NonNull TrackingListener dispatcher) {
        this.dispatcher = dispatcher;
        this.sessions = new ConcurrentHashMap<>();
    }

    @Override
    public void onTrackEvent(@NonNull Trackable trackable,
                             @NonNull TrackEventType eventType,
                             @Nullable TrackEventData trackEventData,
                             @Nullable AdsType adsType,
                             @Nullable AdTrackingInfo trackingInfo,
                             @Nullable TrackEventData2 data) {
        dispatcher.onTrackEvent(trackable, eventType, trackEventData, adsType, trackingInfo, data);
    }

    @Override
    public synchronized void clearEvent(@NonNull Trackable trackable, @NonNull TrackEventType eventType) {
        Object trackingKey = trackable.getTrackingKey();
        Map<TrackEventType, TrackEventData> sessionMap = sessions.get(trackingKey);
        if (sessionMap != null) {
            sessionMap.remove(eventType);
        }
    }

    @Override
    public synchronized void eventStart(@NonNull Trackable trackable,
                           @NonNull TrackEventType eventType,
                           @Nullable TrackEventData trackEventData) {
        Object trackingKey = trackable.getTrackingKey();
        Map<TrackEventType, TrackEventData> sessionMap = sessions.get(trackingKey);
        if (sessionMap == null) {
            sessionMap = new EnumMap<>(TrackEventType.class);
            sessions.put(trackingKey, sessionMap);
        }
        // A repeated start for the same type keeps the first entry, so the measured duration runs
        // from the earliest start.
        if (!sessionMap.containsKey(eventType)) {
            sessionMap.put(eventType, trackEventData != null ? trackEventData : new TrackEventData());
        }
    }

    @Override
    public void eventFinish(@NonNull Trackable trackable,
                            @NonNull TrackEventType eventType,
                            @Nullable AdsType adsType,
                            @Nullable AdTrackingInfo trackingInfo,
                            @Nullable TrackEventData2 data) {
        Object trackingKey = trackable.getTrackingKey();
        TrackEventData eventData = null;
        synchronized (this) {
            Map<TrackEventType, TrackEventData> sessionMap = sessions.get(trackingKey);
            // If the event was never started or was already cleared, eventData stays null. The
            // event is still dispatched below, only without timing data.
            if (sessionMap != null && sessionMap.containsKey(eventType)) {
                eventData = sessionMap.get(eventType);
                if (eventData != null) {
                    eventData.setEndTime(System.currentTimeMillis());
                }
                sessionMap.remove(eventType);
                // Removing the empty map stops sessions from keeping a stale entry for each
                // finished trackable. clearTracking takes this object's lock again, which Java
                // allows because the lock is reentrant.
                if (sessionMap.isEmpty()) {
                    clearTracking(trackable);
                }
            }
        }
        // Dispatch runs outside the lock, so the listener's work does not hold up other threads
        // using the tracker.
        onTrackEvent(trackable, eventType, eventData, adsType, trackingInfo, data);
    }

    @Override
    public synchronized void clearTracking(@NonNull Trackable trackable) {
        sessions.remove(trackable.getTrackingKey());
    }
}
