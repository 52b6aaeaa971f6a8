/*
 * Immutable holder of one parsed config: a Google ad unit id, an ad format and an optional zones
 * array kept as JSON text.
 */
package app.ads.config;

import java.util.Objects;

public class ConfigData {
    private final String googleAdUnitId;
    private final String adFormat;
    /** The ad zones (a JSON array), when the config holds them. */
    private final String zones;

    public ConfigData(String googleAdUnitId, String adFormat) {
        // Leaves zones null, which is the same value the parser uses when a response has no zones
        // array.
        this(googleAdUnitId, adFormat, null);
    }

    public ConfigData(String googleAdUnitId, String adFormat, String zones) {
        this.googleAdUnitId = googleAdUnitId;
        this.adFormat = adFormat;
        this.zones = zones;
    }

    public String getZones() {
        return zones;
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
        // Zones is left out of equality, hashing and the string form, so two configs that differ
        // only in zones compare equal and hash alike.
        return Objects.equals(googleAdUnitId, other.googleAdUnitId) && Objects.equals(adFormat, other.adFormat);
    }

    @Override
    public int hashCode() {
        return Objects.hash(googleAdUnitId, adFormat);
    }
}
