package com.common.game;

import app.callback.CallbackDispatcher;

/**
 * The V1 login API's results to the game: login 11 (a lost connection is code 0, or -1 asking
 * for a new login), upload 13, download 14.
 */
public final class GameBridge {
    private GameBridge() {
    }

    public static void notifyLoginResult(int code, String userInfo) {
        CallbackDispatcher.getInstance().reportLogin(code, userInfo);
    }

    public static void notifyUploadResult(int code, String key) {
        CallbackDispatcher.getInstance().reportUploadUserData(code, key);
    }

    public static void notifyDownloadResult(int code, String key, String value) {
        CallbackDispatcher.getInstance().reportLoginUserData(code, key, value);
    }

    public static void notifyDisconnect() {
        CallbackDispatcher.getInstance().reportLogin(0, "");
    }

    public static void notifyDisconnectRetry() {
        CallbackDispatcher.getInstance().reportLogin(-1, "");
    }
}
