package com.bytedance.sdk.openadsdk.api.model;

/** Stand-in for the Pangle SDK's eCPM info: revenue (USD per thousand, text), network, placements. */
public class PAGAdEcpmInfo {
    private final String revenue;
    private final String adnName;
    private final String placement;
    private final String adUnit;

    public PAGAdEcpmInfo(String revenue, String adnName, String placement, String adUnit) {
        this.revenue = revenue;
        this.adnName = adnName;
        this.placement = placement;
        this.adUnit = adUnit;
    }

    public String getRevenue() {
        return revenue;
    }

    public String getCpm() {
        return revenue;
    }

    public String getAdnName() {
        return adnName;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdUnit() {
        return adUnit;
    }

    /**
     * Fixed values here for bidding type, currency, format and precision, which Pangle fills in
     * for each ad.
     */
    public String getBiddingType() {
        return "bidding";
    }

    public String getCurrency() {
        return "USD";
    }

    public String getAdFormat() {
        return "";
    }

    public String getPrecision() {
        return "exact";
    }

    @Override
    public String toString() {
        return adnName + " " + revenue;
    }
}
