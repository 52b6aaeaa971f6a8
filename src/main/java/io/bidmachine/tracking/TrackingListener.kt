/*
 * Listener that receives each tracked event with its source, event type, and optional event info,
 * ad type, tracking info and extra payload.
 */
package io.bidmachine.tracking

import io.bidmachine.AdsType
import io.bidmachine.TrackEventType
import io.bidmachine.utils.AdTrackingInfo

public interface TrackingListener {
    public fun onTrackEvent(
        trackingObject: Trackable,
        trackEventType: TrackEventType,
        trackEventInfo: TrackEventData?,
        adsType: AdsType?,
        trackingInfo: AdTrackingInfo?,
        eventData: TrackEventData2?
    )

}
