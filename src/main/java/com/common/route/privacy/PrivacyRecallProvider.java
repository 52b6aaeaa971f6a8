/*
 * Declares whether privacy recall shows, and opening its activity.
 */
package com.common.route.privacy;

public interface PrivacyRecallProvider {
    boolean showPrivacyRecall();
    void openPrivacyRecallAct();
}
