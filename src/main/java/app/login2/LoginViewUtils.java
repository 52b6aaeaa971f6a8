package app.login2;

import app.account.LoginCallback;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * Static helpers that take a LoginView. isLoginViewVisible returns false for any argument.
 */
public final class LoginViewUtils {

    public static void setLoginListener(LoginView loginView, LoginCallback callback) {
    }

    public static void bindLoginAdapter(LoginView loginView, AbstractLoginAdapter adapter) {

    }

    public static void hideLoginView(LoginView loginView) {
    }

    public static boolean isLoginViewVisible(LoginView loginView) {
        return false;
    }
}
