package io.bidmachine.interstitial;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

/** Stand-in for the BidMachine SDK: an interstitial placement's auction request. */
public class InterstitialRequest extends AdRequest<InterstitialRequest> {

    private InterstitialRequest(AdPlacementConfig config, AdRequestListener<InterstitialRequest> listener) {
        super(config, listener);
    }

    public static class Builder {
        private final AdPlacementConfig config;
        private AdRequestListener<InterstitialRequest> listener;

        public Builder(AdPlacementConfig config) {
            this.config = config;
        }

        public Builder setListener(AdRequestListener<InterstitialRequest> listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialRequest build() {
            return new InterstitialRequest(config, listener);
        }
    }
}
