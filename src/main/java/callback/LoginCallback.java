package callback;

/**
 * Listener of a login view: the view was closed by the user, or it could not be shown (no UI).
 */
public interface LoginCallback {
    void onDisMiss();

    void onNoUiMiss();
}
