/*
 * Builds a BidMachine banner or interstitial request through its factory, then runs that request's
 * auction with request(context). When the auction is won, the waterfall result handler decides
 * whether to load the won request into a new BannerView or InterstitialAd. Once that ad loads, it
 * is handed to the load callback, and the event callback returned then receives its impression,
 * click, show-failure and close events. Any failure to build, win, hand over or load the ad
 * reaches callback.onFailure as an AdError in the "io.bidmachine" domain. Events arriving before
 * the load succeeds are dropped, and expiries are ignored.
 */
package com.google.ads.mediation.bidmachine.waterfall;

import android.content.Context;

import com.google.ads.mediation.bidmachine.common.AdRequestListener;
import com.google.ads.mediation.bidmachine.waterfall.auction.WaterfallAuctionResultHandler;
import com.google.ads.mediation.bidmachine.waterfall.request.BannerAdRequestBuilderFactory;
import com.google.ads.mediation.bidmachine.waterfall.request.InterstitialAdRequestBuilderFactory;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import io.bidmachine.AdFullScreenListener;
import io.bidmachine.AdListener;
import io.bidmachine.AdRequest;
import io.bidmachine.banner.BannerView;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

/**
 * Stand-in for BidMachine's Google Mobile Ads adapter (AdMob waterfall line items, banner and
 * interstitial): the factory builds the line item's request, its auction runs, the result handler decides whether the won ad
 * goes to AdMob; that ad is then loaded and handed to AdMob's callback, and its show events too.
 */
public class BidMachineWaterfallAdapter extends Adapter {

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        Context context = configuration.getContext();
        new BannerAdRequestBuilderFactory().create(configuration, configuration.getServerParameters(), new AdRequestListener<BannerRequest>() {
            @Override
            public void onSuccess(BannerRequest request) {
                request.addListener(new AdRequest.AdRequestListener<BannerRequest>() {
                    @Override
                    public void onRequestSuccess(BannerRequest won, AuctionResult result) {
                        Banner banner = new Banner(context, callback);
                        new WaterfallAuctionResultHandler().onHandle(banner, result, handled -> handled.view.load(won),
                                error -> callback.onFailure(adError(error)));
                    }

                    @Override
                    public void onRequestFailed(BannerRequest failed, BMError error) {
                        callback.onFailure(adError(error));
                    }

                    @Override
                    public void onRequestExpired(BannerRequest expired) {
                    }
                });
                request.request(context);
            }

            @Override
            public void onFailure(BMError error) {
                callback.onFailure(adError(error));
            }
        });
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        Context context = configuration.getContext();
        new InterstitialAdRequestBuilderFactory().create(configuration, configuration.getServerParameters(), new AdRequestListener<InterstitialRequest>() {
            @Override
            public void onSuccess(InterstitialRequest request) {
                request.addListener(new AdRequest.AdRequestListener<InterstitialRequest>() {
                    @Override
                    public void onRequestSuccess(InterstitialRequest won, AuctionResult result) {
                        Interstitial ad = new Interstitial(context, callback);
                        new WaterfallAuctionResultHandler().onHandle(ad, result, handled -> handled.load(won),
                                error -> callback.onFailure(adError(error)));
                    }

                    @Override
                    public void onRequestFailed(InterstitialRequest failed, BMError error) {
                        callback.onFailure(adError(error));
                    }

                    @Override
                    public void onRequestExpired(InterstitialRequest expired) {
                    }
                });
                request.request(context);
            }

            @Override
            public void onFailure(BMError error) {
                callback.onFailure(adError(error));
            }
        });
    }

    private static AdError adError(BMError error) {
        return new AdError(error.getCode(), error.getMessage(), "io.bidmachine");
    }

    /** The won interstitial as AdMob shows it. */
    private static final class Interstitial implements MediationInterstitialAd, AdListener<InterstitialAd>, AdFullScreenListener<InterstitialAd> {
        private final InterstitialAd ad;
        private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback;
        private MediationInterstitialAdCallback events;

        Interstitial(Context context, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback) {
            this.ad = new InterstitialAd(context);
            this.loadCallback = loadCallback;
            ad.setListener(this);
        }

        void load(InterstitialRequest request) {
            ad.load(request);
        }

        @Override
        public void showAd(Context context) {
            ad.show();
        }

        @Override
        public void onAdLoaded(InterstitialAd loaded) {
            events = loadCallback.onSuccess(this);
        }

        @Override
        public void onAdLoadFailed(InterstitialAd failed, BMError error) {
            loadCallback.onFailure(adError(error));
        }

        @Override
        public void onAdImpression(InterstitialAd shown) {
            if (events != null) {
                events.onAdOpened();
                events.reportAdImpression();
            }
        }

        @Override
        public void onAdClicked(InterstitialAd clicked) {
            if (events != null) {
                events.reportAdClicked();
            }
        }

        @Override
        public void onAdExpired(InterstitialAd expired) {
        }

        @Override
        public void onAdShowFailed(InterstitialAd failed, BMError error) {
            if (events != null) {
                events.onAdFailedToShow(adError(error));
            }
        }

        @Override
        public void onAdClosed(InterstitialAd closed, boolean finished) {
            ad.destroy();
            if (events != null) {
                events.onAdClosed();
            }
        }
    }

    /** The won banner as AdMob shows it. */
    private static final class Banner implements MediationBannerAd, AdListener<BannerView> {
        private final BannerView view;
        private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;
        private MediationBannerAdCallback events;

        Banner(Context context, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
            this.view = new BannerView(context);
            this.loadCallback = loadCallback;
            view.setListener(this);
        }

        @Override
        public BannerView getView() {
            return view;
        }

        @Override
        public void onAdLoaded(BannerView loaded) {
            events = loadCallback.onSuccess(this);
        }

        @Override
        public void onAdLoadFailed(BannerView failed, BMError error) {
            loadCallback.onFailure(adError(error));
        }

        @Override
        public void onAdImpression(BannerView shown) {
            if (events != null) {
                events.reportAdImpression();
            }
        }

        @Override
        public void onAdClicked(BannerView clicked) {
            if (events != null) {
                events.reportAdClicked();
                events.onAdOpened();
            }
        }

        @Override
        public void onAdExpired(BannerView expired) {
        }
    }
}
