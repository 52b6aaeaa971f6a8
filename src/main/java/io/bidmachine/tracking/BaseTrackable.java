/*
 * Base for trackable objects that gives each instance a tracking key, which is a random UUID
 * unless one is passed in. eventStart(type) goes through TrackEventUtils, which calls the
 * two-argument eventStart with null data. Event configuration and tracking URLs return null by
 * default.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.TrackEventType;
import io.bidmachine.protobuf.AdExtension;

import java.util.List;
import java.util.UUID;

public abstract class BaseTrackable implements Trackable {

    @NonNull
    private final Object trackingKey;

    public BaseTrackable() {
        this(UUID.randomUUID());
    }

    public BaseTrackable(@NonNull Object trackingKey) {
        this.trackingKey = trackingKey;
    }

    @Override
    public void eventStart(TrackEventType eventType) {
        TrackEventUtils.startEvent(this, eventType);
    }

    @Nullable
    @Override
    public AdExtension.EventConfiguration getEventConfiguration() {
        return null;
    }

    @NonNull
    @Override
    public Object getTrackingKey() {
        return trackingKey;
    }

    @Nullable
    @Override
    public List<String> getTrackingUrls(@NonNull TrackEventType eventType) {
        return null;
    }
}
