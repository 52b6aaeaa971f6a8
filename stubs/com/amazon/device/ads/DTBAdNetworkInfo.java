package com.amazon.device.ads;

/** Stand-in for the network a bid request is meant for. */
public class DTBAdNetworkInfo {
    private final Object network;

    public DTBAdNetworkInfo(Object network) {
        this.network = network;
    }

    public Object getNetwork() {
        return network;
    }
}
