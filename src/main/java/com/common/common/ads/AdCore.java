/*
 * An ad moves through holders: bidders while the auction runs, order as the queue asked one at a
 * time, loading for the adapter being asked, loaded for a filled ad, and showing for the one on
 * screen. Adapters report back through the listener methods, and fill, fail, show, close and
 * reward reports are checked against the expected holder. This means late answers from dropped
 * adapters change nothing. After an interstitial, video or native ad closes, the zone loads again
 * on its own; a splash does not reload, and a banner stays until hideBanner.
 */
package com.common.common.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleySingleton;
import com.common.common.helper.AdsManagerHelper;
import com.google.gson.Gson;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.synovan.adapters.AdapterBase;
import com.utils.AdsBidType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.callback.CallbackDispatcher;
import app.interstitial.cooldown.InterstitialCooldownManager;
import bidding.BidRequest;
import bidding.BidResult;
import config.PlatConfig;
import listener.AdContext;
import listener.AdEventListener2;
import listener.AdRequestListener2;
import listener.AdSettingsListener;

/**
 * The core of one ad zone: it creates the zone's adapters, holds the auction of its bidding
 * platforms (the highest price wins, the others are told they lost) and asks the winner and then
 * the waterfall platforms in the zone's order until one fills; it shows the loaded ad and tells
 * the game through CallbackDispatcher (banner and interstitial click, interstitial shown and
 * closed, video play result, ecpm). Runs on the main thread.
 */
public class AdCore implements AdContext, AdEventListener2, AdRequestListener2, AdSettingsListener {
    /** Where server-side bids are sent (the bid server). */
    static final String BID_URL = "https://adbid.example/bid";

    /**
     * The zone's type picks the adapter set and the show, close and report paths below.
     */
    public final PlatConfig zone;
    /**
     * Handler on the main looper. The timeouts and the bid answers from the background thread all
     * come back to the main thread through it.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Waterfall queue in the zone's platform order, asked from the front. The auction winner is
     * put at its head.
     */
    private final List<AdapterBase> order = new ArrayList<>();
    /**
     * Bidding adapters of the running auction. It is emptied when the auction closes, so late bid
     * prices are ignored.
     */
    private final List<AdapterBase> bidders = new ArrayList<>();
    /**
     * Bid answers still due. Non-zero means an auction is running, and it blocks a new load.
     */
    private int bidsPending;
    /**
     * The adapter being asked now. A fill or fail from any other adapter is ignored.
     */
    private AdapterBase loading;
    /**
     * Filled and waiting to be shown; it moves to showing when shown.
     */
    private AdapterBase loaded;
    /**
     * The ad on screen. There is at most one, so show refuses while this is set.
     */
    private AdapterBase showing;
    /**
     * Set by onShowAd for the current show. False at close means the ad never appeared.
     */
    private boolean shown;
    /**
     * Set by onVideoRewarded. A video counts as played only when both this and shown are true.
     */
    private boolean rewarded;
    /**
     * True while the game wants the banner or native on screen, so a fill is shown at once.
     */
    private boolean bannerWanted;
    /** Where a banner or splash is shown: a layer over the host activity's content. */
    private RelativeLayout place;
    /**
     * The game's flag from the last show call, sent back with the video result.
     */
    private int videoFlag;
    /**
     * When the current show began; it is reported with the video result.
     */
    private long showStart;
    /**
     * Both runnables are kept in fields so removeCallbacks cancels the same instance that was
     * posted.
     */
    private final Runnable showTimeOut = this::onShowTimeOut;
    private final Runnable auctionTimeOut = this::closeAuction;

    public AdCore(PlatConfig zone) {
        this.zone = zone;
    }

