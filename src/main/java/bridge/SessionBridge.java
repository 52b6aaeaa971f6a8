package bridge;

import session.SessionHelper;

/**
 * The current session id for the game.
 */
public class SessionBridge {

    public static String getSessionId() {
        return SessionHelper.getInstance().getSessionId();
    }
}
