package com.google.ads.mediation.bidmachine.waterfall.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.bidmachine.BidMachineUtils;
import com.google.ads.mediation.bidmachine.common.AdRequestListener;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.jh.utils.LogUtil;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.BannerAdSize;
import io.bidmachine.banner.BannerRequest;

public class BannerAdRequestBuilderFactory
        extends AdRequestBuilderFactory<MediationBannerAdConfiguration, BannerRequest> {

    @Override
    public void create(MediationBannerAdConfiguration mediationAdConfiguration,
                       Bundle bundle,
                       AdRequestListener<BannerRequest> adRequestListener) {
        LogUtil.LogDByAdMobDebug("BannerAdRequestBuilderFactory create size: " + mediationAdConfiguration.getAdSize().getWidth() + "," + mediationAdConfiguration.getAdSize().getHeight());
        String adUnitId = BidMachineUtils.getString(bundle, "parameter");
        String mPlacementId = "";
        // The "parameter" value is split on commas, and only the first two fields are used. They
        // become first + "00" + "_" + second, so "abc,7" gives "abc00_7". A missing or empty value,
        // or one with fewer than two fields, leaves the placement id empty.
        if (!TextUtils.isEmpty(adUnitId)) {
            String[] mPlacementIds = adUnitId.split(",");
            if (mPlacementIds.length > 1) {
                mPlacementId = mPlacementIds[0] + "00" + "_" + mPlacementIds[1];
            }
        }
        // The request always uses the standard banner size. The configured ad size is only logged.
        AdPlacementConfig placementConfig = AdPlacementConfig.bannerBuilder(BannerAdSize.Banner)
                .withPlacementId(mPlacementId)
                .withCustomParams(getCustomParams())
                .build();
        LogUtil.LogDByAdMobDebug("BannerAdRequestBuilderFactory create " + bundle.toString() + " pid " + mPlacementId);
        BannerRequest.Builder requestBuilder = new BannerRequest.Builder(placementConfig);
        requestBuilder = configure(requestBuilder, bundle);
        // The request is built synchronously, and success is always reported here.
        adRequestListener.onSuccess(requestBuilder.build());
    }

}
