/*
 * Forwarders from the login flow to CallbackDispatcher; each static method makes exactly one
 * report call and holds no state. Success and failure of the same login share one report and are
 * told apart by the server code, which is empty on success and the server's own code on failure.
 */
package com.common.game;

import app.callback.CallbackDispatcher;

/**
 * The V3 login API's results to the game, as CallbackDispatcher's login callbacks: UI login 1,
 * no-UI (server) login 2, token lost 3/4, account cancelled 5, logout 6/7, back to the game 8,
 * user data upload 9 and download 10.
 */
public final class GameNotifier {
    private GameNotifier() {
    }

    /**
     * Fetched on each call rather than stored, so the dispatcher singleton is read at the moment
     * the event happens.
     */
    private static CallbackDispatcher game() {
        return CallbackDispatcher.getInstance();
    }

    public static void onLoginResult(int type) {
        game().reportServerLoginResult(type, "");
    }

    public static void onLoginFailed(int type, String serverCode) {
        game().reportServerLoginResult(type, serverCode);
    }

    /**
     * The no-UI login passes a state text rather than the int type used by the UI login.
     */
    public static void onServerLoginResult(String state) {
        game().reportServerNoUiLogin(state, "");
    }

    public static void onServerLoginFailed(String state, String serverCode) {
        game().reportServerNoUiLogin(state, serverCode);
    }

    public static void onLoginOffline() {
        game().reportServerStateInvalid();
    }

    public static void onServerLoginOffline() {
        game().reportServerTokenInvalid();
    }

    public static void onAccountCancelled() {
        game().reportServerUserOver();
    }

    public static void onLogout() {
        game().reportServerStateExit();
    }

    public static void onServerLogout() {
        game().reportServerAccountExit();
    }

    public static void onEnterGame() {
        game().reportUserCenterClosed();
    }

    public static void onUploadUserData(int code, String key) {
        game().reportServerUploadData(code, key);
    }

    public static void onDownloadUserData(int code, String key, String value) {
        game().reportServerLoginData(code, key, value);
    }
}
