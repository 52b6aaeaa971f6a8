/*
 * Runs the APS interstitial bid for a MAX interstitial after APS init succeeds. The slot id comes
 * from slotIds[1], no size is given beyond the interstitial type, and the request is tagged for
 * MAX mediation. AmazonMaxInterstitialLoadCallback then reads the manager, slot ids and ad back
 * from this object's fields. A failed init is ignored and no bid is made.
 */
package com.synovan.adapters;

import android.content.Context;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;

class AmazonMaxInterstitialInit implements SdkInitManagerBase.SdkInitListener {
    final AmazonAdapterManager manager;
    final Context context;
    final String[] slotIds;
    final MaxInterstitialAd ad;

    AmazonMaxInterstitialInit(AmazonAdapterManager manager, Context context, String[] slotIds, MaxInterstitialAd ad) {
        this.manager = manager;
        this.context = context;
        this.slotIds = slotIds;
        this.ad = ad;
    }

    @Override
    public void onInitSucceed(Object result) {
        DTBAdSize.DTBInterstitialAdSize interstitialSize = new DTBAdSize.DTBInterstitialAdSize(slotIds[1]);
        DTBAdRequest dtbAdRequest = new DTBAdRequest(context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        dtbAdRequest.setSizes(interstitialSize);
        dtbAdRequest.loadAd(new AmazonMaxInterstitialLoadCallback(this));
    }

    @Override
    public void onInitFail(Object error){}
}
