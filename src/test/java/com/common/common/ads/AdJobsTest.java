/*
 * Drives the ad flows from app start. Each test puts the zone list into the server store, starts
 * UserApp and the host, and calls AdsManagerHelper as the engine would. It then lets looper time
 * pass with await until the game log callbacks or the Unity SDK class's recorded state show the
 * outcome. The tests cover the config fetch and a single SDK init, banner placement and removal,
 * interstitial cool-down from the zone and from the online config, video reward only on
 * completion, and fallback across platforms on no fill or timeout.
 */
package com.common.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.common.helper.AdsManagerHelper;
import com.common.server.GameServer;
import com.synovan.adapters.UnityInitManager;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The ad jobs from the start: the stand-in server holds the zones before UserApp starts, the game
 * asks for ads through AdsManagerHelper as the engine would, and what it gets back is read from
 * the game's log (GAME) and the host activity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = AdJobsTest.AdsApp.class)
public class AdJobsTest extends AdTestSupport {
    /** One zone of each type: banner, interstitial (60 s apart), video on two Unity platforms (642, then 244 as sub-id 24401). */
    private static final String ZONES = "["
            + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":642,\"adIdVals\":\"g1,bannerP\"}]},"
            + "{\"adzCode\":\"inter1\",\"adzType\":1,\"interval\":60,\"reqOutTime\":3,\"adPlatDistribConfigs\":[{\"platId\":642,\"adIdVals\":\"g1,interP\"}]},"
            + "{\"adzCode\":\"video1\",\"adzType\":4,\"reqOutTime\":3,\"adPlatDistribConfigs\":[{\"platId\":642,\"adIdVals\":\"g1,videoP\",\"price\":2.5},"
            + "{\"platId\":24401,\"adIdVals\":\"g1,videoP2\",\"price\":1.5}]}]";

    @Before
    public void setUp() throws Exception {
        // Must run before start(): the app reads the zones from the store when it fetches its
        // config at start-up.
        server.store.put("ads.zones", ZONES);
    }

    /** The program's start: UserApp, the host activity; waits for the ad SDK's init. */
    private static Activity start() throws Exception {
        // The ready condition is the Unity SDK's init, which needs the game id g1 named in the
        // zones.
        return start(() -> UnityInitManager.getInstance().isInit());
    }

    @Test
    public void startFetchesZonesAndInitialisesUnityOnce() throws Exception {
        start();
        // Any GET whose path starts with /get/config counts; the query is not checked.
        assertTrue(server.calls.stream().anyMatch(call -> call.startsWith("GET /get/config")));
        // Three zones come from ZONES, and all of them name game id g1, yet init must be called
        // just once with it.
        assertEquals(3, AdsManagerHelper.getInstance().getZones().size());
        assertEquals(List.of("g1"), UnityAds.initCalls);
        // The inter1 zone's interval of 60 becomes the helper's interstitial interval.
        assertEquals(60, AdsManagerHelper.getInstance().getInterstitialInterval());
    }

    @Test
    public void bannerShowsInHostClickIsToldAndHideRemovesIt() throws Exception {
        Activity host = start();
        AdsManagerHelper.getInstance().showBanner();
        // Searching the host's decor view means the banner counts as shown only once it is
        // attached to the host's window.
        await(() -> find(host.getWindow().getDecorView(), BannerView.class) != null);
        BannerView banner = find(host.getWindow().getDecorView(), BannerView.class);
        assertEquals("bannerP", banner.getPlacementId());
        // The banner's platform entry has no price, so its show callback carries ecpm=0.0.
        await(() -> told("69", "adzType=0", "ecpm=0.0"));

        banner.performClick();
        await(() -> told("71", "adzType=0"));

        AdsManagerHelper.getInstance().hiddenBanner();
        // Waiting for null checks that hiding detaches the view from the host, not just that it
        // stops drawing.
        await(() -> find(host.getWindow().getDecorView(), BannerView.class) == null);
    }

    @Test
    public void interstitialShowsClosesAndSecondShowInsideIntervalIsRefused() throws Exception {
        start();
        AdsManagerHelper.getInstance().loadInterstitial();
        // core(1) is the interstitial zone's core, looked up by adzType 1.
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> "interP".equals(UnityAds.getShowing()));
        // The first show must yield exactly one 64 callback, and that callback carries result=1.
        await(() -> callbacks("64").size() == 1);
        assertTrue(callbacks("64").get(0).contains("result=1"));

