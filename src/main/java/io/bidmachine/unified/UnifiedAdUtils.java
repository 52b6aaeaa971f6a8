/*
 * Helper that fires a callback's onAdEvent with a null argument.
 */
package io.bidmachine.unified;

public final class UnifiedAdUtils {

    public static void invokeCallback(UnifiedAdCallback callback) {
        callback.onAdEvent(null);
    }

}
