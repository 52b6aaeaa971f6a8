package model;

import java.util.ArrayList;

/** The clickable part of a creative: where a click goes and the trackers of its events. */
public class Companion {
    private final Link clickThrough;
    private final ArrayList<TrackingEvent> trackingEvents;

    public Companion(Link clickThrough, ArrayList<TrackingEvent> trackingEvents) {
        this.clickThrough = clickThrough;
        this.trackingEvents = trackingEvents;
    }

    public Link getClickThrough() {
        return clickThrough;
    }

    public ArrayList<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }
}
