/*
 * Hears how a sign-in ended: user info text on success, or a code and message on failure.
 */
package com.common.route.other;

public interface GameServiceSignInCallback {
    void onSignInSuccess(String userInfo);
    void onSignInFailed(int code, String msg);
}
