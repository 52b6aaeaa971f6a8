/*
 * Runs the APS video bid for a MAX rewarded ad after APS init succeeds. The request asks for a
 * fixed 320 by 480 video size on slot ids[1] and is tagged for MAX mediation.
 * AmazonMaxVideoLoadCallback receives this object and reads the manager, ids and ad from it. A
 * failed init ends the flow with no bid.
 */
package com.synovan.adapters;

import android.content.Context;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxRewardedAd;

class AmazonMaxVideoInit implements SdkInitManagerBase.SdkInitListener {
    final AmazonAdapterManager manager;
    final Context context;
    final String[] ids;
    final MaxRewardedAd ad;

    AmazonMaxVideoInit(AmazonAdapterManager manager, Context context, String[] ids, MaxRewardedAd ad) {
        this.manager = manager;
        this.context = context;
        this.ids = ids;
        this.ad = ad;
    }

    @Override
    public void onInitSucceed(Object result) {
        DTBAdSize.DTBVideo dtbVideoSize = new DTBAdSize.DTBVideo(320,480, ids[1]);
        DTBAdRequest dtbAdRequest = new DTBAdRequest(context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        dtbAdRequest.setSizes(dtbVideoSize);
        dtbAdRequest.loadAd(new AmazonMaxVideoLoadCallback(this));
    }

    @Override
    public void onInitFail(Object error){}
}
