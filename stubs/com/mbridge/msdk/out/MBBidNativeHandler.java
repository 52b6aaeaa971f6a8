package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

/** Stand-in for the Mintegral SDK's native ad loaded from a bid's token. */
public class MBBidNativeHandler extends MBNativeHandler {

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public void bidLoad(String token) {
        load(token == null ? "" : token);
    }

    public void bidRelease() {
        release();
    }
}
