package io.bidmachine.protobuf;

/**
 * Stand-in for the BidMachine SDK's generated ad extension message; the tracking fragment only
 * names its event configuration type.
 */
public final class AdExtension {

    private AdExtension() {
    }

    public static final class EventConfiguration {
    }
}
