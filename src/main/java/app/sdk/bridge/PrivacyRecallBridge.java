/*
 * Asks the privacy-recall provider, looked up on each call, whether the recall screen should show,
 * and opens it. Without a provider nothing opens and the answer is false.
 */
package app.sdk.bridge;

import com.common.route.privacy.PrivacyRecallProvider;

import servicelocator.ServiceLocator;

public class PrivacyRecallBridge {
    public static boolean shouldShowPrivacyRecall() {
        PrivacyRecallProvider instance = ServiceLocator.getInstance().getService(PrivacyRecallProvider.class);
        if (instance != null) {
            return instance.showPrivacyRecall();
        }
        return false;
    }

    public static void openPrivacyRecall() {
        PrivacyRecallProvider instance = ServiceLocator.getInstance().getService(PrivacyRecallProvider.class);
        if (instance != null) {
            instance.openPrivacyRecallAct();
        }
    }


}
