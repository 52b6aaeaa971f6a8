package io.bidmachine.rewarded;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

/** Stand-in for the BidMachine SDK: a rewarded placement's auction request, built by its builder. */
public class u_2 extends AdRequest<u_2> {

    private u_2(AdPlacementConfig config) {
        super(config, null);
    }

    public static class jggx_2 {
        private final AdPlacementConfig config;

        public jggx_2(AdPlacementConfig config) {
            this.config = config;
        }

        public u_2 build() {
            return new u_2(config);
        }
    }
}
