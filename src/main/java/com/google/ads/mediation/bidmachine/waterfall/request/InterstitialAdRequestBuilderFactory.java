package com.google.ads.mediation.bidmachine.waterfall.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.bidmachine.BidMachineUtils;
import com.google.ads.mediation.bidmachine.common.AdRequestListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.jh.utils.LogUtil;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.interstitial.InterstitialRequest;

public class InterstitialAdRequestBuilderFactory
        extends AdRequestBuilderFactory<MediationInterstitialAdConfiguration, InterstitialRequest> {

    @Override
    public void create(MediationInterstitialAdConfiguration mediationAdConfiguration,
                       Bundle bundle,
                       AdRequestListener<InterstitialRequest> adRequestListener) {
        LogUtil.LogDByAdMobDebug("InterstitialAdRequestBuilderFactory create " + bundle.toString());
        String adUnitId = BidMachineUtils.getString(bundle, "parameter");
        String mPlacementId = "";
        // The "parameter" value is split on commas, and only the first two fields are used. They
        // become first + "01" + "_" + second, so "abc,7" gives "abc01_7". A missing or empty value,
        // or one with fewer than two fields, leaves the placement id empty.
        if (!TextUtils.isEmpty(adUnitId)) {
            String[] mPlacementIds = adUnitId.split(",");
            if (mPlacementIds.length > 1) {
                mPlacementId = mPlacementIds[0] + "01" + "_" + mPlacementIds[1];
            }
        }
        AdPlacementConfig placementConfig = AdPlacementConfig.interstitialBuilder()
                .withPlacementId(mPlacementId)
                .withCustomParams(getCustomParams())
                .build();
        InterstitialRequest.Builder requestBuilder = new InterstitialRequest.Builder(placementConfig);
        requestBuilder = configure(requestBuilder, bundle);
        // Success is always reported once the request is built.
        adRequestListener.onSuccess(requestBuilder.build());
    }

}
