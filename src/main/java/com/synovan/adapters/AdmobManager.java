package com.synovan.adapters;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import config.PlatConfig;

/**
 * Builds the requests of the AdMob adapters.
 */
public class AdmobManager {
    private static AdmobManager instance;

    public static synchronized AdmobManager getInstance() {
        if (instance == null) {
            instance = new AdmobManager();
        }
        return instance;
    }

    /** The request for the ad unit pid of the zone adzConfig (which may be null). */
    public AdRequest getRequest(Context context, PlatConfig adzConfig, String pid) {
        return new AdRequest.Builder().build();
    }
}
