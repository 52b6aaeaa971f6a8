/*
 * Static fallbacks for the optional LoginRequest members: each ignores its arguments, so such a
 * request never reports a login in progress, keeps no state listener and returns itself from
 * setAutoLogin.
 */
package app.account;

/**
 * Defaults of LoginRequest's optional members: they keep no state and do nothing.
 */
public final class LoginRequestUtil {
    private LoginRequestUtil() {
    }

    public static LoginRequest setAutoLogin(LoginRequest request, boolean autoLogin) {
        return request;
    }

    public static void setLoginEnabled(LoginRequest request, boolean enable) {
    }

    public static boolean isLoginInProgress(LoginRequest request) {
        return false;
    }

    public static void onLogout(LoginRequest request) {
    }

    public static void setLoginStateListener(LoginRequest request, LoginStateListener listener) {
    }

    public static void onLoginError(LoginRequest request, int errorCode) {
    }

    public static void onLoginRequest(LoginRequest request) {
    }
}
