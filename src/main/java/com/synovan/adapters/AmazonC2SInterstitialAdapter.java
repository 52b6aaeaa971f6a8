/*
 * Runs a client-side bid for an Amazon interstitial and then loads and shows the winning ad.
 * preLoadBid takes a publisher id and a slot id from the comma-separated config, starts the SDK
 * and sends a bid request; its callback reports the price and keeps bidInfo. startRequestAd then
 * fetches the interstitial with that bidInfo, and startShowAd shows it, so calls must come in that
 * order. The shared listener sets isLoad and passes load, impression, failure, leave-app and close
 * events to the base adapter.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;
import com.jh.utils.LogUtil;

import bidding.BidRequest;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener2;

public class AmazonC2SInterstitialAdapter extends BaseInterstitialAdapter {

    public final static int ADPLAT_C2S_ID = 872;
    /**
     * Replaced by each startRequestAd and cleared by onFinishClearCache; both writes happen on the
     * UI thread.
     */
    private DTBAdInterstitial adView;
    private boolean isLoad = false;
    /**
     * Filled by the bid callback and read by startRequestAd; if no bid has succeeded yet, fetchAd
     * receives null.
     */
    private String bidInfo;

    public AmazonC2SInterstitialAdapter(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        return isLoad;
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView = null;
                }
            }
        });
    }

    @Override
    protected BidRequest preLoadBid() {
        // Reset first so that isLoaded() reports false for the whole new bid cycle.
        isLoad = false;
        log(" preLoadBid");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        String adIdStr = adPlatConfig.adIdVals;
        // Field 0 is the publisher id and field 1 the slot id, so "a,b" gives pubId "a" and slot
        // "b"; any later fields are ignored.
        String[] adIdsStr = adIdStr.split(",");
        if (adIdsStr.length < 2) {
            return null;
        }
        String pubId = adIdsStr[0];
        String slotIdStr = adIdsStr[1];
        AmazonSdkManager.getInstance().initSDK(ctx, pubId, null);
        // If the manager does not report itself initialized right after initSDK, no bid is made
        // this round.
        if (!AmazonSdkManager.getInstance().isInit()) {
            return null;
        }
        DTBAdRequest adRequest = new DTBAdRequest(ctx, new DTBAdNetworkInfo(DTBAdNetwork.CUSTOM_MEDIATION));
        adRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize(slotIdStr));
        adRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                log(" onFailure");
                // A failed bid is reported as a price of 0 rather than as an error.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                log(" onSuccess");
                String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                // The price comes from the manager's lookup divided by 1000.0, so a lookup value
                // of 2500 gives a bid of 2.5.
                double bidPrice = AmazonSdkManager.getPrice(pricePoint) / 1000.0;
                bidInfo = SDKUtilities.getBidInfo(dtbAdResponse);
                String creativeId = dtbAdResponse.getCrid();
                log(" creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyBidPrice(bidPrice);
            }
        });
        // Returned at once while the price arrives later through notifyBidPrice.
        return new BidRequest();
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener field is passed in, so every callback from this ad reaches the
                // overrides below.
                adView = new DTBAdInterstitial(ctx, listener);
                adView.fetchAd(bidInfo);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.show();
                }
            }
        });
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Amazon C2S Inter " + "-" + msg);
    }

    /**
     * Clicks are reported on onAdLeftApplication, not on onAdClicked, which only logs; onAdError
     * and onVideoCompleted fall back to the interface defaults.
     */
    private DTBAdInterstitialListener listener = new DTBAdInterstitialListener() {
        @Override
        public void onImpressionFired(View view) {
            log(" onImpressionFired ");
            notifyShowAd();
        }

        @Override
        public void onAdFailed(View view) {
            log(" onAdFailed ");
            notifyRequestAdFail(-999, "");
        }

        @Override
        public void onAdError(View view) {
            DTBAdInterstitialListener.super.onAdError(view);
        }

        @Override
        public void onAdLoaded(View view) {
            log(" onAdLoaded ");
            // Set before notifying so that isLoaded() is already true when the base adapter
            // reacts.
            isLoad = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdOpen(View view) {
            log(" onAdOpen ");
        }

        @Override
        public void onAdClicked(View view) {
            log(" onAdClicked ");
        }

        @Override
        public void onVideoCompleted(View view) {
            DTBAdInterstitialListener.super.onVideoCompleted(view);
        }

        @Override
        public void onAdLeftApplication(View view) {
            log(" onAdLeftApplication ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(View view) {
            log(" onAdClosed ");
            notifyCloseAd();
        }
    };
}
