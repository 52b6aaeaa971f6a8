package io.bidmachine.banner;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

/** Stand-in for the BidMachine SDK: a banner placement's auction request, built by its builder. */
public class BannerRequest extends AdRequest<BannerRequest> {

    private BannerRequest(AdPlacementConfig config) {
        super(config, null);
    }

    public static class Builder {
        private final AdPlacementConfig config;

        public Builder(AdPlacementConfig config) {
            this.config = config;
        }

        public BannerRequest build() {
            return new BannerRequest(config);
        }
    }
}
