package model;

/** A tracker of a creative: the event it is fired on (start, firstQuartile, click, ...) and its URL. */
public class TrackingEvent extends Link {
    private final String event;

    public TrackingEvent(String event, String url) {
        super(url);
        this.event = event == null ? "" : event;
    }

    public String getEvent() {
        return event;
    }
}