        UnityAds.clickShowing();
        await(() -> told("71", "adzType=1"));
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.COMPLETED);
        await(() -> callbacks("65").size() == 1);

        // The reload after the close makes sure the second show is refused by the 60 s interval
        // and not for want of an ad. Hence result=0, and nothing is showing.
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> callbacks("64").size() == 2);
        assertTrue(callbacks("64").get(1).contains("result=0"));
        assertNull(UnityAds.getShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onlineCooldownArrivingAfterTheAdConfigRefusesSecondInterstitial6sLater() throws Exception {
        // The zone's interval drops to 5 s, while the online config sets a 40 s rule for installs
        // from day 0 on.
        server.store.put("ads.zones", ZONES.replace("\"interval\":60", "\"interval\":5"));
        server.store.put("config.ad_insert_diffuser_switch", "1");
        server.store.put("config.ad_insert_diffuser", "{\"activeDaysRules\":[{\"minDays\":0,\"baseSeconds\":40}]}");
        // a fresh install: the online config is not answered (retried 5 s later) until the ad config is in
        GameServer.Handler online = ((Map<String, GameServer.Handler>) field(server, "routes")).get("/");
        // The throwing handler makes each online config request fail, so only the ad config's
        // interval applies until a retry succeeds.
        server.route("/", call -> {
            throw new IllegalStateException("busy");
        });
        start();
        assertEquals(5, AdsManagerHelper.getInstance().getInterstitialInterval());
        server.route("/", online);
        // Once the handler is back, a retry applies baseSeconds 40, which replaces the zone's 5 s.
        await(() -> AdsManagerHelper.getInstance().getInterstitialInterval() == 40);

        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> "interP".equals(UnityAds.getShowing()));
        long shown = System.currentTimeMillis();
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.COMPLETED);
        // Waits over 6 s after the show, which is past the zone's 5 s but inside 40 s. A refusal
        // here therefore proves that the online 40 s rule is in force.
        await(() -> core(1).isLoaded() && System.currentTimeMillis() - shown > 6000);
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> callbacks("64").size() == 2);
        assertTrue(callbacks("64").get(1).contains("result=0"));
    }

    @Test
    public void videoRewardsOnlyWhenWatchedToTheEnd() throws Exception {
        start();
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        // The flag passed to showVideo comes back as videoFlag in the 67 callback, here 7 and
        // later 8.
        AdsManagerHelper.getInstance().showVideo(7);
        await(() -> "videoP".equals(UnityAds.getShowing()));
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.COMPLETED);
        await(() -> callbacks("67").size() == 1);
        assertTrue(callbacks("67").get(0).contains("videoFlag=7"));
        assertTrue(callbacks("67").get(0).contains("result=1"));
        // Platform 642 is the first entry and serves, so its price 2.5 is reported as the ecpm.
        assertTrue(told("69", "adzType=4", "ecpm=2.5"));

        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(8);
        await(() -> "videoP".equals(UnityAds.getShowing()));
        // A skipped video is answered with result=0 for flag 8.
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.SKIPPED);
        await(() -> callbacks("67").size() == 2);
        assertTrue(callbacks("67").get(1).contains("videoFlag=8"));
        assertTrue(callbacks("67").get(1).contains("result=0"));
    }

    @Test
    public void noFillAndTimeoutMoveToNextPlatformAndNoneLeftIsToldAsFailure() throws Exception {
        start();
        // NO_FILL on the first placement moves the load on to videoP2, whose price of 1.5 then
        // appears as the ecpm.
        UnityAds.setAnswer("videoP", UnityAds.Answer.NO_FILL);
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(3);
        await(() -> "videoP2".equals(UnityAds.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=1.5"));

        // the next load: the first platform never answers (3 s timeout), the second has no fill
        UnityAds.setAnswer("videoP", UnityAds.Answer.NONE);
        UnityAds.setAnswer("videoP2", UnityAds.Answer.NO_FILL);
        // the user skips the interstitial shown as the video (244): no reward
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.SKIPPED);
        await(() -> callbacks("67").size() == 1);
        assertTrue(callbacks("67").get(0).contains("result=0"));
        // The first wait sees the reload start and the second sees it end. loading is the
        // in-flight marker, read by reflection. The pair makes sure the failing round (3 s
        // timeout, then no fill) has run to the end before the load state is checked.
        await(() -> field(core(4), "loading") != null);
        await(() -> field(core(4), "loading") == null);
        // With both platforms failed nothing is loaded, so the next show is answered with result=0
        // under flag 4.
        assertFalse(core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(4);
        await(() -> callbacks("67").size() == 2);
        assertTrue(callbacks("67").get(1).contains("videoFlag=4"));
        assertTrue(callbacks("67").get(1).contains("result=0"));
    }
}
