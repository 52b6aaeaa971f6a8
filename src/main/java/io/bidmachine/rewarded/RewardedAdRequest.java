/*
 * Rewarded ad request and its builder; it differs from a generic full-screen request only by
 * marking the placement as rewarded. The builder makes RewardedRequestParameters from its current
 * adPlacementConfig and passes them to the private constructor, so requests can only be made
 * through the builder.
 */
package io.bidmachine.rewarded;

import androidx.annotation.NonNull;

import com.explorestack.protobuf.adcom.Placement;

import io.bidmachine.AdContentType;
import io.bidmachine.AdFormat;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.FullScreenAdRequest;
import io.bidmachine.FullScreenAdRequestParameters;

public final class RewardedAdRequest extends FullScreenAdRequest<RewardedAdRequest> {

    private RewardedAdRequest(@NonNull FullScreenAdRequestParameters adRequestParameters) {
        super(adRequestParameters);
    }

    @Override
    protected void onBuildPlacement(@NonNull Placement.Builder placementBuilder) {
        // The parent fills the placement fields first, and setReward(true) is added on top so the
        // placement is flagged as rewarded.
        super.onBuildPlacement(placementBuilder);
        placementBuilder.setReward(true);
    }

    public static final class RewardedAdRequestBuilder
            extends FullScreenRequestBuilder<RewardedAdRequestBuilder, RewardedAdRequest> {

        @Override
        protected @NonNull FullScreenAdRequestParameters createAdRequestParameters() {
            return new RewardedRequestParameters(adPlacementConfig);
        }

        @Override
        protected @NonNull RewardedAdRequest build(@NonNull FullScreenAdRequestParameters adRequestParameters) {
            return new RewardedAdRequest(adRequestParameters);
        }

        @Override
        @Deprecated(since = "3.5.0")
        public @NonNull RewardedAdRequestBuilder setAdContentType(@NonNull AdContentType adContentType) {
            // Replaces adPlacementConfig with one rebuilt from it under a rewarded format for the
            // given content type. It returns the builder so calls can still be chained.
            adPlacementConfig = adPlacementConfig.newBuilder(AdFormat.createRewarded(adContentType)).build();
            return this;
        }

        @Deprecated(since = "3.5.0")
        public RewardedAdRequestBuilder() {
            this(AdPlacementConfig.rewardedBuilder().build());
        }

        public RewardedAdRequestBuilder(@NonNull AdPlacementConfig adPlacementConfig) {
            super(adPlacementConfig);
        }
    }
}
