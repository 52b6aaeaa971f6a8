/*
 * Trackable whose start, finish and clear calls all do nothing, so it can be passed wherever a
 * Trackable is required without recording or dispatching events. It inherits a random tracking
 * key, plus null configuration and URLs, from BaseTrackable.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.AdsType;
import io.bidmachine.TrackEventType;
import io.bidmachine.utils.AdTrackingInfo;

public class EmptyTrackable extends BaseTrackable {

    @Override
    public void clearEvent(@NonNull TrackEventType eventType) {
        // Do nothing
    }

    @Override
    public void eventFinish(@NonNull TrackEventType eventType,
                            @Nullable AdsType adsType,
                            @Nullable TrackEventData2 data,
                            @Nullable AdTrackingInfo trackingInfo) {
        // Do nothing
    }

    @Override
    public void eventStart(@NonNull TrackEventType eventType,
                           @Nullable TrackEventData trackEventData) {
        // Do nothing
    }
}
