package io.bidmachine;

/**
 * Stand-in for the BidMachine SDK's request parameter type that UnifiedRequestParameters names; no
 * member is called.
 */
public interface AdRequestParameters {
}
