/*
 * Declares push messaging setup, checking whether a Bundle is a valid push message, and handling
 * one.
 */
package com.common.route.statistic.firebase;

import android.os.Bundle;

public interface FCMProvider {
    void fcmInit();
    boolean isValidFCMBundle(Bundle bundle);
    void receiveMessageFromBundle(Bundle bundle);
}
