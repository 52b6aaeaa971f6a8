package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model;

/**
 * Stand-in for the Moloco SDK's VAST model type that VastAd / RenderableCreative hold; no member
 * is called.
 */
public class Impression {
}
