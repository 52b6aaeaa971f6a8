package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

/** Stand-in for the Mintegral SDK's entry: the one SDK object. */
public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
