/*
 * Stores the outcome of an APS banner bid on the MAX banner view as local extra parameters,
 * reaching the view through the Init object's fields. Failure stores the error under
 * amazon_ad_error and success stores the response under amazon_ad_response. Both paths set
 * amazon_ad_banner_slotid to ids[1], so the slot id is present whichever way the bid ends.
 */
package com.synovan.adapters;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

class AmazonMaxBannerLoadCallback implements DTBAdCallback {
    final AmazonMaxBannerInit init;

    AmazonMaxBannerLoadCallback(AmazonMaxBannerInit init) {
        this.init = init;
    }

    @Override
    public void onFailure(@NonNull AdError adError) {
        if (adError != null) {
            init.manager.log(" Banner passAmazonExtraParameterIntoBanner onFailure: " + adError.getMessage());
            init.view.setLocalExtraParameter("amazon_ad_error", adError);
        }

        init.view.setLocalExtraParameter("amazon_ad_banner_slotid", init.ids[1]);
    }

    @Override
    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
        init.manager.log(" Banner passAmazonExtraParameterIntoBanner onSuccess: ");

        if (dtbAdResponse != null) {
            init.view.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
        }

        init.view.setLocalExtraParameter("amazon_ad_banner_slotid", init.ids[1]);
    }
}
