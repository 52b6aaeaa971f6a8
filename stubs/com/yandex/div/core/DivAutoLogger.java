package com.yandex.div.core;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Yandex DivKit auto logger that DivLogHelper hands popup menu clicks to; writes
 * them to the Android log.
 */
public class DivAutoLogger {

    public void logPopupMenuItemClick(View view, int index, String payload) {
        Log.i("DivAutoLogger", "popup menu item " + index + " clicked: " + payload);
    }
}
