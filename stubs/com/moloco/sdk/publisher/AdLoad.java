package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's load interface. */
public interface AdLoad {
    void load(String bidResponse, Listener listener);

    boolean isLoaded();

    /** Told how a load ended. */
    interface Listener {
        void onAdLoadSuccess(MolocoAd molocoAd);

        void onAdLoadFailed(MolocoAdError molocoAdError);
    }
}
