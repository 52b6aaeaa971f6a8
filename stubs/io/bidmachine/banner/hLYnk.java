package io.bidmachine.banner;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

/** Stand-in for the BidMachine SDK: a banner placement's auction request, built by its builder. */
public class hLYnk extends AdRequest<hLYnk> {

    private hLYnk(AdPlacementConfig config) {
        super(config, null);
    }

    public static class jggx_2 {
        private final AdPlacementConfig config;

        public jggx_2(AdPlacementConfig config) {
            this.config = config;
        }

        public hLYnk build() {
            return new hLYnk(config);
        }
    }
}
