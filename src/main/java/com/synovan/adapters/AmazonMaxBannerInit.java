/*
 * Runs the APS banner bid for a MAX banner once the APS SDK has initialized. onInitSucceed builds
 * a request sized to MAX's banner format, uses ids[1] as the slot id and tags the request for MAX
 * mediation. It then passes itself to AmazonMaxBannerLoadCallback, which reads the manager, ids
 * and view back from these fields. Init failure does nothing, so no bid is made.
 */
package com.synovan.adapters;

import android.content.Context;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

class AmazonMaxBannerInit implements SdkInitManagerBase.SdkInitListener {
    final AmazonAdapterManager manager;
    final String[] ids;
    final Context context;
    final MaxAdView view;

    AmazonMaxBannerInit(AmazonAdapterManager manager, String[] ids, Context context, MaxAdView view) {
        this.manager = manager;
        this.ids = ids;
        this.context = context;
        this.view = view;
    }

    @Override
    public void onInitSucceed(Object result) {
        AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getSize();
        manager.log(" Banner passAmazonExtraParameterIntoBanner rawSize: " + size.toString());
        DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), ids[1]);
        DTBAdRequest dtbAdRequest = new DTBAdRequest(context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        dtbAdRequest.setSizes(dtbAdSize);
        dtbAdRequest.loadAd(new AmazonMaxBannerLoadCallback(this));
    }

    @Override
    public void onInitFail(Object error){}
}
