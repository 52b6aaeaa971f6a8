package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for SafeDK's touch hook that the build put into SDK views (Moloco's BaseWebView): logs
 * the SDK and action of each touch.
 */
public final class DetectTouchUtils {

    private DetectTouchUtils() {
    }

    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
        Log.v("SafeDK", sdkPackage + " touch " + event.getActionMasked());
    }
}
