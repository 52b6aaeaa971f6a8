/*
 * Declares shortcut setup and its events: reporting a submit or feedback event from an intent, and
 * checking whether to go to feedback.
 */
package com.common.route.shortcut;

import android.content.Intent;

public interface ShortcutProvider {
    void init();
    void uploadShortcutSubmitEvent(Intent intent, String key);
    void judgeIsGotoFeedback(Intent intent, String key);
    void uploadShortcutFeedbackEvent(Intent intent);
}
