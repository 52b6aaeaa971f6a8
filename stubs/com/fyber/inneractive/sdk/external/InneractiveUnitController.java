package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK's unit controller: the spot it serves. */
public abstract class InneractiveUnitController {
    InneractiveAdSpot spot;

    /** Why a shown ad could not be displayed. */
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
