/*
 * Turns a mediation ad configuration into an AdMob AdRequest. It first pushes the configuration's
 * child-directed, under-age and max-content-rating tags into the MobileAds request configuration,
 * then attaches the mediation extras for the AdMob adapter. getInstance lazily creates a shared
 * instance under a lock, but the public constructor also allows separate instances.
 */
package app.admob;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;

public class AdMobRequestFactory {
    private static final Object instanceLock = new Object();
    private static AdMobRequestFactory instance;

    public static AdMobRequestFactory getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AdMobRequestFactory();
            }
        }

        return instance;
    }

    public AdMobRequestFactory() {

    }

    public AdRequest buildAdRequest(MediationAdConfiguration mediationAdConfiguration) {
        RequestConfiguration.Builder requestConfigurationBuilder = new RequestConfiguration.Builder();
        requestConfigurationBuilder.setTagForChildDirectedTreatment(mediationAdConfiguration.taggedForChildDirectedTreatment());
        requestConfigurationBuilder.setTagForUnderAgeOfConsent(mediationAdConfiguration.taggedForUnderAgeTreatment());
        requestConfigurationBuilder.setMaxAdContentRating(mediationAdConfiguration.getMaxAdContentRating());
        // This sets process-wide state, so each call replaces the request configuration used by
        // all later ad requests, not just this one.
        MobileAds.setRequestConfiguration(requestConfigurationBuilder.build());

        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extraBundle = mediationAdConfiguration.getMediationExtras();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extraBundle);

        return builder.build();
    }
}
