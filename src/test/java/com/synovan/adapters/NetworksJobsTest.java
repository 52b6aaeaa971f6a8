/*
 * Runs the Moloco, Pangle, Bigo, Meta and Fyber adapters end to end under Robolectric. Each test
 * passes its zone JSON to start together with the number of zones in it. It then sets prices,
 * no-fill answers or server bids through the SDK classes' static hooks and the server's store.
 * Finally it drives AdsManagerHelper and awaits the logged callbacks, the views in the host, the
 * SDKs' recorded calls and server.calls. Robolectric creates a new application for each test, and
 * NetworksApp clears the five init managers and the six SDK classes before the base start, so no
 * init state or recorded call carries over between tests.
 */
package com.synovan.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.common.common.ads.AdTestSupport;
import com.common.common.helper.AdsManagerHelper;
import com.facebook.ads.AudienceNetworkAds;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.jh.view.NativeBannerView;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.Moloco;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.api.AdBid;
import sg.bigo.ads.api.SplashAd;
import sg.bigo.ads.api.SplashAdLoader;

/**
 * The Moloco, Pangle, Bigo, Meta and Fyber ad jobs from the start: the stand-in server holds the
 * zones (and the server bids, "bid.PLATID") before UserApp starts, the game asks for ads through
 * AdsManagerHelper as the engine would, and what it gets back is read from the game's log (GAME),
 * the host activity, the stand-in SDKs and the stand-in server's calls.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = NetworksJobsTest.NetworksApp.class)
public class NetworksJobsTest extends AdTestSupport {

    /** UserApp as a new process starts it: no ads, SDK or config of an earlier start is left. */
    public static class NetworksApp extends AdsApp {
        @Override
        public void onCreate() {
            // Cleared before super.onCreate so the start re-initialises, and so each initCalls
            // list starts empty for the assertions that expect a single entry.
            forget(MolocoInitManager.class, PangleInitManager.class,
                    BigoSdkManager.class, FyberSdkManager.class, FacebookSdkManager.class);
            Moloco.reset();
            PAGMSdk.reset();
            BigoAdSdk.reset();
            SplashAdLoader.reset();
            AudienceNetworkAds.reset();
            InneractiveAdManager.reset();
            super.onCreate();
        }
    }

    @Test
    public void molocoServerBidsWinAndEachFormShows() throws Exception {
        // The second argument, 4, is the number of zones in the list. Banner and interstitial use
        // 415, native uses 416 and video uses 41501, all with the app id molApp, and the single
        // initCalls entry below shows they share one initialisation.
        Activity host = start("["
                + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":415,\"adIdVals\":\"molApp,bn1\"}]},"
                + "{\"adzCode\":\"inter1\",\"adzType\":1,\"adPlatDistribConfigs\":[{\"platId\":415,\"adIdVals\":\"molApp,in1\"}]},"
                + "{\"adzCode\":\"native1\",\"adzType\":3,\"adPlatDistribConfigs\":[{\"platId\":416,\"adIdVals\":\"molApp,na1\"}]},"
                + "{\"adzCode\":\"video1\",\"adzType\":4,\"adPlatDistribConfigs\":[{\"platId\":41501,\"adIdVals\":\"molApp,rv1\"}]}]", 4);
        // the start's platform entry initialises the SDK once, for all Moloco platforms
        await(() -> MolocoInitManager.getInstance().isInit());
        assertEquals(List.of("molApp"), Moloco.initCalls);

        // no server bid: the video zone has no ad and the game's show is refused
        AdsManagerHelper.getInstance().loadVideo();
        // The three conditions together mean the bid request was sent and its answer handled,
        // whereas checking isLoaded alone would also pass before the load had run. loading and
        // bidsPending are private fields read by reflection.
        await(() -> server.calls.contains("POST /bid") && field(core(4), "loading") == null && (int) field(core(4), "bidsPending") == 0);
        assertFalse(core(4).isLoaded());

        // The bid is stored before the refused show, so that the next load, which the test never
        // requests with loadVideo, can fill at 2.0.
        server.store.put("bid.168", "2.0");
        AdsManagerHelper.getInstance().showVideo(3);
        // Flag 3 comes back with result=0 because nothing is loaded when the show is asked for.
        await(() -> told("67", "videoFlag=3", "result=0"));
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(4);
        await(() -> "rv1".equals(Moloco.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=2.0"));
        // the win is told when the ad shows, and the bill with its price (the server refuses its macro)
        await(() -> server.calls.contains("GET /bid/win") && server.calls.contains("GET /bid/bill"));
        Moloco.finishShowing(true);
        await(() -> told("67", "videoFlag=4", "result=1"));

        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertEquals("in1", Moloco.getShowing());
        Moloco.clickShowing();
        await(() -> told("71", "adzType=1"));
        Moloco.finishShowing(true);
        await(() -> callbacks("65").size() == 1);

        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), Banner.class) != null);
        // The unit id bn1 confirms the banner came from the 415 banner entry.
        assertEquals("bn1", find(host.getWindow().getDecorView(), Banner.class).getUnitId());
        // Only bid.168 is stored, and every zone in this test logs ecpm=2.0 from it.
        await(() -> told("69", "adzType=0", "ecpm=2.0"));

        AdsManagerHelper.getInstance().showNative();
        await(() -> told("69", "adzType=3", "ecpm=2.0"));
        View decor = host.getWindow().getDecorView();
        await(() -> find(decor, Button.class) != null);
        // the ad's image, first of its views, takes the click
        ViewGroup views = (ViewGroup) ((ViewGroup) find(decor, Button.class).getParent()).getChildAt(0);
        views.getChildAt(0).performClick();
        await(() -> told("71", "adzType=3"));
        // closed: the ad is gone, and the next one loads but waits for the game's ask
        find(decor, Button.class).performClick();
        await(() -> core(3).isLoaded());
        assertNull(find(decor, Button.class));
        AdsManagerHelper.getInstance().showNative();
        await(() -> find(decor, Button.class) != null);
    }

    @Test
    public void molocoNativeBannerShowsWithItsImage() throws Exception {
        // The only entry is 416, which the previous test used for native; in a banner zone it is
        // drawn as a native banner with the fetched image.
        Activity host = start("[{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":["
                + "{\"platId\":416,\"adIdVals\":\"molApp,nb1\"}]}]", 1);
        await(() -> MolocoInitManager.getInstance().isInit());
        // The bid is stored after initialisation and before the show that triggers the load, and
        // 1.5 is the ecpm expected.
        server.store.put("bid.168", "1.5");
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), NativeBannerView.class) != null);
        assertTrue(server.calls.contains("GET /moloco/creative.png"));
        await(() -> told("69", "adzType=0", "ecpm=1.5"));
    }

    @Test
    public void pangleInitsOnceFillsItsFormsAndItsClientBidCountsItsRevenue() throws Exception {
        Activity host = start("["
                + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":393,\"adIdVals\":\"pgApp,pb1\",\"price\":0.4}]},"
                + "{\"adzCode\":\"inter1\",\"adzType\":1,\"adPlatDistribConfigs\":[{\"platId\":439,\"adIdVals\":\"pgApp,pi1\"}]},"
                + "{\"adzCode\":\"video1\",\"adzType\":4,\"adPlatDistribConfigs\":[{\"platId\":393,\"adIdVals\":\"pgApp,pv0\",\"price\":0.9},"
                + "{\"platId\":393,\"adIdVals\":\"pgApp,pv1\",\"price\":0.6}]}]", 3);
        // Video lists pv0 at 0.9 before pv1 at 0.6 on the same platform, 393. With pv0 answering
        // no fill, the logged ecpm must be pv1's 0.6.
        PAGMSdk.setAnswer("pv0", PAGMSdk.Answer.NO_FILL);
        // The interstitial entry has no configured price, so its logged ecpm of 1.7 can only come
        // from this revenue set on the SDK for pi1.
        PAGMSdk.setRevenue("pi1", "1.7", "pangle");
        AdsManagerHelper.getInstance().loadVideo();
        AdsManagerHelper.getInstance().loadInterstitial();
        // the first placement has no fill: the next one fills
        await(() -> core(4).isLoaded() && core(1).isLoaded());
        // One init covers all three zones on pgApp, even though they use two platforms, 393 and
        // 439.
        assertEquals(List.of("pgApp"), PAGMSdk.initCalls);

        AdsManagerHelper.getInstance().showVideo(9);
        await(() -> "pv1".equals(PAGMSdk.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=0.6"));
        PAGMSdk.finishShowing(true);
        await(() -> told("67", "videoFlag=9", "result=1"));

        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertTrue(told("69", "adzType=1", "ecpm=1.7"));
        PAGMSdk.finishShowing(true);
        await(() -> callbacks("65").size() == 1);

        AdsManagerHelper.getInstance().showBanner();
        // The Pangle banner is found by its tag, pb1, through findTagged rather than by view
        // class.
        await(() -> findTagged(host.getWindow().getDecorView(), "pb1") != null);
        await(() -> told("69", "adzType=0", "ecpm=0.4"));
        findTagged(host.getWindow().getDecorView(), "pb1").performClick();
        await(() -> told("71", "adzType=0"));
    }

    @Test
    public void bigoSplashBidsShowsIsClickedAndGoesAwayAndWithoutFillMovesOn() throws Exception {
        // bs1 on 224 is priced through SplashAdLoader and bs2 on 154 has no price. The first load
        // expects bs1 to win and its SDK to be told.
        Activity host = start("[{\"adzCode\":\"splash1\",\"adzType\":2,\"adPlatDistribConfigs\":["
                + "{\"platId\":224,\"adIdVals\":\"bgApp,bs1\"},{\"platId\":154,\"adIdVals\":\"bgApp,bs2\"}]}]", 1);
        ViewGroup content = host.findViewById(android.R.id.content);
        int children = content.getChildCount();
        // The price 2500 is expected to be logged as ecpm=2.5.
        SplashAdLoader.setPrice("bs1", 2500);
        AdsManagerHelper.getInstance().loadSplash();
        await(() -> core(2).isLoaded());
        assertEquals(List.of("bgApp"), BigoAdSdk.initCalls);
        // Exactly one notice is recorded, the win for bs1, and nothing for bs2.
        assertEquals(List.of("win bs1"), AdBid.notices);
        AdsManagerHelper.getInstance().showSplash();
        await(() -> "bs1".equals(SplashAd.getShowing()));
        await(() -> told("69", "adzType=2", "ecpm=2.5"));
        assertTrue(content.getChildCount() > children);
        SplashAd.clickShowing();
        await(() -> told("71", "adzType=2"));
        // finishShowing(false) must still remove the splash: the content child count goes back to
        // its value before the show.
        SplashAd.finishShowing(false);
        await(() -> content.getChildCount() == children);

        // the bid slot has no fill: the waterfall slot is asked
        SplashAdLoader.setNoFill("bs1");
        // This load runs with bs1 set to no fill, so the next entry, bs2, must fill the same zone.
        AdsManagerHelper.getInstance().loadSplash();
        await(() -> core(2).isLoaded());
        AdsManagerHelper.getInstance().showSplash();
        await(() -> "bs2".equals(SplashAd.getShowing()));
    }

    @Test
    public void metaServerBidIsPlacedAfterInitAndItsVideoRewards() throws Exception {
        // The first comma part of the id value, metaApp_rv1, is what the SDK reports as showing;
        // the other parts are not checked.
        start("[{\"adzCode\":\"video1\",\"adzType\":4,\"adPlatDistribConfigs\":["
                + "{\"platId\":563,\"adIdVals\":\"metaApp_rv1,a,b,c\"}]}]", 1);
        // The bid is stored before the first ask, so the missing POST /bid comes from the SDK not
        // being ready yet, not from a missing bid.
        server.store.put("bid.17", "1.5");
        // the first ask starts the SDK and does not bid
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> FacebookSdkManager.getInstance().isInit());
        assertFalse(server.calls.contains("POST /bid"));
        // The first load must be over, with no load running and no bids pending, so that the
        // second loadVideo starts a new load after initialisation.
        await(() -> field(core(4), "loading") == null && (int) field(core(4), "bidsPending") == 0);

        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        await(() -> server.calls.contains("GET /bid/win"));
        AdsManagerHelper.getInstance().showVideo(2);
        await(() -> "metaApp_rv1".equals(AudienceNetworkAds.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=1.5"));
        AudienceNetworkAds.finishShowing(true);
        await(() -> told("67", "videoFlag=2", "result=1"));
        // The init count stays at 1 across both asks.
        assertEquals(1, AudienceNetworkAds.initCalls.get());
    }

    @Test
    public void fyberWithoutFillMovesOnToItsFloorPricedSpotWhichRewards() throws Exception {
        // fs1 at 1.0 on 678 comes first and fs2 at 0.8 on 48102 second; fs1 is made to answer no
        // fill.
        start("[{\"adzCode\":\"video1\",\"adzType\":4,\"adPlatDistribConfigs\":["
                + "{\"platId\":678,\"adIdVals\":\"fyApp,fs1\",\"price\":1.0},"
                + "{\"platId\":48102,\"adIdVals\":\"fyApp,fs2\",\"price\":0.8}]}]", 1);
        InneractiveAdManager.setAnswer("fs1", InneractiveErrorCode.NO_FILL);
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        assertEquals(List.of("fyApp"), InneractiveAdManager.initCalls);
        // fs2's configured 0.8 reaches the SDK as a floor of 800.0, that is 1000 times the price.
        // fs1 adds no floor entry.
        assertEquals(List.of("fs2 800.0"), InneractiveAdManager.floors);

        AdsManagerHelper.getInstance().showVideo(6);
        await(() -> "fs2".equals(InneractiveAdManager.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=0.8"));
        InneractiveAdManager.finishShowing(false);
        // An early finish gives result=0 with flag 6.
        await(() -> told("67", "videoFlag=6", "result=0"));
    }

    private static View findTagged(View view, Object tag) {
        // Matches with tag.equals, so views with a null tag are skipped, and the tag argument must
        // not be null. It returns what find returns: the match, or null when none is in the tree.
        return find(view, v -> tag.equals(v.getTag()));
    }
}
