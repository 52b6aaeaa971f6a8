package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's native frame; no member is called. */
public class Frame {
}
