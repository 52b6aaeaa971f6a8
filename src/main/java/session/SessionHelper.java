package session;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's session: a new id each time the app comes to the foreground; listeners are told.
 */
public class SessionHelper {
    private static final SessionHelper instance = new SessionHelper();
    private final List<SessionCallback> listeners = new CopyOnWriteArrayList<>();
    private String sessionId = UUID.randomUUID().toString();

    public static SessionHelper getInstance() {
        return instance;
    }

    public void addListener(SessionCallback callback) {
        listeners.add(callback);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void startSession() {
        sessionId = UUID.randomUUID().toString();
        for (SessionCallback callback : listeners) {
            callback.onResult(System.currentTimeMillis(), 1);
        }
    }
}
