/*
 * Banner adapter that serves a native ad won through an OpenRTB server-side bid. preLoadBid builds
 * the bid request, and onBidResult keeps the winning bid and its unescaped native markup.
 * startRequestAd parses that markup into an OrtbNative and loads it; a successful load leads to
 * renderBannerView, which builds a NativeBannerView, registers click targets and reports success.
 * startShowAd then attaches the cached view. Display and win/loss notices use the stored bid's
 * URLs, so they do nothing until a bid result has arrived. ctx is cast to Activity throughout, so
 * it must be an Activity.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdContext;
import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceCalculator;
import ortbnative.NativeInteractionListener;
import ortbnative.NativeLoadListener;
import ortbnative.OrtbNative;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrtbNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID = 2;
    /**
     * Native markup from the winning bid with its escaped quotes restored; while it is empty,
     * startRequestAd returns false.
     */
    private String nativeJson;
    private BidResult resultBidder;
    private OrtbNative mOrtbNative;
    private static final String TAG = "------Ortb S2S native banner ";
    private com.jh.view.NativeBannerView mNativeBannerView;

    public OrtbNativeBannerAdapter(ViewGroup parentGroup, Context context, PlatConfig platConfig, AdPlatConfig2 adPlatConfig, AdContext adContext) {
        super(parentGroup, context, platConfig, adPlatConfig, adContext);
    }

    /**
     * Set only after a successful render and cleared by onFinishClearCache; startShowAd adds it to
     * the banner only while it is non-null.
     */
    private com.jh.view.NativeBannerView cacheNativeBannerView = null;

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    private void receiveBidShow() {
        // Reports the display with the bid's billing URL and raw price; skipped when no bid result
        // is stored.
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    private void renderBannerView() {
        // Without a native ad there is nothing to render, so the request fails with -999, the code
        // every failure in this adapter uses.
        if (mOrtbNative == null) {
            notifyRequestAdFail(-999, "");
            return;
        }

        // A missing or finishing activity ends the render with neither a success nor a failure
        // notification.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        RelativeLayout mAdView = new RelativeLayout(ctx);
        TextView mTitleView = new TextView(ctx);
        TextView mDescView = new TextView(ctx);
        TextView mActionView = new TextView(ctx);
        com.jh.view.NativeBannerView.Builder builder = new com.jh.view.NativeBannerView.Builder();
        // The three TextViews are created here and passed in, so the same views can later be
        // registered as clickable.
        mNativeBannerView = builder.setRenderType(0)
                .setNativeAdLayout(mAdView)
                .setTitleView(mTitleView)
                .setTitle(mOrtbNative.getTitle())
                .setDescView(mDescView)
                .setDesc(mOrtbNative.getDesc())
                .setActionView(mActionView)
                .setCtaText(mOrtbNative.getCtaText())
                .setMediaUrl(mOrtbNative.getMediaUrl())
                .build(ctx);
        mNativeBannerView.render(new com.jh.view.NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(com.jh.view.NativeBannerView view) {
                log("onRenderSuccess");
                if (mOrtbNative != null && builder != null) {
                    cacheNativeBannerView = view;
                    // Title, description, call-to-action and the builder's media view are the
                    // click targets handed to the native ad for interaction tracking.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(mTitleView);
                    clickableViews.add(mDescView);
                    clickableViews.add(mActionView);
                    clickableViews.add(builder.getMediaView());
                    mOrtbNative.registerViewForInteraction(clickableViews, cacheNativeBannerView);
                    // Success is reported only after the view is cached, so a later startShowAd
                    // has something to add.
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onRenderFail(String message) {
                log("onRenderFail " + message);
                notifyRequestAdFail(-999, "onRenderFail");
            }
        });
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        this.resultBidder = bidResult;
        nativeJson = bidResult.getAdm();
        // The markup arrives with escaped quotes; for example {\"title\":\"x\"} becomes
        // {"title":"x"} so OrtbNative can parse it.
        nativeJson = nativeJson.replace("\\\"", "\"");
        MaxPriceCalculator calculator = MaxPriceCalculator.getInstance();
        // The bid price is adjusted by sharePercent through MaxPriceCalculator before being
        // reported as this platform's bid.
        double realPrice = calculator.getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent);
        notifyBidPrice(realPrice);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // Once the cached view is dropped, a later startShowAd adds nothing until a new render
        // succeeds.
        if (cacheNativeBannerView != null){
            cacheNativeBannerView = null;
        }
    }


    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        // Built from ad-platform and ad-zone configuration alone; unlike SDK bidders, no token has
        // to be fetched first.
        return new BidRequest()
                .setPlatId(adPlatConfig.platType + "")
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(2)
                .setIdVal(adPlatConfig.adIdVals);
    }

    @Override
    public void receiveBidResult(boolean isWinner, double price, String errMsg, Map<String, Object> extraInfo) {
        super.receiveBidResult(isWinner, price, errMsg, extraInfo);
        // Win/loss is forwarded only when a bid was received, because the notice and loss URLs
        // come from the stored bid.
        if (resultBidder == null) {
            return;
        }
        MaxPriceCalculator calculator = MaxPriceCalculator.getInstance();
        // getReceiveBidPrice, not the getAdRealPrice used in onBidResult, converts the stored bid
        // price with the same sharePercent.
        double realPrice = calculator.getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent);
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), realPrice, errMsg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // With no markup from a bid there is nothing to load, so the request is refused.
        if (TextUtils.isEmpty(nativeJson)) {
            return false;
        }

        // Each request builds a fresh OrtbNative, replacing any previous one.
        mOrtbNative = new OrtbNative(nativeJson, ctx);
        mOrtbNative.setInteractionListener(new NativeInteractionListener() {
            @Override
            public void onClick() {
                log("click");
                notifyClickAd();
            }

            @Override
            public void onDisplay() {
                log("onDisplay");
                // An impression reports the show and then sends the bid's billing URL.
                notifyShowAd();
                receiveBidShow();
            }
        });

        mOrtbNative.load(new NativeLoadListener() {
            @Override
            public void onAdFail() {
                log("onAdFail ");
                notifyRequestAdFail(-999, "");
            }

            @Override
            public void onAdLoad() {
                log("onAdLoad ");
                // A successful load does not report success by itself; renderBannerView does that
                // once the view has rendered.
                renderBannerView();

            }
        });
        // true only means the load has started; the outcome arrives through the listeners.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it touches views; nothing is added if no render
                // has succeeded or the cache was cleared.
                if (cacheNativeBannerView != null){
                    addAdView(cacheNativeBannerView);
                }
            }
        });
    }
}
