/*
 * Adapts a Vungle native ad to the Google Mobile Ads custom-event native interface.
 * requestNativeAd splits the server parameter into app and placement ids, turns down requests that
 * are not unified native, builds an AdConfig from the extras and initializes the Vungle SDK. When
 * initialization succeeds, loadAd checks the placement and calls Vungle.loadAd. Its onAdLoad
 * callback gets the native ad and its view through loadNativeAd. Only when that view exists is a
 * NativeAdMapper handed to the listener, showing the view as media with blank text assets. Ad
 * events go to the listener and to ReportManager, and onPause and onResume switch the ad's
 * visibility.
 */
package com.vungle.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.ReportManager;
import com.google.ads.mediation.vungle.VungleInitializer;
import com.google.ads.mediation.vungle.VungleMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Top;
import com.vungle.warren.Vungle;
import com.vungle.warren.ac;
import com.vungle.warren.dd;
import com.vungle.warren.error.VungleException;

import java.util.Map;

public class VungleNativeAdapter implements CustomEventNative {

    private String appId;
    private String placementId;
    private pMuEo placementChecker;
    private CustomEventNativeListener listener;
    private Context context;
    /**
     * Set in loadNativeAd and left null until an ad has loaded, which is why onPause and onResume
     * check it.
     */
    private Top nativeAd;
    /**
     * Read by the NativeAdMapper constructor, so a mapper must be built only after loadNativeAd
     * has returned true.
     */
    private View adView;
    private AdConfig adConfig;

    /**
     * Blank headline, body and call to action, with no icon or images: the Vungle view is the only
     * content. Click and impression handling are overridden, so those events come from the
     * listener passed to Vungle.getNativeAd, not from the Google SDK.
     */
    class NativeAdMapper extends UnifiedNativeAdMapper {

        public NativeAdMapper() {
            super();
            setHeadline("");
            setBody("");
            setCallToAction("");
            setIcon(null);
            setImages(null);

            setExtras(new Bundle());

            setOverrideClickHandling(true);
            setOverrideImpressionRecording(true);
            setMediaView(adView);
        }

        @Override
        public void trackViews(@NonNull View containerView,
                               @NonNull Map<String, View> assetViews,
                               @NonNull Map<String, View> clickableAssetViews) {
            // Only logs, because clicks and impressions are reported from the Vungle ad listener.
            logMessage("trackViews view " + containerView);
        }
    }

    @Override
    public void onDestroy() {
        logMessage("onDestroy");
    }

    @Override
    public void onPause() {
        logMessage("onPause");
        if (nativeAd != null) {
            nativeAd.setAdVisibility(false);
        }
    }

    @Override
    public void onResume() {
        logMessage("onResume");
        if (nativeAd != null) {
            nativeAd.setAdVisibility(true);
        }
    }

