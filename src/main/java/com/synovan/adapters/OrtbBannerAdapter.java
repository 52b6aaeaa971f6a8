/*
 * Shows an OpenRTB server-to-server banner whose creative is HTML markup. onBidResult stores the
 * markup and reports an adjusted price. startRequestAd then creates a WebView asynchronously and
 * reports success 500 ms after it exists. startShowAd adds the WebView to the banner and loads the
 * markup. The volatile isReleased flag, set by onFinishClearCache, makes every later step and any
 * pending WebView callback stop.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceCalculator;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdContext;
import thread.ThreadPoolUtil;
import ads.webview.WebViewHelper;

public class OrtbBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID = 1;//　adapter id
    private static final String TAG = "------Ortb S2S banner ";
    /**
     * Creative markup from the winning bid. An empty value makes startRequestAd and startShowAd do
     * nothing.
     */
    private String html;
    private BidResult resultBidder;

    private WebView mWebView;

    /**
     * Read from WebView and handler callbacks, hence volatile. It is never reset in this class, so
     * once the cache is cleared this instance cannot request or show again.
     */
    private volatile boolean isReleased;

    public OrtbBannerAdapter(ViewGroup viewGroup, Context context, PlatConfig platConfig, AdPlatConfig2 adPlatConfig2, AdContext adContext) {
        super(viewGroup, context, platConfig, adPlatConfig2, adContext);
        html = "";
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * Reports the display with the bid's burl and raw price. It does nothing if the bid result has
     * already been cleared.
     */
    private void receiveBidShow() {
        if (resultBidder != null) {
            String burl = resultBidder.getBurl();
            double price = resultBidder.getPrice();
            notifyAdDisplay(burl, price);
        }
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        html = bidResult.getAdm();
        resultBidder = bidResult;
        // Turns escaped quotes into plain ones, so \" in the markup becomes ".
        html = html.replace("\\\"", "\"");
        // The bid price is converted with the placement's sharePercent before it is reported as
        // this adapter's bid.
        double price = MaxPriceCalculator.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent);
        notifyBidPrice(price);
    }

    @Override
    public void onFinishClearCache() {
        // The flag is set first so that async callbacks still running see the release. The field
        // is copied and cleared before the WebView is destroyed, so no other path uses it after
        // destruction.
        isReleased = true;
        WebView webView = mWebView;
        mWebView = null;
        html = "";
        resultBidder = null;

        WebViewHelper.destroyWebView(webView);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        // This banner bid is flagged as OpenRTB with material type 1, and the raw adIdVals are
        // passed through.
        return new BidRequest()
                .setPlatId(adPlatConfig.platType + "")
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(1)
                .setIdVal(adPlatConfig.adIdVals);
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double price, String type, Map<String, Object> extra) {
        super.receiveBidResult(isWinBid, price, type, extra);
        if (resultBidder == null) {
            return;
        }
        String winUrl;
        String loseUrl;
        winUrl = resultBidder.getNurl();
        loseUrl = resultBidder.getLurl();
        // The passed price is replaced by a price derived from this adapter's own bid and
        // sharePercent.
        price = MaxPriceCalculator.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent);
        notifyDisplayWinner(isWinBid, winUrl, loseUrl, price, type);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if(isReleased){
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if(TextUtils.isEmpty(html)){
            return false;
        }

        // Creation is asynchronous. The callbacks below run later and must recheck isReleased.
        WebViewHelper.createWebViewAsync(ctx, new WebViewHelper.WebViewClickListener() {
            @Override
            public void onViewClick() {
                log("onViewClick ");
                notifyClickAd();
            }

            @Override
            public void onViewShow() {
                log("onViewShow ");
                notifyShowAd();
                // The show is reported first, then the display price and burl.
                receiveBidShow();
            }
        }, new WebViewHelper.WebViewCreateCallback() {
            @Override
            public void onWebViewCreateFailed(String msg) {
                notifyRequestAdFail(-999,msg);
            }

            @Override
            public void onWebViewCreated(final WebView webView) {
                // A WebView that arrives after release is destroyed at once rather than stored.
                if(isReleased){
                    WebViewHelper.destroyWebView(webView);
                    return;
                }
                mWebView = webView;
                // Success is posted 500 ms later on the main handler, and only if this WebView is
                // still current. A release, or a newer WebView replacing mWebView, cancels it.
                ThreadPoolUtil.mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isReleased || mWebView != webView){
                            return;
                        }
                        notifyRequestAdSuccess();
                    }
                }, 500);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");

        if(isReleased){
            return;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because a release may have happened after the
                // earlier check.
                if(isReleased || mWebView == null || TextUtils.isEmpty(html)){
                    return;
                }
                addAdView(mWebView);
                WebViewHelper.loadHtmlContent(mWebView, html);
            }
        });

    }

}
