package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK's splash load listener. */
public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds ids, int reqType);

    void onLoadFailed(MBridgeIds ids, String msg, int reqType);

    void isSupportZoomOut(MBridgeIds ids, boolean isSupport);
}
