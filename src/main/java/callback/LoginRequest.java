package callback;

import app.callback2.BooleanCallback;

/**
 * One login request inside the SDK, from the game's call to its end: the processors, the login
 * adapters and the views report to it, and it tells the game's callback (LoginRequestImpl).
 */
public interface LoginRequest {
    /** Whether the request may show views (a UI login); false for the game's no-UI calls. */
    boolean needUI();

    /** The login ended: 1 logged in, 0 cancelled, -1 the login page was closed. */
    void onLoginResult(int result);

    /** The login failed with the server's (or the SDK's) code and message. */
    void onFail(String code, String msg);

    /** The token is no longer valid; the user is logged out. */
    void onOffline();

    void onLogoutResult(boolean success);

    void onLogoutSuccess();

    void onCancelAccountResult(int result);

    /** The user closed the user center without a change. */
    void cancel();

    /** The user is logged in already; a login from here binds or switches the account. */
    void setCompleted(boolean completed);

    /** A loading view waits for the end of the next step. */
    void setLoading(boolean loading);

    /** Told the end (true: done) of the next step a view waits for. */
    void setLoadingListener(BooleanCallback listener);
}
