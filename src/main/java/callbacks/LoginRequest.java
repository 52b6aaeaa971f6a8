package callbacks;

import app.callback2.BooleanCallback;

/**
 * The game's callback of a login call of the V3 API (GameSdkApi): results go to the game in
 * direct (UI) or server (no-UI) mode.
 */
public interface LoginRequest {
    LoginRequest setDirectMode(boolean directMode);

    boolean isDirectMode();

    LoginRequest setAccountBound(boolean accountBound);

    boolean isAccountBound();

    void addListener(BooleanCallback listener);

    void flushPendingListeners(boolean success);

    void onLoginSuccess();

    void onLoginFailed(String errorCode, String errorMsg);

    void onLoginFailedOffline();

    void onLoginCancelled(int cancelType);

    void onLogout();

    void onAccountCancel(int cancelType);

    void onEnterGame();
}
