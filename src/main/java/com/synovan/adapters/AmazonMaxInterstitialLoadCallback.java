/*
 * Writes the APS interstitial bid outcome onto the MAX interstitial as local extra parameters. A
 * failure stores the error under amazon_ad_error and a success stores the response under
 * amazon_ad_response. The null checks skip only that one value, while amazon_ad_inter_slotid is
 * set from slotIds[1] in both cases.
 */
package com.synovan.adapters;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

class AmazonMaxInterstitialLoadCallback implements DTBAdCallback {
    final AmazonMaxInterstitialInit init;

    AmazonMaxInterstitialLoadCallback(AmazonMaxInterstitialInit init) {
        this.init = init;
    }

    @Override
    public void onFailure(@NonNull AdError adError) {
        if (adError != null) {
            init.manager.log(" Inter passAmazonExtraParameterIntoInter onFailure: " + adError.getMessage());
            init.ad.setLocalExtraParameter("amazon_ad_error", adError);
        }

        init.ad.setLocalExtraParameter("amazon_ad_inter_slotid", init.slotIds[1]);
    }

    @Override
    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
        init.manager.log(" Inter passAmazonExtraParameterIntoInter onSuccess: ");

        if (dtbAdResponse != null) {
            init.ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
        }

        init.ad.setLocalExtraParameter("amazon_ad_inter_slotid", init.slotIds[1]);
    }
}
