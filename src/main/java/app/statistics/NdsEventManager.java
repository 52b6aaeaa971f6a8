package app.statistics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the event filter ("nds_event_filter") that the online config sends: the names of the
 * events the event pipe does not upload, as a JSON array (or a text holding one, or a comma
 * separated list).
 */
public class NdsEventManager {
    private static final NdsEventManager instance = new NdsEventManager();
    private JsonElement eventFilter;
    private Set<String> filteredEvents = new HashSet<>();

    public static NdsEventManager getInstance() {
        return instance;
    }

    public synchronized void updateEventFilter(JsonElement filter) {
        if (filter != null && !filter.isJsonNull()) {
            eventFilter = filter;
            filteredEvents = names(filter);
        }
    }

    /** Whether the filter names the event. */
    public synchronized boolean isEventFiltered(String eventName) {
        return filteredEvents.contains(eventName);
    }

    private static Set<String> names(JsonElement filter) {
        Set<String> names = new HashSet<>();
        JsonArray array = null;
        if (filter.isJsonArray()) {
            array = filter.getAsJsonArray();
        } else if (filter.isJsonPrimitive()) {
            String text = filter.getAsString().trim();
            if (text.startsWith("[")) {
                try {
                    array = JsonParser.parseString(text).getAsJsonArray();
                } catch (RuntimeException e) {
                    return names;
                }
            } else {
                for (String name : text.split(",")) {
                    if (!name.trim().isEmpty()) {
                        names.add(name.trim());
                    }
                }
            }
        }
        if (array != null) {
            for (JsonElement name : array) {
                names.add(name.getAsString());
            }
        }
        return names;
    }
}
