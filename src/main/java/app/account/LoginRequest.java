package app.account;

/**
 * The game's callback of a login call of the V1 API (GameLoginManager); its optional members
 * have their defaults in LoginRequestUtil.
 */
public interface LoginRequest {
    LoginRequest setAutoLogin(boolean autoLogin);

    void setLoginEnabled(boolean enable);

    boolean isLoginInProgress();

    void setLoginStateListener(LoginStateListener stateListener);

    boolean isSuccessFlag();

    LoginRequest setSuccessFlag(boolean success);

    void onLoginRequest();

    void onLoginSuccess();

    void onLoginError(int errorCode);

    void onLoginFailed(String error, String msg);

    void onLoginCancel(int err);

    void onDisconnect();

    void onLogout();
}
