/*
 * Rewarded full-screen ad that builds its ad object from a network adapter's rewarded unified ad.
 * The constructor tags the ad with AdsType.Rewarded. createAdObject asks the adapter for a
 * UnifiedFullScreenAd and wraps it in a FullScreenAdObject together with the context provider,
 * callback, request and request model.
 */
package io.bidmachine.rewarded;

import android.content.Context;

import androidx.annotation.NonNull;

import io.bidmachine.AdProcessCallback;
import io.bidmachine.AdsType;
import io.bidmachine.ContextProvider;
import io.bidmachine.FullScreenAd;
import io.bidmachine.FullScreenAdObject;
import io.bidmachine.NetworkAdapter;
import io.bidmachine.models.AdRequestModel;
import io.bidmachine.unified.UnifiedFullScreenAd;

public final class RewardedAd2 extends FullScreenAd<RewardedAd2, RewardedAdRequest, FullScreenAdObject<RewardedAdRequest>, Object> {

    public RewardedAd2(@NonNull Context context) {
        super(context, AdsType.Rewarded);
    }

    @Override
    protected FullScreenAdObject<RewardedAdRequest> createAdObject(@NonNull ContextProvider contextProvider,
                                                                   @NonNull RewardedAdRequest adRequest,
                                                                   @NonNull NetworkAdapter networkAdapter,
                                                                   @NonNull AdRequestModel adRequestModel,
                                                                   @NonNull AdProcessCallback callback) {
        UnifiedFullScreenAd unifiedAd = networkAdapter.createRewarded();
        // A null from createRewarded means the adapter has no rewarded ad to offer, so null is
        // returned and no ad object is built.
        if (unifiedAd == null) {
            return null;
        }
        return new FullScreenAdObject<>(
                contextProvider,
                callback,
                adRequest,
                adRequestModel,
                unifiedAd);
    }
}
