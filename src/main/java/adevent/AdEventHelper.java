package adevent;

import java.util.HashMap;

/**
 * Ad events as statistics sees them. The ad module marks none as a show event to hold back, and
 * names keep their own name.
 */
public class AdEventHelper {

    public static boolean isAdShowEvent(String event, HashMap<String, Object> params) {
        return false;
    }

    public static String getEventName(String event, HashMap<String, Object> params) {
        return event;
    }
}
