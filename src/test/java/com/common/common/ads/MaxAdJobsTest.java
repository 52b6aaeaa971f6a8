/*
 * Runs the AppLovin MAX, Amazon and SafeDK paths of the ad flow from app start. Each test writes
 * one zone into the server store, starts through MaxAdsApp so that no SDK, bid or creative record
 * carries over, and drives loads and shows through AdsManagerHelper. It then reads the SDK
 * classes' recorded state, the GAME log callbacks and the queued report events. The tests cover an
 * Amazon bid attached to a MAX rewarded load, creative details in the show and click reports from
 * a BrandSafetyEvent or from CreativeInfoManager, fallback and a single MAX init, client bids
 * against the waterfall, a late bid kept in MaxAdsCache, and Amazon, banner, native and splash
 * zones.
 */
package com.common.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.common.common.helper.AdsManagerHelper;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.analytics.brandsafety.creatives.discoveries.d;
import com.safedk.android.analytics.brandsafety.creatives.infos.CreativeInfo;
import com.safedk.android.analytics.events.BrandSafetyEvent;
import com.synovan.adapters.AmazonSdkManager;
import com.synovan.adapters.BseUtils;
import com.synovan.adapters.MaxSdkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.statistics.GaidSyncHelper;

/**
 * The AppLovin MAX and Amazon ad jobs from the start: each test puts its zones at the stand-in
 * server, starts UserApp and the host activity, asks for ads through AdsManagerHelper as the game
 * does, and reads what the game gets (GAME log) and what the ad reports carry (the event queue).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = MaxAdJobsTest.MaxAdsApp.class)
public class MaxAdJobsTest extends AdTestSupport {
    /** UserApp as a new process starts it: no ads, SDK, bid or SafeDK record of an earlier start. */
    public static class MaxAdsApp extends AdsApp {
        @Override
        public void onCreate() {
            // The MAX and Amazon managers and the SDK classes' static state are cleared first.
            // super.onCreate then clears the Unity and helper state and starts the app, so it has
            // to stay last for the app to start on cleared state.
            forget(MaxSdkManager.class, AmazonSdkManager.class);
            AppLovinSdk.reset();
            MaxRewardedAd.reset();
            AdRegistration.reset();
            StatsCollector.reset();
            CreativeInfoManager.reset();
            super.onCreate();
        }
    }

    /** The program's start with these zones; waits for the ad config. */
    private Activity start(String zones) throws Exception {
        // Wraps the one zone object into the JSON array the config expects.
        server.store.put("ads.zones", "[" + zones + "]");
        // Ready once any zone has been read, since each test here has a single zone.
        return start(() -> !AdsManagerHelper.getInstance().getZones().isEmpty());
    }

    @Test
    public void maxVideoCarriesAmazonBidRewardsAndReportsCreativeInfo() throws Exception {
        // Only the two tests that read reports through event() call this, and they call it before
        // start.
        keepEventsQueued();
        // amazonIds holds an app key and a slot; that slot later appears as amazon_ad_video_slotid
        // on the MAX rewarded ad.
        start("{\"adzCode\":\"video1\",\"adzType\":4,\"reqOutTime\":10,\"amazonIds\":\"amzKey,videoSlot\","
                + "\"adPlatDistribConfigs\":[{\"platId\":760,\"adIdVals\":\"maxVideo\",\"price\":2.0}]}");
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        MaxRewardedAd rewarded = MaxRewardedAd.getInstance("maxVideo");
        // The Amazon response is set as a local extra on the MAX unit. Waiting on it covers the
        // case where it arrives after isLoaded is already true.
        await(() -> rewarded.getLocalExtraParameter("amazon_ad_response") != null);
        assertTrue(rewarded.getLocalExtraParameter("amazon_ad_response") instanceof DTBAdResponse);
        assertEquals("videoSlot", rewarded.getLocalExtraParameter("amazon_ad_video_slotid"));
        assertNotNull("the loaded ad registers with the creative-info provider", BseUtils.getMaxAd("maxVideo"));

        // what SafeDK recorded of the ad: an older record, and the latest one for this unit and placement
        Bundle creative = new Bundle();
        creative.putString("video_url", "https://cdn.example/v.mp4");
        creative.putString("downstream_struct", "VIDEO");
        // The events are added before the show. Every field asserted below matches the "new" event
        // and none matches the "old" one, so the show report must take the latest record for the
        // unit and placement.
        StatsCollector.getInstance().addEvent("old", new BrandSafetyEvent("maxVideo", "maxVideo", 1L, new Bundle(),
                "oldDsp", "https://old.example/", ""));
        StatsCollector.getInstance().addEvent("new", new BrandSafetyEvent("maxVideo", "maxVideo", 2L, creative,
                "dspX", "https://play.google.com/store/apps/details?id=com.game.x", "1|mck|a||2|bgr||3|mck|b"));

        AdsManagerHelper.getInstance().showVideo(5);
        await(() -> "maxVideo".equals(AppLovinSdk.getShowing()));
        await(() -> told("69", "adzType=4", "ecpm=2.0"));
        GaidSyncHelper.Event show = event("ad_show", "video1");
        assertEquals("https://play.google.com/store/apps/details?id=com.game.x", show.params.get("click_url"));
        // com.game.x is the id query value of the click link, which the report carries as the
        // redirect app id.
        assertEquals("com.game.x", show.params.get("redirect_appid"));
        assertEquals("1", show.params.get("redirect_type"));
        assertEquals("dspX", show.params.get("dsp"));
        assertEquals("https://cdn.example/v.mp4", show.params.get("creative_url"));
        assertEquals("VIDEO", show.params.get("creative_type"));
        assertEquals("cr-maxVideo", show.params.get("creativeId"));
        // a click's report also counts the ad's clicks (mck) and background returns (bgr)
        AppLovinSdk.clickShowing();
        await(() -> told("71", "adzType=4"));
        GaidSyncHelper.Event click = event("ad_click", "video1");
        // The event's last field holds two mck entries and one bgr entry, giving counts 2 and 1.
        // The show report was taken before the click and has no click count.
        assertEquals(2, click.params.get("ads_click_cnt"));
        assertEquals(1, click.params.get("backend_count"));
        assertTrue(!show.params.containsKey("ads_click_cnt"));

        // finishShowing(true) is a full watch, so the 67 callback carries result=1 for flag 5.
        AppLovinSdk.finishShowing(true);
        await(() -> callbacks("67").size() == 1);
        assertTrue(callbacks("67").get(0).contains("videoFlag=5"));
        assertTrue(callbacks("67").get(0).contains("result=1"));
    }

    @Test
    public void withoutBrandSafetyEventTheReportTakesSafeDkCreativeInfo() throws Exception {
        keepEventsQueued();
        start("{\"adzCode\":\"video4\",\"adzType\":4,\"reqOutTime\":10,\"adPlatDistribConfigs\":["
                + "{\"platId\":760,\"adIdVals\":\"maxCi\",\"price\":1.0}]}");
        // The fill ties the loaded ad to zone alZone and creative alCr, which both creative
        // entries below share; only the ad unit id tells them apart.
        AppLovinSdk.setAnswer("maxCi", AppLovinSdk.Answer.fill(0.5, "AppLovin", "alZone", "alCr"));
        d discovery = new d();
        // one creative of another ad unit, one of this unit and placement
        discovery.addCreativeInfo(new CreativeInfo("ad0", "com.applovin", "alZone", "alCr", "REWARDED", 9L)
                .setAdUnitId("otherUnit").setContent("wrong", "", "", "https://wrong.example/", ""));
        // This entry matches unit maxCi and supplies buyer9, the click link, the media link and
        // com.other.app. The first entry, for otherUnit, must be passed over even though its zone
        // and creative are the same.
        discovery.addCreativeInfo(new CreativeInfo("ad1", "com.applovin", "alZone", "alCr", "REWARDED", 5L)
                .setAdUnitId("maxCi").setContent("buyer9", "VIDEO", "https://cdn.example/m.mp4", "https://ads.example/click", "com.other.app"));
        // Registered before the load, so the creative lookup at show time can find it.
        CreativeInfoManager.registerNetwork("APPLOVIN", "com.applovin", discovery);

        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(1);
        await(() -> "maxCi".equals(AppLovinSdk.getShowing()));
        // No BrandSafetyEvent was added, so the report's fields must come from the matching
        // creative entry; the ecpm is not checked here.
        await(() -> told("69", "adzType=4"));
        GaidSyncHelper.Event show = event("ad_show", "video4");
        assertEquals("https://ads.example/click", show.params.get("click_url"));
        assertEquals("buyer9", show.params.get("dsp"));
        assertEquals("com.other.app", show.params.get("redirect_appid"));
        assertEquals("1", show.params.get("redirect_type"));
        assertEquals("https://cdn.example/m.mp4", show.params.get("creative_url"));
        assertEquals("VIDEO", show.params.get("creative_type"));
    }

    @Test
    public void noFillMovesToTheNextUnitAndMaxIsInitialisedOnce() throws Exception {
        start("{\"adzCode\":\"video2\",\"adzType\":4,\"reqOutTime\":10,\"adPlatDistribConfigs\":["
                + "{\"platId\":760,\"adIdVals\":\"maxEmpty\",\"price\":3.0},{\"platId\":76001,\"adIdVals\":\"maxFull\",\"price\":1.0}]}");
        // The 3.0 unit has no fill, so the load falls to the 1.0 unit on platform 76001.
        AppLovinSdk.setAnswer("maxEmpty", AppLovinSdk.Answer.of(AppLovinSdk.Answer.NO_FILL));
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(2);
        await(() -> "maxFull".equals(AppLovinSdk.getShowing()));
        // Two platform ids share MAX, yet init ran once.
        assertEquals(1, AppLovinSdk.initCalls.size());

        // closed early: no reward; the reload asks MAX again without a second init
        AppLovinSdk.finishShowing(false);
        await(() -> callbacks("67").size() == 1);
        assertTrue(callbacks("67").get(0).contains("result=0"));
        await(() -> core(4).isLoaded());
        // The reload after the close must reuse the running SDK, so the count stays at one.
        assertEquals(1, AppLovinSdk.initCalls.size());
    }

    @Test
    public void clientBidWinsTheAuctionAndNoBidFallsToTheWaterfall() throws Exception {
        start("{\"adzCode\":\"video3\",\"adzType\":4,\"reqOutTime\":10,\"adPlatDistribConfigs\":["
                + "{\"platId\":760,\"adIdVals\":\"maxWf\",\"price\":1.0},{\"platId\":242,\"adIdVals\":\"maxC2S\"}]}");
        // Platform 242 has no fixed price, so its bid of 3.0 beats the waterfall's 1.0; it serves
        // and is reported with ecpm=3.0.
        AppLovinSdk.setAnswer("maxC2S", AppLovinSdk.Answer.fill(3.0, "APPLOVIN", "maxC2S", "cr-c2s"));
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(1);
        await(() -> "maxC2S".equals(AppLovinSdk.getShowing()));
        await(() -> told("69", "adzType=4", "ecpm=3.0"));
        AppLovinSdk.clickShowing();
        await(() -> told("71", "adzType=4"));

        // the next round: the bidder has no ad, so its price is 0 and the waterfall platform serves
        AppLovinSdk.setAnswer("maxC2S", AppLovinSdk.Answer.of(AppLovinSdk.Answer.NO_FILL));
        // The no-fill answer is set before the close, so the reload that follows the reward
        // already sees no bid.
        AppLovinSdk.finishShowing(true);
        await(() -> callbacks("67").size() == 1);
        assertTrue(callbacks("67").get(0).contains("result=1"));
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(2);
        await(() -> "maxWf".equals(AppLovinSdk.getShowing()));
        // The bidder's price falls to 0, so the waterfall's 1.0 wins and is reported.
        await(() -> told("69", "adzType=4", "ecpm=1.0"));
    }

    @Test
    public void bidCutOffByTimeoutKeepsItsLateAdForTheNextRequest() throws Exception {
        start("{\"adzCode\":\"video5\",\"adzType\":4,\"reqOutTime\":8,\"adPlatDistribConfigs\":["
                + "{\"platId\":760,\"adIdVals\":\"maxWf5\",\"price\":1.0},{\"platId\":242,\"adIdVals\":\"maxLate\"}]}");
        // the bidder's ad comes 12 s after its request, past the 8 s timeout: the waterfall serves
        AppLovinSdk.setAnswer("maxLate", AppLovinSdk.Answer.fill(4.0, "APPLOVIN", "maxLate", "cr-late").after(12000));
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(1);
        await(() -> "maxWf5".equals(AppLovinSdk.getShowing()));
        // The cache key joins unit id, platform id, zone code and adzType: maxLate, 242, video5,
        // 4. The wait checks that the late ad is stored and loaded.
        await(() -> com.synovan.adapters.MaxAdsCache.getMaxAds("maxLate_242_video5_4") != null
                && com.synovan.adapters.MaxAdsCache.getMaxAds("maxLate_242_video5_4").isLoadAds());

        // the reload after the close adopts the late ad at once: it bids 4.0 and wins
        AppLovinSdk.finishShowing(true);
        await(() -> callbacks("67").size() == 1);
        await(() -> core(4).isLoaded());
        // Taking the late ad into the reload removes its cache entry.
        assertEquals(null, com.synovan.adapters.MaxAdsCache.getMaxAds("maxLate_242_video5_4"));
        AdsManagerHelper.getInstance().showVideo(2);
        await(() -> "maxLate".equals(AppLovinSdk.getShowing()));
        // The late bid of 4.0 beats the waterfall's 1.0 and is reported as the ecpm.
        await(() -> told("69", "adzType=4", "ecpm=4.0"));
    }

    @Test
    public void amazonInterstitialBidsOnceRegisteredThenShowsAndCloses() throws Exception {
        start("{\"adzCode\":\"inter1\",\"adzType\":1,\"reqOutTime\":10,\"adPlatDistribConfigs\":["
                + "{\"platId\":872,\"adIdVals\":\"amzApp,interSlot\"}]}");
        // The slot's bid is set before any load. The show report later asserts ecpm=1.5.
        AdRegistration.setBid("interSlot", "p1500");
        // the first round finds the SDK unregistered: no bid, no ad
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> AmazonSdkManager.getInstance().isInit());
        // Waits for the first round to settle, with no load in flight and no bid pending (both
        // read by reflection), before checking that nothing loaded.
        await(() -> field(core(1), "loading") == null && (int) field(core(1), "bidsPending") == 0);
        assertTrue(!core(1).isLoaded());

        // The second round runs with the SDK registered, so the slot's bid arrives and the ad
        // loads.
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> callbacks("64").size() == 1);
        assertTrue(callbacks("64").get(0).contains("result=1"));
        assertTrue(told("69", "adzType=1", "ecpm=1.5"));
        AdRegistration.clickShowing();
        await(() -> told("71", "adzType=1"));
        AdRegistration.closeShowing();
        await(() -> callbacks("65").size() == 1);
        // Across both rounds the SDK was initialised just once, with app key amzApp.
        assertEquals(List.of("amzApp"), AdRegistration.initCalls);
    }

    @Test
    public void appLovinBannerShowsOnceMaxIsInitialisedAndTellsItsClick() throws Exception {
        Activity host = start("{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":["
                + "{\"platId\":658,\"adIdVals\":\"alBanner\"}]}");
        // the first ask starts MAX's init and is refused
        AdsManagerHelper.getInstance().showBanner();
        // The first ask starts MAX's init; the wait on loading then shows that the round ended
        // without a view.
        await(() -> MaxSdkManager.getInstance().isInit());
        await(() -> field(core(0), "loading") == null);
        assertEquals(null, find(host.getWindow().getDecorView(), AppLovinAdView.class));

        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), AppLovinAdView.class) != null);
        AppLovinAdView banner = find(host.getWindow().getDecorView(), AppLovinAdView.class);
        // The view is the AppLovin banner for zone alBanner taken from adIdVals.
        assertEquals("alBanner", banner.getZoneId());
        await(() -> told("69", "adzType=0"));
        banner.performClick();
        await(() -> told("71", "adzType=0"));
    }

    @Test
    public void maxNativeBannerBidsAndShowsInTheBannerPlace() throws Exception {
        Activity host = start("{\"adzCode\":\"banner2\",\"adzType\":0,\"reqOutTime\":10,\"adPlatDistribConfigs\":["
                + "{\"platId\":145,\"adIdVals\":\"maxNative\"}]}");
        AppLovinSdk.setAnswer("maxNative", AppLovinSdk.Answer.fill(0.7, "APPLOVIN", "maxNative", "cr-native"));
        // the first ask starts MAX's init: the bidder has no price and nothing shows
        AdsManagerHelper.getInstance().showBanner();
        await(() -> MaxSdkManager.getInstance().isInit());
        // bidsPending at 0 means the round's bids have settled, so the second ask starts clean.
        await(() -> field(core(0), "loading") == null && (int) field(core(0), "bidsPending") == 0);

        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), MaxNativeAdView.class) != null);
        // The native fill's price of 0.7 is the reported ecpm.
        await(() -> told("69", "adzType=0", "ecpm=0.7"));
        find(host.getWindow().getDecorView(), MaxNativeAdView.class).performClick();
        await(() -> told("71", "adzType=0"));
    }

    @Test
    public void hotSplashLoadsAndShowsThroughTheSplashZone() throws Exception {
        Activity host = start("{\"adzCode\":\"splash1\",\"adzType\":2,\"reqOutTime\":10,\"adPlatDistribConfigs\":["
                + "{\"platId\":760,\"adIdVals\":\"maxSplash\",\"price\":0.8}]}");
        // no game entry shows a splash: its zone's core is driven as the splash core would
        shadowOf(Looper.getMainLooper()).idle();
        // core(2) is the splash zone's core. load and show both take the host activity.
        core(2).load(host);
        await(() -> core(2).isLoaded());
        core(2).show(host, 0);
        await(() -> "maxSplash".equals(AppLovinSdk.getShowing()));
        await(() -> told("69", "adzType=2", "ecpm=0.8"));
        AppLovinSdk.finishShowing(false);
        // After the early close, the core's showing field returns to null, which marks the show as
        // done.
        await(() -> field(core(2), "showing") == null);
    }

    /** The last queued report of the event for the zone. */
    private static GaidSyncHelper.Event event(String name, String adzCode) {
        // Keeps overwriting on each match, so the last matching pending event is returned; the
        // assertion fails when none matches.
        GaidSyncHelper.Event found = null;
        for (GaidSyncHelper.Event event : GaidSyncHelper.getPendingEvents()) {
            if (event.name.equals(name) && adzCode.equals(event.params.get("adzCode"))) {
                found = event;
            }
        }
        assertNotNull("no " + name + " report for " + adzCode, found);
        return found;
    }
}
