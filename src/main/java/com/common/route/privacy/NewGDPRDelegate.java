/*
 * Hears how a consent screen ended, given as a code, a result and a message.
 */
package com.common.route.privacy;

public interface NewGDPRDelegate {
    void onComplete(int code, int result, String msg);
}
