/*
 * Serves a server-to-server OpenRTB interstitial whose creative is an HTML snippet shown in a
 * WebView. preLoadBid describes the slot and floor price, and onBidResult stores the bid response
 * with its unescaped markup and reports the price. receiveBidResult forwards the win or loss URLs.
 * startRequestAd creates a WebView asynchronously and signals success once it exists; startShowAd
 * then lays a dimmed full-screen overlay over the Activity and loads the HTML into it. The
 * volatile isReleased flag, set by onFinishClearCache, stops async callbacks and queued UI work
 * from touching state after cleanup.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import bidding.BidResult;
import bidding.BidFloorHelper;
import thread.ThreadPoolUtil;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener2;
import resource.ResourceHelper;
import ads.webview.WebViewHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceCalculator;

import java.util.Map;

public class OrtbS2SInterBanner extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 1;
    private static final String TAG = "------Ortb S2S Inter Banner ";
    private RelativeLayout rootLayout;
    private RelativeLayout container;
    private String html = "";
    private WebView mWebView;
    /**
     * Bid response kept for its price and its win, loss and display URLs; null until onBidResult
     * runs and null again after cleanup.
     */
    private BidResult resultBidder;
    /**
     * Written on the caller's thread and read inside async WebView callbacks and UI-thread
     * runnables; volatile makes the write visible to those threads.
     */
    private volatile boolean isReleased;

    public OrtbS2SInterBanner(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    /**
     * Readiness is not tracked here, and the adapter always reports itself as loaded.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");
        BidRequest bidRequest = new BidRequest()
                .setPlatId(adPlatConfig.platType + "")
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)// S2S竞价请求设置为1
                .setMaterialType(1)//物料类型：html标签
                .setInstl(1)//是否插屏
                .setIdVal(adPlatConfig.adIdVals);

        Map<String, String> customParams = adzConfig.customParams;
        // The floor is set on the request from the zone's custom params together with the
        // configured ad price.
        BidFloorHelper.setBidFloor(customParams, bidRequest, getConfigAdPrice());

        return bidRequest;
    }


    @Override
    public void onBidResult(BidResult result) {
        log("onBidResult ");
        resultBidder = result;
        html = result.getAdm();
        // The markup arrives with escaped quotes, which are turned back into plain ones, so the
        // text <a href=\"x\"> becomes <a href="x">.
        html = html.replace("\\\"", "\"");
        double fee = resultBidder.getPrice();
        // The reported bid price is the raw price run through MaxPriceCalculator with the
        // platform's share percent, not the raw price itself.
        notifyBidPrice(MaxPriceCalculator.getInstance().getAdRealPrice(fee, adPlatConfig.sharePercent));
    }

    @Override
    public void receiveBidResult(boolean isWinBid, final double myPrice, final String errorType, Map<String, Object> callbackObj) {
        super.receiveBidResult(isWinBid, myPrice, errorType, callbackObj);

        if (resultBidder == null) {
            return;
        }

        // Passes the win flag with both the win and loss URLs, so the notice that fires matches
        // the auction outcome, along with the price converted using the share percent.
        notifyDisplayWinner(isWinBid, resultBidder.getNurl(), resultBidder.getLurl(), MaxPriceCalculator.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent), errorType);

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        if (isReleased || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // An empty html means no bid result has arrived or cleanup has cleared it, so there is
        // nothing to load.
        if(TextUtils.isEmpty(html)){
            return false;
        }

        // Returns true before the WebView exists; the request's success or failure is reported
        // from the creation callbacks below.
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
                // Each display also reports the winning bid's display URL and raw price.
                receiveBidShow();
            }
        }, new WebViewHelper.WebViewCreateCallback() {
            @Override
            public void onWebViewCreated(WebView webView) {
                // If cleanup ran while the WebView was being created, the new WebView is destroyed
                // and no success is reported.
                if(isReleased){
                    WebViewHelper.destroyWebView(webView);
                    return;
                }
                mWebView = webView;
                notifyRequestAdSuccess();
            }

            @Override
            public void onWebViewCreateFailed(String msg) {
                notifyRequestAdFail(-999, msg);
            }
        });
        return true;
    }

    private void receiveBidShow() {
        if(resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    @Override
    public void startShowAd() {
        if(isReleased){
            return;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        log("startShowAd ");
        Activity activity = (Activity) ctx;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because cleanup may have run between posting this
                // runnable and running it.
                if(isReleased){
                    return;
                }
                if (mWebView != null && !TextUtils.isEmpty(html)) {
                    // The overlay is built first so the WebView is attached to the Activity before
                    // the HTML is loaded into it.
                    renderAdView();
                    WebViewHelper.loadHtmlContent(mWebView, html);
                }
            }
        });
    }

    // Builds a dimmed full-screen overlay holding the WebView and a close button.
    private void renderAdView() {
        rootLayout = new RelativeLayout(ctx);
        container = new RelativeLayout(ctx);
        container.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        rootLayout.addView(container, containerParams);

        // webViewHeight is the WebView's height (480 dp), and the width wraps content.
        int webViewHeight = CommonUtil.dpToPx(ctx, 480.0F);
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, webViewHeight);
        webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(mWebView, webviewParams);

        Drawable backImage = ctx.getResources().getDrawable(ResourceHelper.getResId("drawable", "ic_ad_close"));
        Button closeButton = new Button(ctx);
        closeButton.setBackgroundDrawable(backImage);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed only if it still has a parent, and the close is reported
                // either way.
                if (rootLayout != null) {
                    ViewGroup parent = (ViewGroup) rootLayout.getParent();
                    if (parent != null) {
                        parent.removeView(rootLayout);
                        rootLayout = null;
                    }
                }
                log("Ad Closed");
                notifyCloseAd();
            }
        });
        // A 22 dp square close button sits at the container's top-right corner, over the WebView.
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(ctx, 22.0F), CommonUtil.dpToPx(ctx, 22.0F));
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(closeButton, backButtonParams);
        // An alpha of 0xa0 on black gives a semi-transparent dim behind the ad.
        rootLayout.setBackgroundColor(Color.argb(0xa0, 0, 0, 0));
        //点击其他位置不关闭广告
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so views beneath it receive
                // none.
                return true;
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ((Activity) ctx).addContentView(rootLayout, layoutParams);

    }

    @Override
    public void requestTimeOut() {
    }

    @Override
    public void onFinishClearCache() {
        // Set at once on the calling thread so pending callbacks stop before the UI-thread
        // teardown runs.
        isReleased = true;

        ThreadPoolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Fields are copied to locals and nulled first; then the overlay is detached and
                // the WebView destroyed on the UI thread, where views must be handled.
                WebView wv = mWebView;
                View layout = rootLayout;
                mWebView = null;
                rootLayout = null;
                container = null;
                html = "";
                resultBidder = null;

                if (layout != null) {
                    ViewParent p = layout.getParent();
                    if (p instanceof ViewGroup) {
                        ((ViewGroup) p).removeView(layout);
                    }
                }

                WebViewHelper.destroyWebView(wv);
            }
        });
    }
}
