package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;

/**
 * Stand-in for the Pangle SDK's direct entry (no ad service is reached): init and the bidding
 * token, answered on the main looper; the token is made from the ADX id and app id.
 */
public final class PAGSdk {
    /** Told how the init ended. */
    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile String appId;

    private PAGSdk() {
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        main.post(() -> {
            if (config.appId == null || config.appId.isEmpty()) {
                callback.fail(4000, "no app id");
                return;
            }
            appId = config.appId;
            callback.success();
        });
    }

    public static void getBiddingToken(Context context, PAGBiddingRequest request, PAGBidCallback callback) {
        main.post(() -> {
            if (appId == null) {
                callback.onBiddingTokenFailed(new PAGBidError("sdk not initialized"));
            } else {
                callback.onBiddingTokenCollected("pangle-token-" + request.adxId + "-" + appId);
            }
        });
    }
}
