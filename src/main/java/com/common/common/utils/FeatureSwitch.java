package com.common.common.utils;

import android.app.Application;
import android.content.Context;

/**
 * The framework's services run only in the app's main process.
 */
public class FeatureSwitch {

    public static boolean isEnabled(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
