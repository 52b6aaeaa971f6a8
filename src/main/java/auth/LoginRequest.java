package auth;

/**
 * The game's callback of a login call of the 1.5 API (GameLoginController); its optional members
 * have their defaults in LoginRequestDefaults.
 */
public interface LoginRequest {
    LoginRequest setEnabled(boolean enabled);

    boolean isEnabled();

    LoginRequest setCancelable(boolean cancelable);

    boolean isCancelable();

    void setForced(boolean force);

    void setMode(LoginMode mode);

    void onStart();

    void onStatus(int status);

    void onLoginSuccess();

    void onLoginError(int error);

    void onLoginFailed(String code, String msg);

    void onComplete();

    void onFinish();
}
