package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/** Stand-in for Google Mobile Ads: what a mediated rewarded ad is asked with. */
public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras) {
        super(context, serverParameters, mediationExtras);
    }
}