    /** Starts loading the zone's ad unless one is loading or loaded. */
    public void load(Activity activity) {
        // A running request, a running auction or a ready ad stops a second load. This guard also
        // keeps show's reload-on-failure from cutting into a load already under way.
        if (loading != null || bidsPending != 0 || (loaded != null && loaded.isLoaded()) || activity == null) {
            return;
        }
        // The lists are rebuilt from the zone's platforms on each load.
        order.clear();
        bidders.clear();
        // Only splash zones get their place here, before the adapters are made, because a
        // 5-argument constructor takes it. Other zones use the place showBanner made, or null.
        if (place == null && zone.adzType == PlatConfig.ADZ_TYPE_SPLASH) {
            place = new RelativeLayout(activity);
        }
        // Bidding adapters wait for the auction; the rest form the waterfall in the zone's order.
        for (AdapterBase adapter : AdapterRegistry.create(zone, activity, place, this)) {
            (adapter.isBidding() ? bidders : order).add(adapter);
        }
        if (bidders.isEmpty()) {
            requestNext();
            return;
        }
        bidsPending = bidders.size();
        int bidTime = 0;
        // The loop runs over a copy because a synchronous onBidPrice can close the auction and
        // clear bidders during the loop.
        for (AdapterBase bidder : new ArrayList<>(bidders)) {
            BidRequest request = bidder.handleBidder();
            // The auction waits for the slowest bidder's request timeout plus one second. With
            // timeouts of 3000 and 5000 ms, it closes after 6000 ms at the latest.
            bidTime = Math.max(bidTime, bidder.getReqOutTime());
            // Only server bids are sent from here. Other bidders stay counted until their
            // onBidPrice comes or the timeout fires.
            if (bidder.getBiddingType() == AdsBidType.S2S) {
                // A server bidder with no request counts as answered at once, with whatever price
                // it holds.
                if (request == null) {
                    onBidPrice(bidder);
                } else {
                    sendBid(bidder, request);
                }
            }
        }
        // If every answer came synchronously, the auction has already closed, so no timeout is
        // posted.
        if (bidsPending > 0) {
            main.postDelayed(auctionTimeOut, bidTime + 1000L);
        }
    }

    @Override
    public void onBidPrice(AdapterBase adapter) {
        // Ignores adapters outside the running auction and answers after it closed. Because
        // bidders is cleared on close, both checks cover late answers.
        if (!bidders.contains(adapter) || bidsPending <= 0) {
            return;
        }
        LogUtil.LogDByDebug(zone.adzCode + " bid price " + adapter.adPlatConfig.platId + ": " + adapter.getAdPrice());
        // The last due answer closes the auction at once instead of waiting for the timeout.
        if (--bidsPending == 0) {
            closeAuction();
        }
    }

    /** The highest positive price wins and is asked first; every other bidder is told it lost to it. */
    private void closeAuction() {
        // Cancels the timeout when the last answer arrives first. Zeroing bidsPending makes later
        // answers get ignored.
        main.removeCallbacks(auctionTimeOut);
        bidsPending = 0;
        List<AdapterBase> ranked = new ArrayList<>(bidders);
        // With prices 2.5, 1.2 and 0, the 2.5 bidder wins and is told 1.2. The other two are told
        // they lost to 2.5 and the winner's platId, and both are finished. If every price is 0,
        // there is no winner, and each bidder gets 0 and "no bid".
        ranked.sort(Comparator.comparingDouble(AdapterBase::getAdPrice).reversed());
        AdapterBase winner = ranked.isEmpty() || ranked.get(0).getAdPrice() <= 0 ? null : ranked.get(0);
        for (AdapterBase bidder : ranked) {
            if (bidder == winner) {
                double second = ranked.size() > 1 ? ranked.get(1).getAdPrice() : 0;
                bidder.checkReceiveBidResult(true, second, "win", new HashMap<>());
            } else {
                bidder.checkReceiveBidResult(false, winner == null ? 0 : winner.getAdPrice(),
                        winner == null ? "no bid" : String.valueOf(winner.adPlatConfig.platId), new HashMap<>());
                // A loser is finished and never asked for an ad.
                bidder.finish();
            }
        }
        bidders.clear();
        if (winner != null) {
            // The winner goes ahead of every waterfall platform.
            order.add(0, winner);
        }
        requestNext();
    }

    /** Asks the next platform; with none left the zone has no ad (the game's show is refused). */
    private void requestNext() {
        // An empty queue ends the load with nothing loaded; isLoaded stays false until a later
        // load fills.
        if (order.isEmpty()) {
            loading = null;
            LogUtil.LogDByDebug(zone.adzCode + " no platform filled");
            return;
        }
        // Removing from the queue means each platform is asked at most once per load.
        loading = order.remove(0);
        loading.handle(0);
    }

    @Override
    public void onReceiveAdSuccess(AdapterBase adapter) {
        // Only the adapter being asked can fill; a late fill from a finished adapter is dropped.
        if (adapter != loading) {
            return;
        }
        loading = null;
        loaded = adapter;
        // The load is over, so platforms not yet asked are finished and the queue is emptied.
        for (AdapterBase rest : order) {
            rest.finish();
        }
        order.clear();
        if (bannerWanted) {
            // after the adapter has finished telling its success (it counts its show from then)
            main.post(() -> {
                // Rechecked when the post runs, because the banner may have been hidden, or the ad
                // shown or replaced, in between.
                if (bannerWanted && loaded == adapter && showing == null) {
                    showLoaded();
                }
            });
        }
    }

