package io.bidmachine.rendering.model;

/**
 * Stand-in for the BidMachine rendering SDK's broken-creative report that BrokenCreativeListener
 * receives; no member is called.
 */
public class CreativeReport {
}
