package com.vungle.ads;

/** Stand-in for the Vungle SDK's ad options; the callers set none. */
public class AdConfig {
}
