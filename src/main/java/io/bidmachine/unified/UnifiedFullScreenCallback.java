/*
 * Callback for full-screen ads that reports load, finish and close.
 */
package io.bidmachine.unified;

public interface UnifiedFullScreenCallback extends UnifiedAdCallback {

    void onAdLoaded();

    void onAdFinished();

    void onAdClosed();
}
