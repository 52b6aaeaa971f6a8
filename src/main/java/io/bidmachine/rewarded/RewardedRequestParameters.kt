/*
 * Builds request parameters for rewarded full-screen ads, taking tracking info from the protobuf
 * placement.
 */
package io.bidmachine.rewarded

import com.explorestack.protobuf.adcom.Placement

import io.bidmachine.AdPlacementConfig
import io.bidmachine.FullScreenAdRequestParameters
import io.bidmachine.utils.AdTrackingInfo
import io.bidmachine.utils.TrackingUtils

public class RewardedRequestParameters(adPlacementConfig: AdPlacementConfig) : FullScreenAdRequestParameters(adPlacementConfig) {

    @Throws(Throwable::class)
    override fun checkPlacement(placement: Placement): AdTrackingInfo? {
        // Any throwable raised while deriving the info goes to the caller.
        return TrackingUtils.fromPlacement(placement)
    }
}
