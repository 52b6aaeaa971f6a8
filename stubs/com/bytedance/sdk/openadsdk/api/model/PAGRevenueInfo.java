package com.bytedance.sdk.openadsdk.api.model;

/** Stand-in for the Pangle SDK's revenue info of a loaded ad: the winning network's eCPM. */
public class PAGRevenueInfo {
    private final PAGAdEcpmInfo winEcpm;

    public PAGRevenueInfo(PAGAdEcpmInfo winEcpm) {
        this.winEcpm = winEcpm;
    }

    public PAGAdEcpmInfo getWinEcpm() {
        return winEcpm;
    }
}
