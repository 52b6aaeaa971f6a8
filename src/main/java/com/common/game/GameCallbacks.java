package com.common.game;

import app.callback.CallbackDispatcher;

/**
 * The 1.5 login API's results to the game, callback 12: 1 same user, 2 new user, 3 failed; the
 * login's end is code 0 (done) or -1 (skipped).
 */
public final class GameCallbacks {
    private GameCallbacks() {
    }

    public static void onLoginResult(int code, String userInfo) {
        CallbackDispatcher.getInstance().reportAppServerLogin(code, userInfo);
    }

    public static void onLoginComplete() {
        CallbackDispatcher.getInstance().reportAppServerLogin(0, "");
    }

    public static void onLoginSkipped() {
        CallbackDispatcher.getInstance().reportAppServerLogin(-1, "");
    }
}
