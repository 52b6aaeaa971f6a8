/*
 * Wraps Moloco native ads as a server-to-server bid banner that is rendered into a custom view.
 * preLoadBid parses "appId,placementId", starts SDK init if needed, and otherwise waits briefly
 * for a bid token to build a BidRequest. onBidResult stores the ad markup and resets win-notice
 * state. startRequestAd creates and loads the native ad, adLoadListener renders it on the UI
 * thread, and a successful render caches the view. startShowAd adds that view, sends any deferred
 * win notice and triggers the impression. The calls must come in order: bid result before request,
 * and render success before show.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.CommonUtil;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.NativeAd;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import bidding.BidResult;
import bidding.BidRequest;
import thread.ThreadPoolUtil;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdContext;

public class MolocoNativeBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID = 416; //平台id

    /**
     * These two flags send the win notice at most once per bid round: receiveBidResult marks a win
     * as pending, notifyBidWinBeforeShow consumes it, and onBidResult resets both.
     */
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;
    /**
     * Held until show; the URL already has the price macro substituted.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;

    /**
     * Ad markup from the bid result; startRequestAd refuses to load without it.
     */
    private String mPayload;
    private BidResult resultBidder;
    /**
     * Set only when rendering succeeds; startShowAd shows nothing while it is null.
     */
    private NativeBannerView cacheNativeBannerView;
    private NativeAd nativeAd;
    /**
     * Assigned in preLoadBid even on the init-only path, and reused by createNativeAd, so
     * preLoadBid must run before startRequestAd.
     */
    private MediationInfo mediationInfo;
    /**
     * Written by the token callback, which may run on another thread, and read after the latch
     * wait.
     */
    private String token;


    public MolocoNativeBannerAdapter(ViewGroup rootView, Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig,
                                     AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Moloco S2S NativeBanner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = bidResult;
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (null != interactionListener) {
            interactionListener = null;
        }
        if (null != adLoadListener) {
            adLoadListener = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }



        if (null != cacheNativeBannerView) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is read as "appId,placementId", and extra fields are ignored; "abc," splits to
        // one element because trailing empties are dropped, so it fails here.
        String[] vals = adPlatConfig.adIdVals.split(",");
        if (vals.length < 2) {
            log("参数配置错误 ");
            return null;
        }

        String appId = vals[0];
        String placementId = vals[1];
        // Catches ",p1", which splits into two elements with an empty appId.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return null;
        }

        mediationInfo = new MediationInfo("Adv");
        // When the SDK is not ready, init is started and no bid is made this round; a later
        // preLoadBid can bid once isInit reports true.
        if (!MolocoInitManager.getInstance().isInit()) {
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }
        // Cleared so that a token from an earlier call is not reused when this fetch fails or
        // times out.
        token = null;
        // Blocks the calling thread until the token callback counts down or the wait runs out.
        CountDownLatch tokenLatch = new CountDownLatch(1);
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String token, @Nullable MolocoAdError.ErrorType errorCode) {
                if (errorCode != null) {
                    log("onBidTokenResult errorCode " + errorCode.getErrorCode() + " msg " + errorCode.getDescription());
                } else {
                    MolocoNativeBannerAdapter.this.token = token;
                }
                if (tokenLatch != null) {
                    tokenLatch.countDown();
                }
            }
        });
        try {
            log("latch await");
            // The wait is the adz custom parameter in milliseconds, with 150 passed to parseInt as
            // the fallback; a token arriving after the timeout is stored but this call has already
            // given up.
            tokenLatch.await(StringUtils.parseInt(adzConfig.customParams.get(MolocoInitManager.MOLOCO_TOKEN_WAIT_TIME), 150), TimeUnit.MILLISECONDS); // 等待，最多可根据需求调整
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }

        // An empty token, from an error or a timeout, means no bid request.
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        // The platId field gets a fixed value, while adzTag carries this config's own platId.
        return new BidRequest().setAppId(appId)
                .setPlacementId(placementId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(StringUtils.intToString(168))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setMaterialType(2)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String type, Map<String, Object> data) {
        log(" receiveBidResult " + isWinner + " price " + winnerPrice);
        // The base class runs first; without a stored bid result there are no URLs to report.
        super.receiveBidResult(isWinner, winnerPrice, type, data);
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();

        if (!TextUtils.isEmpty(nurl)) {
            // The macro becomes winnerPrice times 1000, so a winnerPrice of 1.25 is sent as
            // doubleToString's text for 1250.
            if (nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
                String str = StringUtils.doubleToString(winnerPrice * 1000, "");
                nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", str);
            }
        }

        // A loss is reported at once with both URLs and drops any pending win. A win is only
        // recorded, and only when none is pending or already sent, so repeated win calls keep the
        // first URL and price.
        if (!isWinner) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, winnerPrice, type);
        } else if (!winNoticeSent && !hasPendingWinNotice) {
            pendingWinNurl = nurl;
            pendingWinWinnerPrice = winnerPrice;
            hasPendingWinNotice = true;
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The same config checks as preLoadBid are repeated because this method parses adIdVals
        // again.
        String[] vals = adPlatConfig.adIdVals.split(",");
        if (vals.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String appId = vals[0];
        String placementId = vals[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return false;
        }

        // The cast requires ctx to be an Activity; any other Context type throws
        // ClassCastException.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // No markup means onBidResult has not supplied one, so there is nothing to load.
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }

        // Returns true once creation is requested; success or failure arrives later through the
        // callbacks.
        Moloco.createNativeAd(mediationInfo, placementId, null, new Function2<NativeAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(@Nullable NativeAd ad, @Nullable MolocoAdError.AdCreateError adCreateError) {
                // The listeners are attached before load so that load results, impressions and
                // clicks reach this adapter.
                if (ad == null) {
                    log("createNativeAd null");
                    notifyRequestAdFail(-999, "createNativeAd null");
                } else {
                    nativeAd = ad;
                    nativeAd.setInteractionListener(interactionListener);
                    nativeAd.load(mPayload, adLoadListener);
                }
                return Unit.INSTANCE;
            }
        });

        return true;
    }

    AdLoad.Listener adLoadListener = new AdLoad.Listener() {

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            if (nativeAd == null) {
                log("nativeAd null");
                notifyRequestAdFail(-999, "nativeAd null");
                return;
            }
            NativeAd.Assets assets = nativeAd.getAssets();
            if (assets == null) {
                log("assets null");
                notifyRequestAdFail(-999, "assets null");
                return;
            }

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderBannerView(assets);

                }
            });


        }

        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }
    };

    /**
     * An impression reports the show at once, then sends the burl with the bid price on the thread
     * pool; the task reads the burl again and checks it before sending.
     */
    NativeAd.InteractionListener interactionListener = new NativeAd.InteractionListener() {
        @Override
        public void onImpressionHandled() {
            log("onImpressionHandled");
            notifyShowAd();
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                ThreadPoolUtil.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        String burl = resultBidder.getBurl();
                        if (!TextUtils.isEmpty(burl)) {
                            notifyAdDisplay(burl, resultBidder.getPrice());
                        }
                    }
                });
            }
        }

        @Override
        public void onGeneralClickHandled() {
            log("onGeneralClickHandled");
            notifyClickAd();
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Same Activity requirement as startRequestAd.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a rendered view is shown, centred at full width and wrapped height.
                if (cacheNativeBannerView != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

                    addAdView(cacheNativeBannerView, params);
                    // The deferred win notice is sent before handleImpression is called, so it
                    // goes out ahead of the impression.
                    if (nativeAd != null) {
                        notifyBidWinBeforeShow();
                        nativeAd.handleImpression();
                    }
                }
            }
        });

    }
    /**
     * Sends the pending win once: the pending fields are cleared and winNoticeSent is set before
     * the call, so a second show in the same round returns early. The loss URL and type are passed
     * as null.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }
        String nurl = pendingWinNurl;
        double winnerPrice = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, winnerPrice, null);
    }

    /**
     * Prefers the SDK media view, using render type 1 and a 100 by 56 dp media size converted to
     * pixels. It falls back to the main image URI with render type 0, and fails the request when
     * neither exists.
     */
    private void renderBannerView(NativeAd.Assets assets) {
        log("getTitle " + assets.getTitle());
        log("getDescription " + assets.getDescription());
        log("getMediaView " + assets.getMediaView());
        log("getIconUri " + assets.getIconUri());
        log("getCallToActionText " + assets.getCallToActionText());
        log("getMainImageUri " + assets.getMainImageUri());
        if (assets.getMainImageUri() != null) {
            log("getMainImageUri String " + assets.getMainImageUri().toString());
        }
        log("getSponsorText " + assets.getSponsorText());
        log("getRating " + assets.getRating());

        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        RelativeLayout relativeLayout = new RelativeLayout(ctx);

        NativeBannerView nativeBannerView;

        if (assets.getMediaView() != null) {
            nativeBannerView = builder.setRenderType(1)
                    .setNativeAdLayout(relativeLayout)
                    .setMediaView(assets.getMediaView())
                    .setTitle(assets.getTitle())
                    .setDesc(assets.getDescription())
                    .setCtaText(assets.getCallToActionText())
                    .setMediaLayoutType(1)
                    .setMediaH(CommonUtil.dpToPx(ctx, 56.0F))
                    .setMediaW(CommonUtil.dpToPx(ctx, 100.0F))
                    .build(ctx);
        } else if (assets.getMainImageUri() != null) {
            nativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(relativeLayout)
                    .setMediaUrl(assets.getMainImageUri().toString())
                    .setTitle(assets.getTitle())
                    .setDesc(assets.getDescription())
                    .setCtaText(assets.getCallToActionText())
                    .build(ctx);
        } else {
            notifyRequestAdFail(-999, "");
            return;
        }

        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView view) {
                log("onRenderSuccess");
                // startShowAd checks for this cached view; taps anywhere on it are forwarded to
                // nativeAd.handleGeneralAdClick.
                cacheNativeBannerView = view;
                cacheNativeBannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeAd.handleGeneralAdClick();
                    }
                });
                notifyRequestAdSuccess();
            }

            @Override
            public void onRenderFail(String msg) {
                log("onRenderFail: " + msg);
                notifyRequestAdFail( -999, "onRenderFail");
            }
        });
    }
}