    @Override
    public void onReceiveAdFailed(AdapterBase adapter, String message) {
        if (adapter != loading) {
            return;
        }
        LogUtil.LogDByDebug(zone.adzCode + " platform " + adapter.adPlatConfig.platId + " failed: " + message);
        // A timeout failure is also told to the adapter before it is finished; any other message
        // only finishes it.
        if ("time out".equals(message)) {
            adapter.requestTimeOut();
        }
        adapter.finish();
        // A failure moves on to the next platform, so one failing network does not end the load.
        requestNext();
    }

    public boolean isLoaded() {
        return loaded != null && loaded.isLoaded();
    }

    /**
     * Shows the loaded ad. With none loaded the game is told the show failed, and a new load
     * starts.
     */
    public void show(Activity activity, int flag) {
        // Stored before the check so a refused video show still reports the game's own flag.
        videoFlag = flag;
        // A show is refused when no ad is ready or another is on screen. A video then reports
        // result 0 with the current time, an interstitial reports a failed show, and other types
        // report nothing.
        if (!isLoaded() || showing != null) {
            if (zone.adzType == PlatConfig.ADZ_TYPE_VIDEO) {
                CallbackDispatcher.getInstance().reportVideoPlayResult(flag, 0, System.currentTimeMillis());
            } else if (zone.adzType == PlatConfig.ADZ_TYPE_INTERSTITIAL) {
                CallbackDispatcher.getInstance().reportInterstitialShown(0);
            }
            load(activity);
            return;
        }
        showLoaded();
    }

    private void showLoaded() {
        // Moving the ad from loaded to showing makes isLoaded false, so a later load is not
        // blocked while this ad is on screen.
        showing = loaded;
        loaded = null;
        shown = false;
        rewarded = false;
        showStart = System.currentTimeMillis();
        showing.addFullScreenView();
        // A splash place made in load, or a native place taken out at close, is put back over the
        // content of the showing adapter's activity. That adapter's ctx must be an Activity.
        if (place != null && place.getParent() == null) {
            attachPlace((Activity) showing.ctx);
        }
        if (zone.adzType == PlatConfig.ADZ_TYPE_NATIVE) {
            showing.startShowAd(new NativeAdContainer.AdShowParams());
        } else {
            showing.startShowAd();
        }
        // A non-banner ad that does not report onShowAd within the adapter's show timeout is
        // closed as not shown. Banners get no timeout.
        if (zone.adzType != PlatConfig.ADZ_TYPE_BANNER) {
            main.postDelayed(showTimeOut, showing.getShowOutTime());
        }
    }

    private void onShowTimeOut() {
        // Acts only when the ad has not appeared. Closing it then reports a failed interstitial
        // show or a video result of 0.
        if (showing != null && !shown) {
            LogUtil.LogDByDebug(zone.adzCode + " show timed out");
            onCloseAd(showing);
        }
    }

    @Override
    public void onShowAd(AdapterBase adapter) {
        if (adapter != showing) {
            return;
        }
        // The ad appeared, so the show timeout is cancelled.
        main.removeCallbacks(showTimeOut);
        shown = true;
        if (zone.adzType == PlatConfig.ADZ_TYPE_INTERSTITIAL) {
            AdsManagerHelper.getInstance().onInterstitialShown();
            InterstitialCooldownManager.getInstance().onAdDisplayed();
            CallbackDispatcher.getInstance().reportInterstitialShown(1);
        }
        // Ecpm is reported for every zone type, with the showing adapter's price.
        CallbackDispatcher.getInstance().reportAdEcpm(zone.adzType, adapter.getAdPrice());
    }

    @Override
    public void onClickAd(AdapterBase adapter) {
        // Reported for any adapter, with only the zone's type.
        CallbackDispatcher.getInstance().reportAdClick(zone.adzType);
    }

