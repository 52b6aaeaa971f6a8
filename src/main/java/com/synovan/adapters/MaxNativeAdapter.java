/*
 * Loads a single AppLovin MAX native ad and shows it as a banner. startRequestAd takes the first
 * placement id, waits for MaxSdkManager to be initialized, optionally pushes a floor price and
 * starts a MaxNativeAdLoader; onNativeAdLoaded stores the ad and its revenue, then
 * renderBannerView builds a NativeBannerView layout, binds it to a MaxNativeAdView and only then
 * reports success with the price. startShowAd adds that rendered view, and onFinishClearCache
 * releases the view, ad and loader. The fields nativeAdLoader, loadedNativeAd, maxNativeAdView and
 * ecpm carry state from load through render to show and cleanup.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.common.common.utils.StringUtils;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.MaxPriceCalculator;
import com.jh.view.NativeBannerView;

import java.util.HashMap;

import app.sdk.bridge.MaxAdFetcherBridge;

public class MaxNativeAdapter extends BannerAdapterBase {

    //渠道ID 用于区分是哪个渠道
    public static final int ADPLAT_C2S_ID = 145;
    private String mPid;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxNativeAdView maxNativeAdView;
    private MaxAd loadedNativeAd;
    /**
     * Revenue of the last loaded ad; reset to 0 at each load start and read by getSDKPrice.
     */
    private double ecpm = 0;
    /**
     * Extra report fields, emptied at each request and filled only when the winning network is the
     * AppLovin exchange.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxNativeAdapter(ViewGroup rootView, Context context, config.PlatConfig adzConfig, config.AdPlatConfig2 adPlatConfig, listener.AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    /**
     * Maps each view id exposed by the rendered NativeBannerView onto the MAX binder, so the
     * loader can fill title, body, icon, media, options and call-to-action into that layout.
     */
    private MaxNativeAdView createNativeAdView(NativeBannerView nativeBannerView) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(nativeBannerView)
                .setMediaContentViewGroupId(nativeBannerView.getMediaViewResId())
                .setTitleTextViewId(nativeBannerView.getTitleResId())
                .setBodyTextViewId(nativeBannerView.getDescResId())
                .setIconImageViewId(nativeBannerView.getIconViewResId())
                .setOptionsContentViewGroupId(nativeBannerView.getAdchoiceViewResId())
                .setCallToActionButtonId(nativeBannerView.getActionResId())
                .build();
        return new MaxNativeAdView(binder, ctx);
    }

    /**
     * Reads the media aspect ratio from loadedNativeAd; onNativeAdLoaded sets that field to the
     * same ad passed here just before calling this method.
     */
    private void renderBannerView(double price, MaxAd ad) {
        MaxNativeAd nativeAd = loadedNativeAd.getNativeAd();
        FrameLayout frameLayout = new FrameLayout(ctx);
        NativeBannerView.Builder builder = new NativeBannerView.Builder()
                .setRenderType(2)
                .setNativeAdLayout(frameLayout)
                .setMediaLayoutType(3)
                .setFixType(2)
                .setRatio(nativeAd.getMediaContentAspectRatio());
        NativeBannerView nativeBannerView = builder.build(ctx);
        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                log("onRenderSuccess ");
                maxNativeAdView = createNativeAdView(nativeBannerView);

                // The loader, ad or root view may be gone by the time rendering completes; then
                // the request fails with -999 instead of rendering.
                if (nativeAdLoader == null || loadedNativeAd == null || rootView == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }

                nativeAdLoader.render(maxNativeAdView, loadedNativeAd);
                notifyRequestAdSuccess(price);

                // After success, a price bean is built from the ad's revenue and the adapter's
                // bidding and platform settings; its winning platform and second prices are stored
                // and reported with the network placement and mPid.
                MaxPriceCalculator maxPriceCalculator = MaxPriceCalculator.getInstance();
                MaxPriceBean maxPriceBean = maxPriceCalculator.getMaxPriceBean(ad, adzConfig, isBidding(), getMaxPricePlatId(null), getMaxPriceAdzPlat(null), ad.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), ad.getNetworkPlacement(), mPid);
            }

            @Override
            public void onRenderFail(String s) {
                log("onRenderFail ");
                notifyRequestAdFail(-999, s);
            }
        });
    }

    /**
     * Only exchange wins are tagged: platformId becomes getMaxExchangePlatId (146), isSubPlat 3
     * and pPlatId the configured platform id; other networks leave the map empty.
     */
    private void setBidPlatformId(String networkName) {
        if (AdNetworkUtils.isMaxApplovinExchange(networkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int type) {
        // Returns null rather than an empty map when the bridge adds nothing for this placement
        // and type.
        HashMap<String, Object> map = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putExtraCreativeInfo(map, mPid, type);
        return map.isEmpty() ? null : map;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 146;
    }

    @Override
    public boolean startRequestAd() {
        // Cleared first so exchange fields from a previous request are not reported for this one.
        extraReportParameter.clear();
        String[] pids = adPlatConfig.adIdVals.split(",");
        if (pids.length < 1) {
            return false;
        }

        mPid = pids[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // If requesting is not allowed, fail; if the SDK is not initialized yet, set the mediation
        // provider to "max", start initialization and fail this request; otherwise build a new
        // loader and start loading, returning true with the result delivered later through the
        // listener.
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        } else if (!MaxSdkManager.getInstance().isInit()) {
            MaxSdkManager.getInstance().setMediationProvider("max");
            MaxSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        } else {
            // ecpm is reset so getSDKPrice returns 0 until this load reports a revenue.
            ecpm = 0;
            nativeAdLoader = new MaxNativeAdLoader(mPid);

            // The creative id arrives through the review listener, separately from the load
            // callback.
            nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                }
            });

            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
                    log("onNativeAdLoaded MaxNativeAdView " + nativeAdView + " MaxAd " + ad);
                    // A null ad is treated as a failed load with code -999.
                    if (ad == null) {
                        notifyRequestAdFail(-999, "");
                        return;
                    }

                    // The ad is registered with the bridge here on load and again on click.
                    MaxAdFetcherBridge.getInstance().registerMaxAd(ad);
                    String revenuePrecision = ad.getRevenuePrecision();
                    ecpm = ad.getRevenue();
                    String networkName = ad.getNetworkName();
                    log("Max auction success price " + ecpm + " network " + networkName + " getRevenuePrecision " + revenuePrecision);
                    loadedNativeAd = ad;
                    // setBidPlatformId runs before rendering so the report fields are already
                    // filled when success is notified.
                    setBidPlatformId(networkName);
                    renderBannerView(ecpm, ad);
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    log(" onNativeAdLoadFailed error" + error.getMessage());
                    // Load errors pass MAX's own code and message through unchanged.
                    notifyRequestAdFail(error.getCode(), error.getMessage());
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    log(" onNativeAdClicked ");
                    MaxAdFetcherBridge.getInstance().registerMaxAd(ad);
                    notifyClickAd();
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {
                    log(" onNativeAdExpired ");
                }
            });

            if (nativeAdLoader != null) {
                backFloorPriceToMax(nativeAdLoader);
                nativeAdLoader.loadAd();
            }
        }
        return true;
    }

    /**
     * Only when the custom parameter SetMaxIdPrice equals "1" is the bid or waterfall floor price
     * passed to the loader; any other value leaves the loader unchanged.
     */
    public void backFloorPriceToMax(MaxNativeAdLoader maxNativeAdLoader) {
        String backMaxAdPrice = StringUtils.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"),"0");
        if (TextUtils.equals(backMaxAdPrice, "1")) {
            MaxFloorPriceHelper.setNativeBackFloorPriceToMax(maxNativeAdLoader, getBidOrWfFloorPrice());
        }
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Both the ad and its rendered view must exist, so a failed render leaves nothing to show.
        if (loadedNativeAd != null && maxNativeAdView != null) {
            notifyShowAd();
            addAdView(maxNativeAdView);
        }
    }

    @Override
    public double getSDKPrice() {
        // Non-positive revenue is reported as 0: a revenue of 0.0123 is returned as is, while -1
        // becomes 0.
        if (ecpm > 0) {
            return ecpm;
        } else {
            return 0;
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The view is removed and the field cleared only when rootView exists.
        if (null != maxNativeAdView) {
            if (rootView != null) {
                rootView.removeView(maxNativeAdView);
                maxNativeAdView = null;
            }
        }

        // The ad is destroyed before the loader, and both only when an ad was loaded;
        // loadedNativeAd is then cleared so startShowAd has nothing to show.
        if (nativeAdLoader != null && loadedNativeAd != null) {
            nativeAdLoader.destroy(loadedNativeAd);
            nativeAdLoader.destroy();
            loadedNativeAd = null;
        }
    }

    private void log(String msg) {
    }
}
