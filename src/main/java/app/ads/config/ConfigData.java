package app.ads.config;

import java.util.Objects;

public class ConfigData {
    private final String googleAdUnitId;
    private final String adFormat;

    public ConfigData(String googleAdUnitId, String adFormat) {
        this.googleAdUnitId = googleAdUnitId;
        this.adFormat = adFormat;
    }

    public String getGoogleAdUnitId() {
        return googleAdUnitId;
    }

    @Override
    public String toString() {
        return "ConfigData(google_ad_unit_id=" + googleAdUnitId + ", ad_format=" + adFormat + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ConfigData)) return false;
        ConfigData other = (ConfigData) obj;
        return Objects.equals(googleAdUnitId, other.googleAdUnitId) && Objects.equals(adFormat, other.adFormat);
    }

    @Override
    public int hashCode() {
        return Objects.hash(googleAdUnitId, adFormat);
    }
}
