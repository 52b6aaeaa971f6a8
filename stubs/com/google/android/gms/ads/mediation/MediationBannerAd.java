package com.google.android.gms.ads.mediation;

import android.view.View;

/** Stand-in for Google Mobile Ads: a mediated network's loaded banner. */
public interface MediationBannerAd {
    View getView();
}
