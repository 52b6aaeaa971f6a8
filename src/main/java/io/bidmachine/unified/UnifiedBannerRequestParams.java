/*
 * Unified request parameters that expose the banner-specific BannerAdRequestParams, which are
 * never null.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

import io.bidmachine.banner.BannerAdRequestParams;

public interface UnifiedBannerRequestParams extends UnifiedRequestParameters {

    @NonNull
    BannerAdRequestParams getAdRequestParameters();
}
