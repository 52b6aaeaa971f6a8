package app.account;

/**
 * Told a V1 login's state changes.
 */
public interface LoginStateListener {
    void onLoginState(int state);
}
