package com.common.game;

import app.callback.CallbackDispatcher;

/**
 * The 1.5 login API's results to the game, callback 12: 1 same user, 2 new user, 3 failed (also
 * when the user left the login without logging in); back in the game after the login: callback 8.
 */
public final class GameCallbacks {
    private GameCallbacks() {
    }

    public static void onLoginResult(int code, String userInfo) {
        CallbackDispatcher.getInstance().reportAppServerLogin(code, userInfo);
    }

    public static void onLoginComplete() {
        CallbackDispatcher.getInstance().reportUserCenterClosed();
    }

    public static void onLoginSkipped() {
        CallbackDispatcher.getInstance().reportAppServerLogin(3, null);
    }
}
