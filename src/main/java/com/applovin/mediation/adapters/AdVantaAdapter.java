/*
 * Connects AppLovin MAX mediation to the AdVanta banner, interstitial and rewarded ads, and
 * mirrors each ad event to AdPriceReporter. Each load method stores the placement id and the MAX
 * ad unit id in fields and asks AdVantaInitManager to initialize the SDK with that placement id.
 * On success it switches to the activity's UI thread to build the AdVanta ad object with a
 * listener that wraps the MAX listener, then starts the load. The three inner listener classes
 * turn AdVanta callbacks into MAX listener calls and reporter events, reading the outer id fields
 * at callback time. The show methods require a loaded ad and a live activity, and onDestroy
 * releases all three ad objects.
 */
package com.applovin.mediation.adapters;

import app.ads.bridge.AdListenerBridge;
import app.ads.bridge.AdPlayBridge;

import android.app.Activity;
import android.text.TextUtils;

import com.adv.advanta.ad.banner.AdVantaBannerAd;
import com.adv.advanta.ad.interstitial.AdVantaIntAd;
import com.adv.advanta.ad.video.AdVantaVideoAd;
import com.adv.advanta.listener.AdVantaAdListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.synovan.adapters.AdVantaInitManager;
import com.synovan.adapters.SdkInitManagerBase;
import com.jh.report.AdPriceReporter;

import config.VirIdsInfo;

import java.util.HashMap;

