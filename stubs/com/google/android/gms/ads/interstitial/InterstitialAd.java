package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MediatedInterstitial;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for Google Mobile Ads: an interstitial. A load answers as its unit is set to; where the
 * unit's mediation names a custom event, the request goes to that custom event and its ad is
 * handed back through this interstitial. Shown once: the impression is recorded when it shows,
 * and the test's click and close reach the content callback.
 */
public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MediatedInterstitial.load(context, adUnitId, request, callback);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract ResponseInfo getResponseInfo();

    public abstract String getAdUnitId();

    public abstract void show(Activity activity);
}
