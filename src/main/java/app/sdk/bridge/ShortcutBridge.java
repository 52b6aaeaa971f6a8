/*
 * Forwards shortcut setup and intent handling to the shortcut provider, which is looked up again
 * on every call; with no provider each call does nothing. The intent and key are passed through
 * unchanged, and none of these methods reports a result back.
 */
package app.sdk.bridge;

import android.content.Intent;

import com.common.route.shortcut.ShortcutProvider;

import servicelocator.ServiceLocator;

public class ShortcutBridge {

    public static void uploadSubmitEvent(Intent intent, String key) {
        ShortcutProvider provider = ServiceLocator.getInstance().getService(ShortcutProvider.class);
        if (provider != null) {
            provider.uploadShortcutSubmitEvent(intent, key);
        }
    }

    public static void handleFeedbackIntent(Intent intent, String key) {
        ShortcutProvider provider = ServiceLocator.getInstance().getService(ShortcutProvider.class);
        if (provider != null) {
            provider.judgeIsGotoFeedback(intent, key);
        }
    }

    public static void init() {
        ShortcutProvider provider = ServiceLocator.getInstance().getService(ShortcutProvider.class);
        if (provider != null) {
            provider.init();
        }
    }

    /**
     * Takes no key, unlike the other intent methods, so only the intent reaches the provider.
     */
    public static void uploadFeedbackEvent(Intent intent) {
        ShortcutProvider provider = ServiceLocator.getInstance().getService(ShortcutProvider.class);
        if (provider != null) {
            provider.uploadShortcutFeedbackEvent(intent);
        }
    }
}
