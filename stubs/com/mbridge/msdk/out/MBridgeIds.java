package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's ids of an ad (its unit). */
public class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    @Override
    public String toString() {
        return "MBridgeIds{unitId=" + unitId + "}";
    }
}
