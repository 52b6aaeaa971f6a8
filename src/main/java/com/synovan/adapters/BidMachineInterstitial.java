/*
 * Runs a client-side BidMachine auction for an interstitial, then loads and shows the ad that won.
 * preLoadBid sends an InterstitialRequest whose listener reports the auction price through
 * notifyBidPrice. receiveBidResult passes the mediation outcome back to that same request.
 * startRequestAd loads an InterstitialAd from the stored request, and startShowAd shows it on the
 * UI thread. Both the request and the auction result are shared fields filled during the bid
 * phase, so preLoadBid has to run before startRequestAd for a load to start at all.
 */
package com.synovan.adapters;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener2;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import bidding.BidRequest;

import com.jh.utils.LogUtil;

import io.bidmachine.AdFullScreenListener;
import io.bidmachine.AdListener;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

import java.util.Map;

public class BidMachineInterstitial extends BaseInterstitialAdapter {

    public static final int ADPLAT_C2S_ID = 870;
    private InterstitialAd interstitialAd;
    private InterstitialRequest interstitialRequest;
    /**
     * Limits show errors to one report per show attempt; onAdShowFailed sets it and startShowAd
     * clears it.
     */
    private boolean isReportShowError = false;
    /**
     * Set only in onRequestSuccess; onAdLoaded reads the creative id from it.
     */
    private AuctionResult auctionResult;

    public BidMachineInterstitial(Context ctx, PlatConfig cfg, AdPlatConfig2 adPlatConfig, AdEventListener2 adEventListener) {
        super(ctx, cfg, adPlatConfig, adEventListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Bidmachine C2S Inter " + "-" + msg);
    }


    @Override
    public boolean isLoaded() {
        // Returns false before startRequestAd has created the ad and after onFinishClearCache has
        // nulled it, even if the SDK could still show.
        return interstitialAd != null && interstitialAd.canShow();
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        // Both fields are destroyed and nulled, so isLoaded returns false and later calls skip the
        // released objects.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if(interstitialRequest != null){
            interstitialRequest.destroy();
            interstitialRequest = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // When ctx is non-null it must be an Activity because of this cast; returning null means
        // no bid this round.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        String[] adIds = adPlatConfig.adIdVals.split(",");
        // String.split drops trailing empty strings, so an adIdVals of "," yields an empty array
        // and no bid is placed.
        if (adIds.length < 1) {
            return null;
        }
        // When the SDK is not initialized yet, this call only starts initialization and places no
        // bid; a later call bids once isInit reports true.
        if (!BidmachineInitManager.getInstance().isInit()) {
            BidmachineInitManager.getInstance().initSDK(ctx, adIds[0],null);
            return null;
        }

        // The placement id is the first configured id with "inter" appended, for example "abc"
        // becomes "abcinter".
        String placement = adIds[0] + "inter";
        AdPlacementConfig config = AdPlacementConfig.interstitialBuilder().withPlacementId(placement).build();

        interstitialRequest = new InterstitialRequest.Builder(config)
                .setListener(new AdRequest.AdRequestListener<InterstitialRequest>() {
                    @Override
                    public void onRequestSuccess(@NonNull InterstitialRequest request, @NonNull AuctionResult result) {
                        log("onRequestSuccess");
                        if (result != null) {
                            auctionResult = result;
                            //渠道的价格
                            double price = auctionResult.getPrice() / 1000d;
                            log(" auction success price " + price);
                            notifyBidPrice(price);
                        }
                        else{
                            notifyBidPrice(0);
                        }
                    }

                    @Override
                    public void onRequestFailed(@NonNull InterstitialRequest request, @NonNull BMError error) {
                        log("onRequestFailed " + error.toString());
                        // A failed auction still reports a price of 0, so the bid phase gets an
                        // answer, and the failed request is destroyed.
                        notifyBidPrice(0);
                        if(request != null){
                            request.destroy();
                        }
                    }

                    @Override
                    public void onRequestExpired(@NonNull InterstitialRequest request) {
                        // Expiry only destroys the request and reports no price.
                        log("onRequestExpired ");
                        if(request != null){
                            request.destroy();
                        }
                    }
                })
                .build();
        if (interstitialRequest != null) {
            interstitialRequest.request(ctx);
        }
        // The returned BidRequest carries no price; the price comes later and asynchronously
        // through notifyBidPrice.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String lossAdnName, Map<String, Object> extra) {
        // The base class handles the result first; the win or loss reaches BidMachine only when a
        // request exists.
        super.receiveBidResult(isWin, price, lossAdnName, extra);
        if (interstitialRequest != null) {
            if (isWin) {
                interstitialRequest.notifyMediationWin();
            } else {
                interstitialRequest.notifyMediationLoss();
            }
        }
    }


    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }


        // A local class that maps every SDK load, show, click and close callback onto the base
        // class notify methods, using the adapter's fields directly.
        class BidMachineInterstitialListener implements AdListener<InterstitialAd>, AdFullScreenListener<InterstitialAd> {

            @Override
            public void onAdImpression(@NonNull InterstitialAd ad) {
                log(" onImpressionFired ");
                notifyShowAd();
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                log(" onAdLoaded ");
                // The creative id comes from the auction result saved at bid time; it stays empty
                // when no auction has succeeded.
                String crid = "";
                if(auctionResult != null){
                    crid = auctionResult.getCreativeId();
                }
                log("creativeId:" + crid);
                setCreativeId(crid);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdLoadFailed(@NonNull InterstitialAd ad, @NonNull BMError info) {
                log(" onAdFailed " + info.toString());
                notifyRequestAdFail(info.getCode(),info.getMessage());
            }

            @Override
            public void onAdClosed(@NonNull InterstitialAd ad, boolean finished) {
                log(" onAdClosed ");
                notifyCloseAd();
            }

            @Override
            public void onAdShowFailed(@NonNull InterstitialAd ad, @NonNull BMError cause) {
                log(" onAdShowFailed " + cause.toString());
                // A show error is reported at most once per show. startShowAd resets
                // the flag.
                if(isReportShowError){
                    return;
                }
                isReportShowError = true;
                notifyShowAdError(cause.getCode(),cause.getMessage());
            }

            @Override
            public void onAdClicked(@NonNull InterstitialAd ad) {
                log(" onAdClicked " );
                notifyClickAd();
            }

            @Override
            public void onAdExpired(@NonNull InterstitialAd ad) {
                log("onAdExpired");
            }
        }

        // A new ad object replaces the field on each call; without a stored request, this returns
        // true but starts no load.
        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setListener(new BidMachineInterstitialListener());

        if (interstitialRequest != null) {
            interstitialAd.load(interstitialRequest);
        }
        return true;
    }


    @Override
    public void startShowAd() {
        log(" startShowAd");
        // The flag is reset before the Activity check, so every call to show can report one fresh
        // error.
        isReportShowError = false;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the runnable because onFinishClearCache may clear the
                // field before the UI thread runs it.
                if(interstitialAd != null){
                    interstitialAd.show();
                }
            }
        });
    }

}
