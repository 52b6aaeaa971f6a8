package com.common.route;

import app.callback.CallbackDispatcher;

/**
 * Tells the game about the SDK's own states; it goes through {@link CallbackDispatcher}.
 */
public class UserGameHelperRoute {
    private static final UserGameHelperRoute instance = new UserGameHelperRoute();

    public static UserGameHelperRoute getInstance() {
        return instance;
    }

    /** code: 0 failed, 1 fetched, 2 taken from the cache. */
    public void onlineParamLoadStateCallBack(int code) {
        CallbackDispatcher.getInstance().reportOnlineParamLoadState(code);
    }
}
