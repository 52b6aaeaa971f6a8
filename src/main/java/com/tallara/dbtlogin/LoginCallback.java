package com.tallara.dbtlogin;

/**
 * The end of a channel login: "success" with the user JSON, "fail" or "cancel" with a message,
 * "unknown" when the screen was restored without its channel.
 */
public interface LoginCallback {
    void doFinish(String result, String msg);
}
