package io.bidmachine.rendering.internal;

import android.util.Log;

/**
 * Stand-in for the BidMachine rendering SDK's error sink that tasks report failures to; writes them
 * to the Android log.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void handleError(Object source, Throwable error) {
        Log.w("BidMachineRendering", String.valueOf(source), error);
    }
}
