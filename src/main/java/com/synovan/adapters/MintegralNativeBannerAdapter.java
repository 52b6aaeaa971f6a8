/*
 * Loads one Mintegral native ad through MBNativeHandler, renders its title, image, description and
 * call-to-action into a NativeBannerView, and adds that view to the banner container.
 * startRequestAd reads the comma-separated ids and makes sure the SDK is initialized, then
 * loadBannerAd creates and loads a handler on the UI thread. The listener's onAdLoaded checks the
 * first campaign and builds the view, and it reports success only once rendering succeeds. At that
 * point nativeBannerView holds the view that startShowAd registers and adds. Impressions and
 * clicks from the handler are forwarded as show and click notifications, and onFinishClearCache
 * releases the handler and clears the stored references.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import config.AdPlatConfig2;
import config.PlatConfig;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import listener.AdContext;

import java.util.List;
import java.util.Map;

public class MintegralNativeBannerAdapter extends BannerAdapterBase {
    // 广告的id
    public static final int ADPLAT_ID = 821;
    private static final String TAG = "------Mintegral Native Banner ";
    /** 初始化参数个数 */
    private static final int ONLINE_CONFIG_SIZE = 3;
    /**
     * Positions inside the comma-separated adIdVals string: app id, app key, then unit id.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;

    /**
     * A new handler is created on each load; startShowAd needs it again to register the view.
     */
    private MBNativeHandler mMBNativeHandler;
    /**
     * Assigned only from the render success callback, so startShowAd does nothing until a load has
     * fully rendered.
     */
    private NativeBannerView nativeBannerView;
    /**
     * First campaign of the latest load, used by MBAdChoice and by registerView when showing.
     */
    private Campaign campaign;

    /**
     * Holds the builder's view while it renders; the rendered result is kept separately in
     * nativeBannerView.
     */
    private NativeBannerView mNativeBannerView;

    public MintegralNativeBannerAdapter(ViewGroup viewGroup, Context context, PlatConfig platConfig,
                                        AdPlatConfig2 adPlatConfig2, AdContext adsListener) {
        super(viewGroup, context, platConfig, adPlatConfig2, adsListener);
    }

    @Override
    public void onFinishClearCache() {
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            // The handler is released first, and its listener is detached before the reference is
            // dropped.
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if (nativeBannerView != null) {
            nativeBannerView = null;
        }
        if (campaign != null) {
            campaign = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String pid = adPlatConfig.adIdVals;
        // Example: "a,b,c" gives appId "a", appKey "b", unitid "c"; "a,b," gives only two parts
        // because split drops trailing empty strings, so the request is refused.
        String[] ids = pid.split(",");
        if (ids.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appId = ids[ONLINE_CONFIG_APPID];
        String appKey = ids[ONLINE_CONFIG_APPKEY];
        String unitid = ids[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitid);

        // Only the app id and unit id must be non-empty; the app key reaches the SDK only inside
        // the full adIdVals string passed to initSDK.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid)) {
            return false;
        }
        // ctx is cast to Activity here and later for isFinishing and runOnUiThread.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // If the SDK is not ready, init is started with the whole id string and this request
        // reports false; a later request after init can load.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        // Loading is asynchronous: true only means the request started, and the outcome arrives
        // through mNativeAdListener.
        loadBannerAd(unitid);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All three are set only after a load whose render succeeded.
                    if (mMBNativeHandler != null && nativeBannerView != null && campaign != null) {
                        // The campaign is bound to the view through the handler before the view is
                        // added to the container.
                        mMBNativeHandler.registerView(nativeBannerView, campaign);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Full width, content height, centered in the parent.
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        addAdView(nativeBannerView, layoutParams);
                    }
                }
            });
        }
    }

    private void loadBannerAd(String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
                // One campaign is requested, which matches onAdLoaded using only the first list
                // entry.
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                // The listener is attached before load() so that no callback from this load is
                // missed.
                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }



    /**
     * Receives the handler's results; onAdLoaded is where a campaign becomes a rendered view.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int adType) {
            log("onAdLoaded");
            // A null or empty list and a campaign without an app name both fail with code -999.
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            campaign = list.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            // The image URL is required because it becomes the banner's media.
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }

            String appName = campaign.getAppName();
            String appDesc = campaign.getAppDesc();
            String adcall = campaign.getAdCall();
            // Fallback call-to-action text when the campaign has none.
            if (adcall == null) {
                adcall = "look over now";
            }

            if (mMBNativeHandler != null) {
                // The handler's request id is reported as the creative id.
                String creativeId = mMBNativeHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            // If the activity is gone, the load ends without a success or failure notification.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            MBAdChoice adOptionsView = new MBAdChoice(ctx);
            adOptionsView.setCampaign(campaign);

            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(appName).setMediaUrl(campaign.getImageUrl()).setDesc(appDesc).setCtaText(adcall)
                    .setAdOptionsView(adOptionsView)
                    .build(ctx);

            // Success is reported from the render callback, not from the load itself.
            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView bannerView) {
                    log("onRenderSuccess");
                    // Storing the rendered view here is what lets startShowAd add it.
                    nativeBannerView = bannerView;
                    notifyRequestAdSuccess();
                }

                @Override
                public void onRenderFail(String msg) {
                    log("onRenderFail: " + msg);
                    notifyRequestAdFail(-999, msg);
                }
            });
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }
    };


    private void log(String msg) {
        // Each message is prefixed with the platform id and TAG.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
