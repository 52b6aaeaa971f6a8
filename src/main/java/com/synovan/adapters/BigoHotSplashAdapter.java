/*
 * Loads and shows a Bigo splash ad for a hot start, either as a plain request or as a client-side
 * bid. startRequestAd reads the app id and slot id and initializes the SDK. Only then does load
 * run, and its listener stores the SplashAd and reports success or failure to the base class. The
 * stored splashAd is shared by isLoaded, startShowAd, receiveBidResult and onFinishClearCache, and
 * adListener forwards show, click and close events. Both load callbacks check isTimeOut and the
 * Activity state, so an answer that arrives after a timeout or after the Activity finishes is
 * dropped.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;

import java.util.Map;

import sg.bigo.ads.api.AdBid;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.SplashAd;
import sg.bigo.ads.api.SplashAdInteractionListener;
import sg.bigo.ads.api.SplashAdLoader;
import sg.bigo.ads.api.SplashAdRequest;

public class BigoHotSplashAdapter extends BaseSplashAdapter {

    public static final int ADPLAT_C2S_ID = 224;
    public static final int ADPLAT_ID = 154;
    /**
     * The loaded ad. It is null until onAdLoaded accepts one, and null again after
     * onFinishClearCache.
     */
    private SplashAd splashAd;

    public BigoHotSplashAdapter(ViewGroup viewGroup, Context context, config.PlatConfig adzConfig, config.AdPlatConfig2 platConfig, listener.AdSettingsListener listener) {
        super(viewGroup, context, adzConfig, platConfig, listener);
    }

    /**
     * Builds a request for the given slot id and starts the load. The result comes back on the
     * listener below, not as a return value.
     */
    private void load(String slotId) {
        SplashAdRequest request = new SplashAdRequest.Builder().withSlotId(slotId).build();
        SplashAdLoader loader = new SplashAdLoader.Builder().withAdLoadListener(new AdLoadListener<SplashAd>() {
            @Override
            public void onError(@NonNull AdError error) {
                String msg = "onError code: " + error.getCode()
                        + ", message: " + error.getMessage();
                log(msg);
                // A failure is forwarded only while the request is still live. After a timeout or
                // once the Activity is finishing, it is logged and dropped.
                if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                    notifyRequestAdFail(error.getCode(), error.getMessage());
                }
            }

            @Override
            public void onAdLoaded(@NonNull SplashAd ad) {
                // A late ad is discarded without being stored, so isLoaded stays false and nothing
                // is reported.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                splashAd = ad;
                // The interaction listener is attached before success is reported, so a show
                // started from the success callback already has its events forwarded.
                splashAd.setAdInteractionListener(adListener);
                if (isBidding()) {
                    // In bidding mode a positive bid price is required. A missing bid, or a price
                    // of zero or less, is reported as a failure instead of a zero-price success.
                    if (splashAd.getBid() != null && splashAd.getBid().getPrice() > 0) {
                        // The bid price is divided by 1000 into the per-impression dollar value
                        // that the log line names. For example, a bid price of 2.5 is reported as
                        // 0.0025.
                        double price = splashAd.getBid().getPrice() / (double) 1000;
                        log("onAdLoaded ecpm: " + price + "(单次美元)");
                        notifyRequestAdSuccess(price);
                    } else {
                        notifyRequestAdFail(-999, "bidding price null");
                    }
                } else {
                    log("onAdLoaded");
                    notifyRequestAdSuccess();
                }
            }
        }).build();
        loader.loadAd(request);
    }

    /**
     * Prefixes each log line with the platform id and marks bidding requests with "C2S", so the
     * two modes can be told apart in debug output.
     */
    private void log(String msg) {
        if (isBidding()) {
            LogUtil.LogDByDebug(adPlatConfig.platId + "------" + "Bigo C2S HotSplash " + msg);
        } else {
            LogUtil.LogDByDebug(adPlatConfig.platId + "------" + "Bigo HotSplash " + msg);
        }
    }

    @Override
    public boolean isLoaded() {
        // An expired ad counts as not loaded, even though it is still held.
        return splashAd != null
                && !splashAd.isExpired();
    }

    @Override
    public void onFinishClearCache() {
        // Releases the ad by dropping the listener reference, destroying the SDK ad and clearing
        // the field, so isLoaded returns false afterwards.
        if (adListener != null) {
            adListener = null;
        }
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winnerPrice, String adsource, Map<String, Object> extra) {
        super.receiveBidResult(isWinBid, winnerPrice, adsource, extra);
        // Bid results are sent back only for a bidding request whose ad carries a bid. Otherwise
        // only the base class sees the result.
        if (isBidding()
                && splashAd != null
                && splashAd.getBid() != null) {
            AdBid adBid = splashAd.getBid();
            log("竞价回传 win: " + isWinBid + ", winnerPrice: " + winnerPrice);
            if (isWinBid) {
                adBid.notifyWin(0, "");
            } else {
                // The winner price is multiplied by 1000 to return it to the bid's own scale, the
                // reverse of the division in onAdLoaded. For example, 0.003 becomes 3.0.
                adBid.notifyLoss(winnerPrice * (double) 1000, "", 101);
            }
        }
    }

    @Override
    public void requestTimeOut() {
        // Logs the timeout and hands it to finish in the base class.
        log("requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log( "startRequestAd 广告开始");
        // adIdVals must hold at least two comma-separated values, app id first and slot id second.
        // For example, "app1,slot9" gives app id "app1" and slot id "slot9", and any further
        // values are ignored. With fewer than two values the request is refused by returning
        // false.
        String[] strings = adPlatConfig.adIdVals.split(",");
        if (strings.length < 2) {
            return false;
        }
        String appId = strings[0];
        String pid = strings[1];
        log( "appId: " + appId);
        log( "pid: " + pid);

        // An empty id, a null context or a finishing Activity also refuses the request before the
        // SDK is touched.
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(pid)
                || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Loading starts only after the SDK init succeeds. An init failure is reported as a request
        // failure after the request returned true.
        BigoSdkManager.getInstance().initSDK(ctx, appId, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object object) {
                load(pid);
            }

            @Override
            public void onInitFail(Object object) {
                log("sdk init fail!");
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    /**
     * Forwards the splash ad's impression, click, close and show-error events to the base class.
     * Opened, finished and skipped events are only logged.
     */
    private SplashAdInteractionListener adListener = new SplashAdInteractionListener() {

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            notifyCloseAd();
        }

        @Override
        public void onAdError(@NonNull AdError error) {
            String msg = "onAdError code: " + error.getCode()
                    + ", message: " + error.getMessage();
            log(msg);
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdFinished() {
            log("onAdFinished");
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
            // The impression, not onAdOpened, is what reports the ad as shown.
            notifyShowAd();
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");
        }

        @Override
        public void onAdSkipped() {
            log("onAdSkipped");
        }
    };

    @Override
    public void startShowAd() {
        log("startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoaded is checked again on the UI thread because the ad can expire or be
                // cleared between posting and running. If the check fails, nothing is shown and
                // nothing is reported.
                if (isLoaded()) {
                    splashAd.show();
                }
            }
        });
    }
}
