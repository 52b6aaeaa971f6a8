package com.jh.view;

/**
 * Where a native ad is shown: the game's container. The native adapters render into it from the
 * show parameters.
 */
public class NativeAdContainer {

    /** What the game gives to show one native ad. */
    public static class AdShowParams {
    }
}
