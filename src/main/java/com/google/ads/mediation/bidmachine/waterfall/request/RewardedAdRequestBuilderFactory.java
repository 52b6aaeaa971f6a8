package com.google.ads.mediation.bidmachine.waterfall.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.bidmachine.BidMachineUtils;
import com.google.ads.mediation.bidmachine.common.AdRequestListener;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.jh.utils.LogUtil;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.rewarded.RewardedRequest;

public class RewardedAdRequestBuilderFactory
        extends AdRequestBuilderFactory<MediationRewardedAdConfiguration, RewardedRequest> {

    @Override
    public void create(MediationRewardedAdConfiguration mediationAdConfiguration,
                       Bundle bundle,
                       AdRequestListener<RewardedRequest> adRequestListener) {
        LogUtil.LogDByAdMobDebug("RewardedAdRequestBuilderFactory create " + bundle.toString());
        String adUnitId = BidMachineUtils.getString(bundle, "parameter");
        String mPlacementId = "";
        // The "parameter" value is split on commas, and only the first two fields are used. They
        // become first + "04" + "_" + second, so "abc,7" gives "abc04_7". A missing or empty value,
        // or one with fewer than two fields, leaves the placement id empty.
        if (!TextUtils.isEmpty(adUnitId)) {
            String[] mPlacementIds = adUnitId.split(",");
            if (mPlacementIds.length > 1) {
                mPlacementId = mPlacementIds[0] + "04" + "_" + mPlacementIds[1];
            }
        }
        AdPlacementConfig placementConfig = AdPlacementConfig.rewardedBuilder()
                .withPlacementId(mPlacementId)
                .withCustomParams(getCustomParams())
                .build();
        RewardedRequest.Builder requestBuilder = new RewardedRequest.Builder(placementConfig);
        requestBuilder = configure(requestBuilder, bundle);
        // Success is always reported once the request is built.
        adRequestListener.onSuccess(requestBuilder.build());
    }

}
