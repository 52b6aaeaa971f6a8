/*
 * Callback for native loads that hands over the loaded NativeAd2, which is never null.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

import io.bidmachine.nativead.NativeAd2;

public interface UnifiedNativeAdCallback extends UnifiedAdCallback {

    void onNativeAdLoaded(@NonNull NativeAd2 nativeAd);
}
