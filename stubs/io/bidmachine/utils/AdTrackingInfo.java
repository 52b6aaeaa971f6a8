package io.bidmachine.utils;

/**
 * Stand-in for the BidMachine SDK's tracking info that the tracking fragment hands on with a
 * finished event; no member is called.
 */
public class AdTrackingInfo {
}
