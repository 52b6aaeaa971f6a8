/*
 * Unified ad type bound to native-ad callbacks and native request parameters.
 */
package io.bidmachine.unified;

public abstract class UnifiedNativeAd
        extends UnifiedAdBase<UnifiedNativeAdCallback, UnifiedNativeRequestParams> {

}
