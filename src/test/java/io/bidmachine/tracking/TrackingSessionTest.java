/*
 * Checks TrackingSession against a DefaultSessionTracker whose listener stores each call's
 * arguments. The first test times a started Show event and checks every argument of the report
 * that its finish produces. The second checks what happens when an event type is started twice,
 * and when an event is cleared before it finishes.
 */
package io.bidmachine.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Struct;

import io.bidmachine.AdsType;
import io.bidmachine.TrackEventType;
import io.bidmachine.utils.AdTrackingInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The BidMachine fragment's timed event tracking: a session's start and finish reach the listener timed. */
public class TrackingSessionTest {

    /**
     * Each entry holds the listener's six arguments in order: trackable, event type, timing, ads
     * type, info and data. The tests read them by index.
     */
    private final List<Object[]> events = new ArrayList<>();
    private final DefaultSessionTracker tracker = new DefaultSessionTracker(
            (trackable, type, timing, adsType, info, data) -> events.add(new Object[]{trackable, type, timing, adsType, info, data}));

    @Test
    public void finishedEventReachesListenerTimedWithItsData() throws Exception {
        TrackingSession session = new TrackingSession(tracker);
        TrackEventData timing = new TrackEventData();
        session.eventStart(TrackEventType.Show, timing);
        // The pause lets the test check that finish stamps the TrackEventData given to eventStart,
        // with an end time at least 5 ms after its start time.
        Thread.sleep(5);
        AdTrackingInfo info = new AdTrackingInfo();
        session.eventFinish(TrackEventType.Show, AdsType.Rewarded,
                new TrackEventData2().putString("network", "bm").putParam("price", 1.5), info);

        assertEquals(1, events.size());
        Object[] event = events.get(0);
        assertSame(session, event[0]);
        assertSame(TrackEventType.Show, event[1]);
        assertSame(timing, event[2]);
        assertTrue(timing.getEndTime() - timing.getStartTime() >= 5);
        assertSame(AdsType.Rewarded, event[3]);
        assertSame(info, event[4]);
        // build turns the data into a protobuf Struct, which keeps 1.5 as a number value and "bm"
        // as a string value.
        Struct fields = ((TrackEventData2) event[5]).build();
        assertEquals("bm", fields.getFieldsOrThrow("network").getStringValue());
        assertEquals(1.5, fields.getFieldsOrThrow("price").getNumberValue(), 0);
        // Once its only open event has finished, the session no longer appears in the tracker's
        // sessions.
        assertTrue(tracker.sessions.isEmpty());
    }

    @Test
    public void unstartedClearedAndRepeatedEventsKeepTheirRules() {
        TrackingSession session = new TrackingSession(tracker);
        TrackingSession other = new TrackingSession(tracker);
        TrackEventData first = new TrackEventData();
        session.eventStart(TrackEventType.Load, first);
        // A second start of the same type keeps the first data: the Load finish below reports
        // first.
        session.eventStart(TrackEventType.Load, new TrackEventData());
        other.eventStart(TrackEventType.Load);
        session.eventStart(TrackEventType.Show, null);
        // After clearEvent, the Show finish still reaches the listener, but with null timing
        // (entry 0).
        session.clearEvent(TrackEventType.Show);

        session.eventFinish(TrackEventType.Show, null, null, null);
        session.eventFinish(TrackEventType.Load, null, null, null);
        assertNull(events.get(0)[2]);
        assertSame(first, events.get(1)[2]);
        // One session is still tracked: other, whose Load is still open.
        assertEquals(1, tracker.sessions.size());

        // clear drops other's open events, so its Load finish, the third report, also carries null
        // timing.
        other.clear();
        other.eventFinish(TrackEventType.Load, null, null, null);
        assertNull(events.get(2)[2]);
    }
}
