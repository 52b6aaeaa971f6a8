package io.bidmachine;

/**
 * Stand-in for the BidMachine SDK's ad type, which the tracking and rewarded fragments name; only
 * the value they use.
 */
public enum AdsType {
    Rewarded
}
