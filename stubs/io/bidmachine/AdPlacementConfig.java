package io.bidmachine;

/** Stand-in for the BidMachine SDK: what a request asks for (format and placement id). */
public class AdPlacementConfig {
    private final String format;
    private final String placementId;

    private AdPlacementConfig(Builder builder) {
        format = builder.format;
        placementId = builder.placementId;
    }

    public static Builder interstitialBuilder() {
        return new Builder("interstitial");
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

        Builder(String format) {
            this.format = format;
        }

        public Builder withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public AdPlacementConfig build() {
            return new AdPlacementConfig(this);
        }
    }
}
