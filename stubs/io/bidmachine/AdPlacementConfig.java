package io.bidmachine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the BidMachine SDK: what a request asks for (format, placement id, custom
 * parameters).
 */
public class AdPlacementConfig {
    private final String format;
    private final String placementId;
    private final Map<String, String> customParams;

    private AdPlacementConfig(Builder builder) {
        format = builder.format;
        placementId = builder.placementId;
        customParams = builder.customParams;
    }

    public static Builder interstitialBuilder() {
        return new Builder("interstitial");
    }

    public static Builder rewardedBuilder() {
        return new Builder("rewarded");
    }

    public static Builder bannerBuilder(BannerAdSize size) {
        return new Builder("banner " + size.getWidth() + "x" + size.getHeight());
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public String getFormat() {
        return format;
    }

    public String getPlacementId() {
        return placementId;
    }

    public static class Builder {
        private final String format;
        private String placementId;
        private final Map<String, String> customParams = new HashMap<>();

        Builder(String format) {
            this.format = format;
        }

        public Builder withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder withCustomParams(Map<String, String> params) {
            customParams.putAll(params);
            return this;
        }

        public AdPlacementConfig build() {
            return new AdPlacementConfig(this);
        }
    }
}