public class AdVantaAdapter extends MediationAdapterBase implements MaxAdViewAdapter,
        MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Placement id and MAX ad unit id for each format, paired as (xId, xUnionId). Each load writes
     * the pair, and listeners and show methods read it later, so a newer load of the same format
     * changes the ids that earlier callbacks report with.
     */
    private String interId;
    private String interUnionId;
    private String bannerId;
    private String bannerUnionId;
    private String videoId;
    private String videoUnionId;

    @Override
    public String getAdapterVersion() {
        // Fixed strings handed to MAX; nothing here checks them against the AdVanta SDK actually
        // linked.
        return "1.0.0.0";
    }

    @Override
    public String getSdkVersion() {
        return "1.0.0";
    }

    public AdVantaAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity,
            final OnCompletionListener onCompletionListener) {
        // Reports success at once without touching the AdVanta SDK; the real initialization is
        // deferred to each load call, keyed by its placement id.
        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters maxAdapterResponseParameters,
            MaxAdFormat maxAdFormat, Activity activity, MaxAdViewAdapterListener maxAdViewAdapterListener) {
        // The AdVanta placement id comes from the MAX third-party placement setting; the MAX ad
        // unit id is kept separately for reporting.
        String toloadId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        log("Loading " + maxAdFormat.getLabel() + " ad view ad..." + toloadId);

        // Stored before initialization starts so the UI runnable and BannerListener, which run
        // later, find the ids of this request.
        bannerId = toloadId;
        bannerUnionId = maxAdapterResponseParameters.getAdUnitId();
        // With an empty or null placement id the method returns without loading and without
        // calling any MAX listener method.
        if (!TextUtils.isEmpty(toloadId)) {
            // initSDK runs on every load, not once per adapter, and its listener decides between
            // loading and failing.
            AdVantaInitManager.getInstance().initSDK(activity, toloadId, new SdkInitManagerBase.SdkInitListener() {
                @Override
                public void onInitSucceed(Object object) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned to the bannerAd field before load, because
                            // BannerListener.onAdLoadSuccess hands that field to MAX and reports
                            // INTERNAL_ERROR if it has become null.
                            bannerAd = new AdVantaBannerAd(activity, "BANNER",
                                    0, new BannerListener(maxAdViewAdapterListener));
                            // Loads bannerId from the field, not the local id, so a newer
                            // loadAdViewAd that ran before this runnable wins.
                            bannerAd.load(bannerId);
                            AdPriceReporter.getInstance().reportRequestAd(bannerId, bannerUnionId);
                        }
                    });
                }

                @Override
                public void onInitFail(Object object) {
                    // An initialization failure becomes NOT_INITIALIZED, and no request is
                    // reported to AdPriceReporter in this case.
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
                }
            });

        }
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters,
            Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        log(" loadInterstitialAd ");

        // Same sequence as the banner path: store ids, init, then create and load on the UI
        // thread.
        String toloadId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        interId = toloadId;
        interUnionId = maxAdapterResponseParameters.getAdUnitId();
        if (!TextUtils.isEmpty(toloadId)) {

            AdVantaInitManager.getInstance().initSDK(activity, toloadId, new SdkInitManagerBase.SdkInitListener() {
                @Override
                public void onInitSucceed(Object object) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener created here wraps the MAX listener of this call, so
                            // each load gets its own InterListener.
                            instertitial = new AdVantaIntAd(activity, "INTERSTITAL",
                                    1, new InterListener(maxInterstitialAdapterListener));
                            instertitial.load(interId);
                            // The request is reported after load has been started, with the ids
                            // currently in the fields.
                            AdPriceReporter.getInstance().reportRequestAd(interId, interUnionId);
                        }
                    });

                }

                @Override
                public void onInitFail(Object object) {
                    // Init failure is surfaced as NOT_INITIALIZED through the interstitial
                    // listener.
                    maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
                }
            });
        }
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters, Activity activity,
            MaxRewardedAdapterListener maxRewardedAdapterListener) {
        // Despite the local name, this holds the AdVanta placement id for the rewarded ad.
        String unityGameId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();
        log("loadRewardedAd   slotId " + unityGameId);
        videoId = unityGameId;
        videoUnionId = maxAdapterResponseParameters.getAdUnitId();
        if (!TextUtils.isEmpty(unityGameId)) {
            AdVantaInitManager.getInstance().initSDK(activity, unityGameId, new SdkInitManagerBase.SdkInitListener() {
                @Override
                public void onInitSucceed(Object object) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The rewarded ad object replaces mVideoView; showRewardedAd and
                            // onDestroy act on whichever object was created last.
                            mVideoView = new AdVantaVideoAd(activity, "VIDEO", 4,
                                    new VideoListener(maxRewardedAdapterListener));
                            mVideoView.load(videoId);
                            AdPriceReporter.getInstance().reportRequestAd(videoId, videoUnionId);

                        }
                    });

                }

                @Override
                public void onInitFail(Object object) {
                    // Init failure is surfaced as NOT_INITIALIZED through the rewarded listener.
                    maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Each ad object is destroyed and nulled, so later show calls take the AD_NOT_READY branch
        // and BannerListener.onAdLoadSuccess takes its INTERNAL_ERROR branch.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }

        if (instertitial != null) {
            instertitial.destroy();
            instertitial = null;
        }

        if (mVideoView != null) {
            mVideoView.destroy();
            mVideoView = null;

        }
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters maxAdapterResponseParameters,
            Activity activity, MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        log(" showInterstitialAd ");
        // Any one of these conditions fails the show with AD_NOT_READY. They are checked on the
        // calling thread before anything is posted to the UI thread, so a failure is reported
        // synchronously.
        if (instertitial == null || activity == null || activity.isFinishing() || !instertitial.isLoad()) {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The show itself runs on the UI thread; display, click and close are then
                // delivered through InterListener.
                instertitial.show(activity);
                // Called right after show with the interstitial id pair, independent of whether
                // onAdShow follows.
                AdPriceReporter.getInstance().postShowTimeOut(interId, interUnionId);
            }
        });

    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters maxAdapterResponseParameters,
            Activity activity, MaxRewardedAdapterListener maxRewardedAdapterListener) {
        log(" showRewardedAd ");
        // Same readiness checks as the interstitial path, against mVideoView.
        if (mVideoView == null || activity == null || activity.isFinishing() || !mVideoView.isLoad()) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoView.show(activity);
                // Posted after show with the rewarded id pair, mirroring the interstitial flow.
                AdPriceReporter.getInstance().postShowTimeOut(videoId, videoUnionId);
            }
        });
    }

    /**
     * Set in loadAdViewAd's UI runnable, handed to MAX on load success and cleared by onDestroy.
     */
    private AdVantaBannerAd bannerAd;

    /**
     * Maps banner callbacks to MAX ad view callbacks and reporter events; one instance is created
     * per banner load.
     */
    private final class BannerListener implements AdVantaAdListener {
        /**
         * Written in onAdShow and read when clicks are reported; volatile so a write from one
         * thread is seen by a later read on another. It stays false until onAdShow runs.
         */
        private volatile boolean canOnlineInstall;
        /**
         * Filled by onAdCreativeId and onFailAdvantaCreativeId and passed to reportShowAd, so the
         * ids travel with the show report only if those callbacks arrive before onAdShow.
         */
        private HashMap<String, Object> adVantaCreativeId = new HashMap<String, Object>();
        MaxAdViewAdapterListener maxAdViewAdapterListener;

        public BannerListener(final MaxAdViewAdapterListener maxAdViewAdapterListener) {
            this.maxAdViewAdapterListener = maxAdViewAdapterListener;
        }

        @Override
        public void onAdLoadSuccess() {
            log("banner onAdLoadSuccess ");
            // bannerAd can be null here if onDestroy ran between load and this callback; MAX then
            // gets INTERNAL_ERROR and the reporter gets code -999 with an empty message.
            if (bannerAd != null) {
                AdPriceReporter.getInstance().reportRequestAdScucess(bannerId, "", bannerUnionId);
                maxAdViewAdapterListener.onAdViewAdLoaded(bannerAd);
            } else {
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
                AdPriceReporter.getInstance().reportRequestAdError(bannerId, -999, "", bannerUnionId);
            }
        }

        @Override
        public void onAdLoadFailure(String s) {
            log("banner onAdLoadFailure " + s);
            // Every AdVanta load failure is reported to MAX as NO_FILL; the raw message reaches
            // only the reporter.
            maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            AdPriceReporter.getInstance().reportRequestAdError(bannerId, -999, s, bannerUnionId);
        }

        @Override
        public void onAdClick() {
            log("banner onAdClick ");
            // Click reports carry no extras, and the canOnlineInstall value from the last
            // onAdShow.
            AdPriceReporter.getInstance().reportClickAd(bannerId, "", bannerUnionId, null, canOnlineInstall);
            maxAdViewAdapterListener.onAdViewAdClicked();
        }

        @Override
        public void onAdClose() {
            // Close is only logged for banners; MAX gets no callback.
            log("banner onAdClose ");

        }

        @Override
        public void onAdShow(boolean canOnlineInstall, String duration) {
            log("banner onAdShow ");

            this.canOnlineInstall = canOnlineInstall;
            // The banner show report omits the duration argument that the interstitial and
            // rewarded show reports pass on.
            AdPriceReporter.getInstance().reportShowAd(bannerId, "",
                    bannerUnionId, adVantaCreativeId, canOnlineInstall);
            maxAdViewAdapterListener.onAdViewAdDisplayed();

        }

        @Override
        public void onPlayChallengeStarted() {
            // For banners, the playable callbacks only hand this listener to the bridge classes;
            // MAX and the reporter are not told.
            AdPlayBridge.setPlayAdsListener(this);
        }

        @Override
        public void onPlayEndCardShown(boolean isWin) {
            AdPlayBridge.setPlayAdsListenerEnabled(this, isWin);
        }

        @Override
        public void onAdPlay() {
            AdPlayBridge.removePlayAdsListener(this);
        }

        @Override
        public void onAdCompleted() {
            AdListenerBridge.addAdListener(this);
        }

        @Override
        public void onAdCreativeId(String creativeId, String adid) {
            log(" onAdCreativeId creativeId " + creativeId + " advantaAdId " + adid);
            // Repeated callbacks overwrite the same keys, so only the latest creative id and ad id
            // are kept.
            adVantaCreativeId.put("creative_id", creativeId);
            adVantaCreativeId.put("advanta_ad_id", adid);
        }

        @Override
        public void onFailAdvantaCreativeId(String advantaCreativeId) {
            log(" onFailAdvantaCreativeId failAdvantaCreativeId " + advantaCreativeId);
            // Kept under its own key, so a failed creative id and a successful pair can both be
            // present in the map.
            adVantaCreativeId.put("fail_advanta_creative_id", advantaCreativeId);
        }

        @Override
        public void onAdShowFailure(String errorString) {
            // Show failures go to the reporter with code -999 and the SDK message, then to MAX as
            // INTERNAL_ERROR.
            AdPriceReporter.getInstance().reportShowAdAdError(bannerId, -999, errorString, bannerUnionId);
            maxAdViewAdapterListener.onAdViewAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
        }
    }

    /**
     * Created in loadInterstitialAd's UI runnable; isLoad() on it gates showInterstitialAd.
     */
    private AdVantaIntAd instertitial;
    private AdVantaVideoAd mVideoView;

    /**
     * Interstitial counterpart of BannerListener, also tracking close, playable and show-duration
     * events.
     */
    private final class InterListener implements AdVantaAdListener {
        private volatile boolean canOnlineInstall;
        private HashMap<String, Object> adVantaCreativeId = new HashMap<String, Object>();
        MaxInterstitialAdapterListener maxInterstitialAdapterListener;

        public InterListener(MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
            this.maxInterstitialAdapterListener = maxInterstitialAdapterListener;
        }

        @Override
        public void onAdLoadSuccess() {
            log("Interstitial onRecieveSuccess");
            // MAX is told of the load before the reporter records success.
            maxInterstitialAdapterListener.onInterstitialAdLoaded();
            AdPriceReporter.getInstance().reportRequestAdScucess(interId, "", interUnionId);
        }

        @Override
        public void onAdLoadFailure(String errorString) {
            log("Interstitial onAdLoadFailure " + errorString);
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
            // As with banners, every load failure becomes NO_FILL for MAX, and -999 plus the
            // message goes to the reporter.
            AdPriceReporter.getInstance().reportRequestAdError(interId, -999, errorString, interUnionId);
        }

        @Override
        public void onAdClick() {
            log("interstitial ad clicked.");
            maxInterstitialAdapterListener.onInterstitialAdClicked();
            AdPriceReporter.getInstance().reportClickAd(interId, "", interUnionId, null, canOnlineInstall);
        }

        @Override
        public void onAdClose() {
            log("interstitial ad closed.");
            // The close is recorded before MAX hears onInterstitialAdHidden.
            AdPriceReporter.getInstance().reportCloseAd(interId, interUnionId);
            maxInterstitialAdapterListener.onInterstitialAdHidden();
        }

        @Override
        public void onAdShow(boolean canOnlineInstall, String duration) {
            this.canOnlineInstall = canOnlineInstall;
            log(" interstitial ad impression. interId " + interId + " canOnlineInstall " + canOnlineInstall);
            AdPriceReporter.getInstance().reportShowAd(interId, "",
                    interUnionId, adVantaCreativeId, canOnlineInstall, duration);
            maxInterstitialAdapterListener.onInterstitialAdDisplayed();
        }

        @Override
        public void onPlayChallengeStarted() {
            log(" onPlayChallengeStarted ");
            // Looks up a config by ad unit id and placement id; if none is found, the first-touch
            // event is skipped and only logged.
            VirIdsInfo virIdsInfo = AdPriceReporter.getInstance().getChildConfig(interUnionId, interId, false);
            if (virIdsInfo == null) {
                log(" onPlayChallengeStarted null ");
                return;
            }
            HashMap<String, Object> extra = new HashMap<>();
            // The first touch is sent as a separate event flagged playable_first_touch = 1, not
            // through reportClickAd, and MAX is not notified.
            extra.put("playable_first_touch", 1);
            AdPriceReporter.getInstance().adsOnClickNewEvent(virIdsInfo, "", canOnlineInstall, extra);
        }

        @Override
        public void onPlayEndCardShown(boolean isWin) {
            log(" onPlayEndCardShown ");
            // Showing the end card counts as a click for MAX and the reporter. For example isWin =
            // false sends playable_level_complete = "lose" with is_playable = 1.
            maxInterstitialAdapterListener.onInterstitialAdClicked();
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("playable_level_complete", isWin ? "win" : "lose");
            extra.put("is_playable", 1);
            AdPriceReporter.getInstance().reportClickAd(interId, "", interUnionId, extra, canOnlineInstall);

        }

        @Override
        public void onAdPlay() {
            log(" onAdPlay ");
            // The start of play also counts as a click, with only is_playable = 1 in the extras.
            maxInterstitialAdapterListener.onInterstitialAdClicked();
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("is_playable", 1);
            AdPriceReporter.getInstance().reportClickAd(interId, "", interUnionId, extra, canOnlineInstall);
        }

        @Override
        public void onAdCompleted() {
            // Completion of an interstitial grants nothing; it only registers this listener with
            // AdListenerBridge.
            AdListenerBridge.addAdListener(this);
        }

        @Override
        public void onAdCreativeId(String creativeId, String adid) {
            log(" onAdCreativeId creativeId " + creativeId + " advantaAdId " + adid);
            adVantaCreativeId.put("creative_id", creativeId);
            adVantaCreativeId.put("advanta_ad_id", adid);

        }

        @Override
        public void onFailAdvantaCreativeId(String advantaCreativeId) {
            log(" onFailAdvantaCreativeId failAdvantaCreativeId " + advantaCreativeId);
            adVantaCreativeId.put("fail_advanta_creative_id", advantaCreativeId);
        }

        @Override
        public void onAdShowFailure(String errorString) {
            AdPriceReporter.getInstance().reportShowAdAdError(interId, -999, errorString, interUnionId);
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
        }
    }

    /**
     * Rewarded counterpart of InterListener; it also grants the MAX reward when the SDK reports
     * completion.
     */
    private final class VideoListener implements AdVantaAdListener {
        private volatile boolean canOnlineInstall;
        private HashMap<String, Object> adVantaCreativeId = new HashMap<String, Object>();
        MaxRewardedAdapterListener maxRewardedAdapterListener;

        public VideoListener(MaxRewardedAdapterListener maxRewardedAdapterListener) {
            this.maxRewardedAdapterListener = maxRewardedAdapterListener;
        }

        @Override
        public void onAdShow(boolean canOnlineInstall, String duration) {
            log(" Rewarded ad onAdShow ");
            // Stored before the report so this show and later click reports use the same install
            // flag.
            this.canOnlineInstall = canOnlineInstall;
            AdPriceReporter.getInstance().reportShowAd(videoId, "",
                    videoUnionId, adVantaCreativeId, canOnlineInstall, duration);
            maxRewardedAdapterListener.onRewardedAdDisplayed();
        }

        @Override
        public void onPlayChallengeStarted() {
            log(" onPlayChallengeStarted ");
            // Uses the rewarded id pair; a null config skips the first-touch event.
            VirIdsInfo virIdsInfo = AdPriceReporter.getInstance().getChildConfig(videoUnionId, videoId, false);
            if (virIdsInfo == null) {
                log(" onPlayChallengeStarted null ");
                return;
            }
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("playable_first_touch", 1);
            AdPriceReporter.getInstance().adsOnClickNewEvent(virIdsInfo, "", canOnlineInstall, extra);
        }

        @Override
        public void onPlayEndCardShown(boolean isWin) {
            log(" onPlayEndCardShown ");
            // As for interstitials, the end card counts as a MAX click plus a click report
            // carrying win or lose.
            maxRewardedAdapterListener.onRewardedAdClicked();
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("playable_level_complete", isWin ? "win" : "lose");
            extra.put("is_playable", 1);
            AdPriceReporter.getInstance().reportClickAd(videoId, "", videoUnionId, extra, canOnlineInstall);

        }

        @Override
        public void onAdPlay() {
            log(" onAdPlay ");
            // The start of play also counts as a MAX click and is reported with is_playable = 1.
            maxRewardedAdapterListener.onRewardedAdClicked();
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("is_playable", 1);
            AdPriceReporter.getInstance().reportClickAd(videoId, "", videoUnionId, extra, canOnlineInstall);
        }

        @Override
        public void onAdLoadSuccess() {
            log("Rewarded ad onRecieveSuccess paramView ");
            maxRewardedAdapterListener.onRewardedAdLoaded();
            // This success report passes only the placement id and ad unit id, without the
            // empty-string argument the other formats pass.
            AdPriceReporter.getInstance().reportRequestAdScucess(videoId, videoUnionId);

        }

        @Override
        public void onAdLoadFailure(String errorString) {
            log("Rewarded ad onAdLoadFailure " + errorString);
            // Load failures map to NO_FILL for MAX, and -999 plus the message goes to the
            // reporter.
            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
            AdPriceReporter.getInstance().reportRequestAdError(videoId, -999, errorString, videoUnionId);
        }

        @Override
        public void onAdCompleted() {
            log("Rewarded ad video onAdCompleted:");
            // The reward comes from the base class's getReward; each onAdCompleted grants it
            // again.
            MaxReward reward = getReward();
            log("Rewarded user with reward: " + reward);
            // Completion is reported before the user is rewarded through MAX.
            AdPriceReporter.getInstance().reportVideoCompleted(videoId, "", videoUnionId);
            maxRewardedAdapterListener.onUserRewarded(reward);
        }

        @Override
        public void onAdCreativeId(String creativeId, String adid) {
            log(" onAdCreativeId creativeId " + creativeId + " advantaAdId " + adid);
            adVantaCreativeId.put("creative_id", creativeId);
            // The same key overwrite rules as the other listeners apply; the map is sent with the
            // next show report.
            adVantaCreativeId.put("advanta_ad_id", adid);

        }

        @Override
        public void onFailAdvantaCreativeId(String advantaCreativeId) {
            log(" onFailAdvantaCreativeId failAdvantaCreativeId " + advantaCreativeId);
            adVantaCreativeId.put("fail_advanta_creative_id", advantaCreativeId);
        }

        @Override
        public void onAdClose() {
            log("Rewarded ad hidden: ");
            // Close is recorded before MAX is told the ad is hidden.
            AdPriceReporter.getInstance().reportCloseAd(videoId, videoUnionId);
            maxRewardedAdapterListener.onRewardedAdHidden();
        }

        @Override
        public void onAdClick() {
            log("Rewarded ad clicked: ");
            maxRewardedAdapterListener.onRewardedAdClicked();
            // MAX is notified first, then the click is reported with the install flag from the
            // last onAdShow.
            AdPriceReporter.getInstance().reportClickAd(videoId, "", videoUnionId, null, canOnlineInstall);
        }

        @Override
        public void onAdShowFailure(String errorString) {
            AdPriceReporter.getInstance().reportShowAdAdError(videoId, -999, errorString, videoUnionId);
            // Display failures go to the reporter with -999 and to MAX as INTERNAL_ERROR.
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
        }
    }
}
