/*
 * Helper that starts an event on a trackable with no preset event data.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;

import io.bidmachine.TrackEventType;

public final class TrackEventUtils {

    public static void startEvent(Trackable trackable, @NonNull TrackEventType eventType) {
        trackable.eventStart(eventType, null);
    }

}
