/*
 * Each method takes the request as its first argument, so a LoginRequest implementation can
 * delegate its optional members here.
 */
package auth;

/**
 * Defaults of LoginRequest's optional members: they keep no state and do nothing.
 */
public final class LoginRequestDefaults {
    private LoginRequestDefaults() {
    }

    /**
     * Returns the same request so a fluent chain keeps going; the flag is dropped.
     */
    public static LoginRequest setCancelable(LoginRequest request, boolean cancelable) {
        return request;
    }

    public static void setForced(LoginRequest request, boolean force) {
    }

    /**
     * Always false, since no cancelable flag is stored.
     */
    public static boolean isCancelable(LoginRequest request) {
        return false;
    }

    public static void onStart(LoginRequest request) {
    }

    public static void setMode(LoginRequest request, LoginMode mode) {
    }

    public static void onStatus(LoginRequest request, int status) {
    }

    public static void onFinish(LoginRequest request) {
    }
}
