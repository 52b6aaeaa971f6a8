/*
 * Writes the APS video bid outcome onto the MAX rewarded ad as local extra parameters. Failure
 * stores the error under amazon_ad_error and success stores the response under amazon_ad_response.
 * Both paths set amazon_ad_video_slotid from ids[1], so the slot id arrives even when the bid
 * fails or returns a null value.
 */
package com.synovan.adapters;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

class AmazonMaxVideoLoadCallback implements DTBAdCallback {
    final AmazonMaxVideoInit init;

    AmazonMaxVideoLoadCallback(AmazonMaxVideoInit init) {
        this.init = init;
    }

    @Override
    public void onFailure(@NonNull AdError adError) {
        if (adError != null) {
            init.manager.log(" Video passAmazonExtraParameterIntoVideo onFailure: " + adError.getMessage());
            init.ad.setLocalExtraParameter("amazon_ad_error", adError);
        }

        init.ad.setLocalExtraParameter("amazon_ad_video_slotid", init.ids[1]);
    }

    @Override
    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
        init.manager.log(" Video passAmazonExtraParameterIntoVideo onSuccess: ");

        if (dtbAdResponse != null) {
            init.ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
        }

        init.ad.setLocalExtraParameter("amazon_ad_video_slotid", init.ids[1]);
    }
}
