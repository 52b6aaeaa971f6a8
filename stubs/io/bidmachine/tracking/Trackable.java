package io.bidmachine.tracking;

import io.bidmachine.AdsType;
import io.bidmachine.TrackEventType;
import io.bidmachine.protobuf.AdExtension;
import io.bidmachine.utils.AdTrackingInfo;

import java.util.List;

/**
 * Stand-in for the BidMachine SDK's trackable, the interface that the tracking fragment's
 * BaseTrackable, TrackingSession and EmptyTrackable implement and its SessionTracker keys by.
 */
public interface Trackable {

    void eventStart(TrackEventType eventType);

    void eventStart(TrackEventType eventType, TrackEventData trackEventData);

    void eventFinish(TrackEventType eventType, AdsType adsType, TrackEventData2 data, AdTrackingInfo trackingInfo);

    void clearEvent(TrackEventType eventType);

    AdExtension.EventConfiguration getEventConfiguration();

    Object getTrackingKey();

    List<String> getTrackingUrls(TrackEventType eventType);
}
