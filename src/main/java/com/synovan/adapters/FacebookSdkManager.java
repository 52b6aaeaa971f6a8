/*
 * Singleton init manager for Meta Audience Network: SdkInitManagerBase.initSDK posts
 * initPlatforSDK to the main thread, and the SDK's callback then answers all waiting listeners
 * through OnInitSuccess or OnInitFaile. getFaceBookToken does not check isInit.
 */
package com.synovan.adapters;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;

/**
 * Initialises Meta Audience Network once through SdkInitManagerBase and gives its bidder token for
 * server-side bids.
 */
public class FacebookSdkManager extends SdkInitManagerBase {
    private static FacebookSdkManager instance;

    private FacebookSdkManager() {
        TAG = "FacebookSdkManager ";
    }

    public static synchronized FacebookSdkManager getInstance() {
        if (instance == null) {
            instance = new FacebookSdkManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        AudienceNetworkAds.initialize(context, (success, message) -> {
            if (success) {
                OnInitSuccess("");
            } else {
                // Stored before OnInitFaile, so the message stays readable after the state is
                // reset for the next attempt.
                initErrorMsg = message;
                OnInitFaile(message);
            }
        });
    }

    public String getFaceBookToken(Context context) {
        return BidderTokenProvider.getBidderToken(context);
    }
}
