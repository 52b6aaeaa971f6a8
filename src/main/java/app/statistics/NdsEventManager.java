package app.statistics;

import com.google.gson.JsonElement;

/**
 * Holds the event filter ("nds_event_filter") that the online config sends.
 */
public class NdsEventManager {
    private static final NdsEventManager instance = new NdsEventManager();
    private JsonElement eventFilter;

    public static NdsEventManager getInstance() {
        return instance;
    }

    public synchronized void updateEventFilter(JsonElement filter) {
        if (filter != null && !filter.isJsonNull()) {
            eventFilter = filter;
        }
    }
}
