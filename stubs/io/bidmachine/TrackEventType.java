package io.bidmachine;

/**
 * Stand-in for the BidMachine SDK's tracked event kinds, the keys of the tracking fragment's
 * per-session EnumMap; the fragments name no value, so two plain ones.
 */
public enum TrackEventType {
    Load,
    Show
}