    @Override
    public void requestNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener listener,
                                @Nullable String serverParameter, @NonNull NativeMediationAdRequest
                                mediationAdRequest, @Nullable Bundle serverParameters) {
        this.context = context;
        this.listener = listener;
        logMessage("requestNativeAd serverParameter: " + serverParameter);
        // For "app1,placementA" the parts are app1 and placementA, and any further parts are
        // ignored. A null value, or one without a comma, yields fewer than two parts and fails
        // with code 101.
        String[] serverParametersList = serverParameter == null ? new String[0] : serverParameter.split(",");
        if (serverParametersList.length < 2) {
            AdError adError = new AdError(101,
                    "Failed to load ad from Vungle. Missing or Invalid Placement ID.",
                    "com.google.ads.mediation.vungle");
            logMessage(adError.getMessage());
            if (listener != null) {
                listener.onAdFailedToLoad(adError);
            }
            return;
        }
        appId = serverParametersList[0];
        placementId = serverParametersList[1];

        // Only unified native ads can be served here, so any other kind of request fails before
        // the SDK is touched.
        if (!mediationAdRequest.isUnifiedNativeAdRequested()) {
            String errorMessage = "Failed to load ad. Request must be for unified native ads.";
            logMessage(" " + errorMessage);

            if (listener != null) {
                listener.onAdFailedToLoad(new AdError(1,
                        "Failed to load ad.", errorMessage));
            }
            return;
        }
        // The request is counted before initialization, so failures reported later still have a
        // matching request.
        ReportManager.getInstance().reportRequestAd(placementId);

        // Built once per request with muted as the default, then reused by loadNativeAd after the
        // load callback fires.
        adConfig = adConfigWithNetworkExtras(serverParameters, true);

        if (FrfRb.jHABv().qaUyW() != null) {
            FrfRb.jHABv().WswF();
        }

        // loadAd runs only from the success callback, so no load starts before the SDK is ready.
        VungleInitializer.getInstance().initialize(appId, context.getApplicationContext(),
                new VungleInitializer.VungleInitializationListener() {
            @Override
            public void onInitializeSuccess() {
                logMessage("requestNativeAd onInitializeSuccess");
                loadAd();
            }

            @Override
            public void onInitializeError(AdError error) {
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                    logMessage("requestNativeAd onInitializeError " + error.getMessage());
                }
            }
        });
    }

    private void loadAd() {
        placementChecker = pMuEo.Sd();
        // A placement rejected by placementChecker.FrfRb fails with the same 101 error as a
        // missing placement id.
        if (!placementChecker.FrfRb(placementId)) {
            if (listener != null) {
                AdError adError = new AdError(101,
                        "Failed to load ad from Vungle. Missing or Invalid Placement ID.",
                        "com.google.ads.mediation.vungle");
                logMessage(adError.getMessage());
                listener.onAdFailedToLoad(adError);
            }
        } else {
            Vungle.loadAd(placementId, new dd() {
                @Override
                public void onAdLoad(String id) {
                    VungleNativeAdapter.this.logMessage("onAdLoad " + VungleNativeAdapter.this);
                    if (listener != null) {
                        // loadNativeAd has already reported its own failure, so returning here
                        // avoids also reporting the ad as loaded.
                        boolean isLoadNativeOk = loadNativeAd();
                        if (!isLoadNativeOk) {
                            return;
                        }
                        // Built only now because the mapper's constructor reads adView, which
                        // loadNativeAd has just set.
                        listener.onAdLoaded(new NativeAdMapper());
                        ReportManager.getInstance().reportRequestAdScucess(placementId);
                    }
                }

                @Override
                public void onError(String id, VungleException cause) {
                    // VungleMediationAdapter.getAdError maps the Vungle exception to the AdError
                    // handed to the listener.
                    AdError error = VungleMediationAdapter.getAdError(cause);
                    logMessage("onError: " + error.getMessage());
                    if (listener != null) {
                        listener.onAdFailedToLoad(error);
                        ReportManager.getInstance().reportRequestAdError(placementId, 0,"Failed to load ad from Vungle:");
                    }
                }
            });
        }
    }

    private boolean loadNativeAd() {

        // Only onAdStart, onAdClick and the one-argument onAdEnd reach the listener; the other
        // callbacks just log.
        nativeAd = Vungle.getNativeAd(placementId, adConfig, new ac() {


            @Override
            public void onAdEnd(String placementReferenceId) {
                logMessage(" onAdEnd1 ");
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdStart(String placementReferenceId) {
                if (listener != null) {
                    listener.onAdImpression();
                    logMessage(" onAdStart 展示广告");
                    ReportManager.getInstance().reportShowAd(placementId);
                }
            }

            @Override
            public void onAdClick(String placementReferenceId) {
                if (listener != null) {
                    // One Vungle click is reported to the listener as clicked, opened and
                    // left-application, in that order.
                    listener.onAdClicked();
                    listener.onAdOpened();
                    listener.onAdLeftApplication();
                    logMessage(" onAdClicked 点击广告");
                    ReportManager.getInstance().reportClickAd(placementId);
                }
            }

            @Override
            public void creativeId(String id) {
                logMessage(" creativeId ");
            }

            @Override
            public void onAdLeftApplication(String id) {
                logMessage(" onAdLeftApplication ");
            }

            @Override
            public void onAdViewed(String id) {
                logMessage(" onAdViewed ");
            }

            @Override
            public void onError(String id, VungleException e) {
                logMessage(" onError ");
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                logMessage(" onAdEnd2 ");
            }

            @Override
            public void onAdRewarded(String id) {
                logMessage(" onAdRewarded ");
            }
        });

        // A null ad counts as a load failure: it is reported to the listener and ReportManager,
        // and false stops onAdLoad.
        if (nativeAd == null) {
            logMessage("onError vungleNativeAd is null");

            AdError adError = new AdError(0, "onError vungleNativeAd is null", "load fail");
            if (listener != null) {
                listener.onAdFailedToLoad(adError);
                ReportManager.getInstance().reportRequestAdError(placementId, 0, "Failed to load ad from Vungle:");
            }
            return false;
        }

        FrfRb.jHABv().Sd(nativeAd);

        // 获取原生广告视图。
        View nativeAdView = nativeAd.dd();
        // An ad that comes back without a view is reported the same way as a missing ad, and
        // adView keeps its earlier value.
        if (nativeAdView == null) {
            logMessage("onError nativeAdView is null");
            AdError adError = new AdError(0, "onError nativeAdView is null", "load fail");
            if (listener != null) {
                listener.onAdFailedToLoad(adError);
                ReportManager.getInstance().reportRequestAdError(placementId, 0, "Failed to load ad from Vungle:");
            }
            return false;
        }
        adView = nativeAdView;
        return true;
    }

    /**
     * Create an AdConfig with mediation network specific extras
     */
    public static AdConfig adConfigWithNetworkExtras(Bundle extras, boolean defaultMuted) {
        // Starts with VUNGLE_MREC and true passed to Sd. With extras, startMuted (default
        // defaultMuted), ordinalViewCount (default 0) and adOrientation (default 2) are read.
        // Example: extras holding only ordinalViewCount=3 lead to Sd(defaultMuted), QG(3) and
        // YUaL(2).
        AdConfig adConfig = new AdConfig();
        adConfig.qaUyW(AdConfig.AdSize.VUNGLE_MREC);
        adConfig.Sd(true);
        if (extras != null) {
            adConfig.Sd(extras.getBoolean("startMuted", defaultMuted));
            adConfig.QG(extras.getInt("ordinalViewCount", 0));
            adConfig.YUaL(extras.getInt("adOrientation", 2));
        }
        return adConfig;
    }

    private void logMessage(String message) {
        Log.d("VungleNativeAdapter ", message);
    }
}