    @Override
    public void onCloseAd(AdapterBase adapter) {
        // Banners are never closed here; they stay until hideBanner.
        if (adapter != showing || zone.adzType == PlatConfig.ADZ_TYPE_BANNER) {
            return;
        }
        main.removeCallbacks(showTimeOut);
        // Cleared so that show accepts the next ad.
        showing = null;
        // a closed native is not shown again until the game asks
        bannerWanted = false;
        adapter.finish();
        // Splash and native ads leave the activity's content with their place; the place object
        // itself is kept for the next show.
        if (zone.adzType == PlatConfig.ADZ_TYPE_SPLASH || zone.adzType == PlatConfig.ADZ_TYPE_NATIVE) {
            detachPlace();
        }
        // A splash is not reloaded and reports nothing to the game.
        if (zone.adzType == PlatConfig.ADZ_TYPE_SPLASH) {
            return;
        } else if (zone.adzType == PlatConfig.ADZ_TYPE_INTERSTITIAL) {
            if (shown) {
                CallbackDispatcher.getInstance().reportInterstitialClosed();
            } else {
                CallbackDispatcher.getInstance().reportInterstitialShown(0);
            }
        } else if (zone.adzType == PlatConfig.ADZ_TYPE_VIDEO) {
            // Result 1 needs both flags set. Closing early or a show timeout gives 0.
            tellVideoResult(shown && rewarded ? 1 : 0);
        }
        // Interstitial, video and native zones start loading the next ad in the closed adapter's
        // activity.
        load((Activity) adapter.ctx);
    }

    private void tellVideoResult(int result) {
        CallbackDispatcher.getInstance().reportVideoPlayResult(videoFlag, result, showStart);
    }

    @Override
    public void onVideoStarted(AdapterBase adapter) {
    }

    @Override
    public void onVideoCompleted(AdapterBase adapter) {
    }

    @Override
    public void onVideoRewarded(AdapterBase adapter, String reward) {
        // A reward from any adapter other than the showing one is ignored.
        if (adapter == showing) {
            rewarded = true;
        }
    }

    /** The banner's place at the bottom of the activity; the banner is shown there once loaded. */
    public void showBanner(Activity activity) {
        bannerWanted = true;
        // The place is made and attached once; later calls reuse it until hideBanner drops it.
        if (place == null) {
            place = new RelativeLayout(activity);
            attachPlace(activity);
        }
        // A banner already on screen stays, and no second one is shown.
        if (showing != null) {
            return;
        }
        if (isLoaded()) {
            showLoaded();
        } else {
            // After this load fills, onReceiveAdSuccess shows the ad because bannerWanted is set.
            load(activity);
        }
    }

    private void attachPlace(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The place fills the content view. Added last, it sits above what the activity already
        // shows.
        content.addView(place, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideBanner() {
        bannerWanted = false;
        // Every adapter in any of the three holders is finished, whatever its state.
        for (AdapterBase adapter : new AdapterBase[]{loading, loaded, showing}) {
            if (adapter != null) {
                adapter.finish();
            }
        }
        loading = null;
        loaded = null;
        showing = null;
        if (place != null) {
            detachPlace();
            // Dropping the place makes the next showBanner build and attach a new one.
            place = null;
        }
    }

    /** Empties the place and takes it out of the content; a closed native's place is out already. */
    private void detachPlace() {
        place.removeAllViews();
        if (place.getParent() != null) {
            ((ViewGroup) place.getParent()).removeView(place);
        }
    }

    /** Sends a server-side bid request to the bid server; its answer goes to the adapter. */
    private void sendBid(AdapterBase bidder, BidRequest request) {
        String url = VolleySingleton.rewriteUrl(BID_URL);
        // Network work runs on a thread named ad-bid, and the answer is handed back to the main
        // thread.
        new Thread(() -> {
            BidResult result = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Each step, connecting and reading, gets five seconds; a slower server counts as
                // no answer.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Writing a body makes HttpURLConnection send a POST, with the request as UTF-8
                // JSON.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
                }
                // Only a 200 answer is parsed; any other code leaves result null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        in.transferTo(body);
                        result = new Gson().fromJson(body.toString("UTF-8"), BidResult.class);
                    }
                }
            } catch (Exception e) {
                LogUtil.LogE("bid request failed " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Copied to a final local so the lambda can use it.
            BidResult answer = result;
            main.post(() -> {
                // With an answer, the adapter takes the bid result. With none, from an error or a
                // non-200 code, the bidder counts as answered with its current price.
                if (answer != null) {
                    bidder.onBidResult(answer);
                } else {
                    onBidPrice(bidder);
                }
            });
        }, "ad-bid").start();
    }
}
