/*
 * Extends the full-screen request parameters built from a placement config and overrides only the
 * placement check, which returns whatever TrackingInfoFactory.create builds from the given
 * placement, possibly null.
 */
package io.bidmachine.interstitial

import com.explorestack.protobuf.adcom.Placement

import io.bidmachine.AdPlacementConfig
import io.bidmachine.FullScreenAdRequestParameters
import io.bidmachine.utils.AdTrackingInfo
import io.bidmachine.utils.TrackingInfoFactory

internal class InterstitialRequestParameters(adPlacementConfig: AdPlacementConfig) :
        FullScreenAdRequestParameters(adPlacementConfig) {

    override fun checkPlacement(placement: Placement): AdTrackingInfo? {
        return TrackingInfoFactory.create(placement)
    }

}
