/*
 * Unlike the SDK, nothing is fetched here. Load decides on the main looper from the test settings
 * kept in MobileAds. When the unit has mediation, the named class is built by reflection, and the
 * load fails if that class is neither an Adapter nor a CustomEventInterstitial. Show takes
 * MobileAds' single showing slot, and Events and Loaded give it back when the ad closes or fails
 * to show.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Stand-in for Google Mobile Ads: the interstitial a load gives, filled by the SDK itself or by
 * the custom event or network adapter the unit's mediation names (created by its class name, asked
 * with the unit's server parameter, as "parameter" for an adapter, and the request's extras for
 * it).
 */
public final class MediatedInterstitial extends InterstitialAd implements MobileAds.FullScreen {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private CustomEventInterstitial customEvent;
    private MediationInterstitialAd mediated;
    private FullScreenContentCallback content;
    private boolean shown;

    private MediatedInterstitial(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = MobileAds.newResponse(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.post(() -> {
            LoadAdError error = MobileAds.loadError(adUnitId, request);
            if (error != null) {
                callback.onAdFailedToLoad(error);
                return;
            }
            MediatedInterstitial ad = new MediatedInterstitial(adUnitId);
            String[] mediation = MobileAds.customEvent(adUnitId);
            if (mediation == null) {
                callback.onAdLoaded(ad);
                return;
            }
            Object network;
            try {
                network = Class.forName(mediation[0]).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                network = null;
            }
            Bundle extras = network == null ? null : request.getNetworkExtrasBundle(network.getClass());
            if (network instanceof Adapter) {
                // The adapter is asked with only the server parameter and the extras. Its audience
                // tags stay unspecified whatever was passed to setRequestConfiguration, since this
                // stub keeps no request configuration, unlike the SDK, which hands the configured
                // tags on.
                Bundle serverParameters = new Bundle();
                serverParameters.putString("parameter", mediation[1]);
                ((Adapter) network).loadInterstitialAd(new MediationInterstitialAdConfiguration(context, serverParameters, extras), ad.new Loaded(callback));
            } else if (network instanceof CustomEventInterstitial) {
                ad.customEvent = (CustomEventInterstitial) network;
                // The custom event gets an empty MediationAdRequest that carries none of the
                // AdRequest's targeting, unlike the SDK, whose request tells the custom event such
                // details.
                ad.customEvent.requestInterstitialAd(context, ad.new Events(callback), mediation[1], new MediationAdRequest() {
                }, extras);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "No custom event or adapter " + mediation[0], "com.google.android.gms.ads"));
            }
        });
    }

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        content = callback;
    }

    @Override
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void show(Activity activity) {
        if (shown || !MobileAds.startShowing(this)) {
            if (content != null) {
                content.onAdFailedToShowFullScreenContent(new AdError(0, shown ? "The ad has already been shown" : "Another ad is showing", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        if (customEvent != null) {
            customEvent.showInterstitial();
            return;
        }
        if (mediated != null) {
            mediated.showAd(activity);
            return;
        }
        MobileAds.post(() -> {
            if (content != null) {
                content.onAdShowedFullScreenContent();
                content.onAdImpression();
            }
        });
    }

    @Override
    public void clicked() {
        if (customEvent == null && mediated == null && content != null) {
            content.onAdClicked();
        }
    }

    @Override
    public void closed() {
        if (customEvent == null && mediated == null && content != null) {
            content.onAdDismissedFullScreenContent();
        }
    }

    /** What the custom event tells: its ad is handed on through this interstitial. */
    private final class Events implements CustomEventInterstitialListener {
        private final InterstitialAdLoadCallback callback;

        Events(InterstitialAdLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdLoaded() {
            callback.onAdLoaded(MediatedInterstitial.this);
        }

        @Override
        public void onAdFailedToLoad(AdError error) {
            callback.onAdFailedToLoad(new LoadAdError(error.getCode(), error.getMessage(), error.getDomain()));
        }

        @Override
        public void onAdOpened() {
            if (content != null) {
                content.onAdShowedFullScreenContent();
                content.onAdImpression();
            }
        }

        @Override
        public void onAdClicked() {
            if (content != null) {
                content.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            MobileAds.stopShowing(MediatedInterstitial.this);
            customEvent.onDestroy();
            if (content != null) {
                content.onAdDismissedFullScreenContent();
            }
        }

        @Override
        public void onAdLeftApplication() {
        }
    }

    /** A network adapter's loaded interstitial is handed on through this one, its events too. */
    private final class Loaded implements MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>, MediationInterstitialAdCallback {
        private final InterstitialAdLoadCallback callback;

        Loaded(InterstitialAdLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd ad) {
            mediated = ad;
            callback.onAdLoaded(MediatedInterstitial.this);
            return this;
        }

        @Override
        public void onFailure(AdError error) {
            callback.onAdFailedToLoad(new LoadAdError(error.getCode(), error.getMessage(), error.getDomain()));
        }

        @Override
        public void onAdOpened() {
            if (content != null) {
                content.onAdShowedFullScreenContent();
            }
        }

        @Override
        public void reportAdImpression() {
            if (content != null) {
                content.onAdImpression();
            }
        }

        @Override
        public void reportAdClicked() {
            if (content != null) {
                content.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            MobileAds.stopShowing(MediatedInterstitial.this);
            if (content != null) {
                content.onAdDismissedFullScreenContent();
            }
        }

        @Override
        public void onAdFailedToShow(AdError error) {
            MobileAds.stopShowing(MediatedInterstitial.this);
            if (content != null) {
                content.onAdFailedToShowFullScreenContent(error);
            }
        }
    }
}
