package io.bidmachine.rewarded;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

/** Stand-in for the BidMachine SDK: a rewarded placement's auction request, built by its builder. */
public class RewardedRequest extends AdRequest<RewardedRequest> {

    private RewardedRequest(AdPlacementConfig config) {
        super(config, null);
    }

    public static class Builder {
        private final AdPlacementConfig config;

        public Builder(AdPlacementConfig config) {
            this.config = config;
        }

        public RewardedRequest build() {
            return new RewardedRequest(config);
        }
    }
}
