/*
 * Unified request parameters that expose the native-specific NativeAdRequestParams, which are
 * never null.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

import io.bidmachine.nativead.NativeAdRequestParams;

public interface UnifiedNativeRequestParams extends UnifiedRequestParameters {

    @NonNull
    NativeAdRequestParams getAdRequestParameters();
}
