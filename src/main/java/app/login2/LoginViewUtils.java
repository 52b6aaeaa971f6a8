package app.login2;

import callback.LoginCallback;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * Static helpers that take a LoginView: they hold its listener and adapter. isLoginViewVisible
 * returns false for any argument.
 */
public final class LoginViewUtils {

    private static final java.util.Map<LoginView, LoginCallback> listeners = new java.util.WeakHashMap<>();
    private static final java.util.Map<LoginView, AbstractLoginAdapter> adapters = new java.util.WeakHashMap<>();

    public static void setLoginListener(LoginView loginView, LoginCallback callback) {
        listeners.put(loginView, callback);
    }

    /** The listener set on the view, or null. */
    public static LoginCallback getLoginListener(LoginView loginView) {
        return listeners.get(loginView);
    }

    public static void bindLoginAdapter(LoginView loginView, AbstractLoginAdapter adapter) {
        adapters.put(loginView, adapter);
    }

    /** The adapter bound to the view, or null. */
    public static AbstractLoginAdapter getLoginAdapter(LoginView loginView) {
        return adapters.get(loginView);
    }

    public static void hideLoginView(LoginView loginView) {
    }

    public static boolean isLoginViewVisible(LoginView loginView) {
        return false;
    }
}
