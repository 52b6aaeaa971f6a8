package io.bidmachine.util;

/**
 * Stand-in for the BidMachine SDK's system component (an app a click opened) that ComponentResult
 * and PlaybackCallback carry; no member is called.
 */
public class SystemComponent {
}
