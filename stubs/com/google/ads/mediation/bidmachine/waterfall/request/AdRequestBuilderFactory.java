package com.google.ads.mediation.bidmachine.waterfall.request;

import android.os.Bundle;

import com.google.ads.mediation.bidmachine.common.AdRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for BidMachine's Google Mobile Ads adapter: builds the BidMachine request of an AdMob
 * waterfall line item from its configuration and server parameters.
 */
public abstract class AdRequestBuilderFactory<MediationAdConfigurationT, AdRequestT> {

    public abstract void create(MediationAdConfigurationT mediationAdConfiguration, Bundle bundle,
                                AdRequestListener<AdRequestT> adRequestListener);

    /** The parameters every waterfall request carries: it comes from the AdMob waterfall. */
    protected Map<String, String> getCustomParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mediation_mode", "admob_waterfall");
        return params;
    }

    /** Settings of the request from the server parameters beyond the placement (none here). */
    protected <BuilderT> BuilderT configure(BuilderT builder, Bundle bundle) {
        return builder;
    }
}
