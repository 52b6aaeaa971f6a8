package com.moloco.sdk.internal.publisher;

/**
 * Stand-in for the Moloco SDK's ad types, the values AdCreatorConfiguration gives timeouts to.
 */
public enum AdType {
    BANNER, BANNER_TABLET, MREC, INTERSTITIAL, REWARDED, NATIVE_BANNER, NATIVE_AD_MEDIATION
}
