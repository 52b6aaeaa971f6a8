/*
 * Runs the Vungle ad adapters under Robolectric, from the app's start to the callbacks the game
 * receives. setUp puts the zone list into the test server's store before each test, and start()
 * brings up the app and its host activity, then waits until VungleInitManager reports the SDK
 * initialised. Each test then drives AdsManagerHelper and waits on await for an outcome. VungleAds
 * records init calls, loads and the ad showing, and lets a test answer a placement with no fill,
 * click the showing ad or finish it. told and callbacks read the game's log by callback code and
 * key=value parts, and server.calls holds the requests the server received.
 */
package com.synovan.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.common.ads.AdTestSupport;
import com.common.common.helper.AdsManagerHelper;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VunglePrivacySettings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The Vungle ad jobs from the start: the stand-in server holds the zones (every type on Vungle
 * platforms, ids "appId,placementId"; 790 is the server-bid form, bid for as union id 7) before
 * UserApp starts, the game asks for ads through AdsManagerHelper as the engine would, and what it
 * gets back is read from the game's log (GAME), the host activity, the stand-in SDK and the
 * stand-in server's calls.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = VungleJobsTest.VungleApp.class)
public class VungleJobsTest extends AdTestSupport {
    /**
     * One zone for each adzType from 0 to 4, matched by the tests to banner, interstitial, splash,
     * native and video, with each zone's platforms in list order. A price on an entry is the ecpm
     * the log reports once that entry shows: in1 gives 0.7 and in2 gives 0.4 in inter1, and na1
     * gives 1.2. The 790 entries carry no price and take the server bid's price instead.
     */
    private static final String ZONES = "["
            + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":790,\"adIdVals\":\"vgApp,bn1\"},"
            + "{\"platId\":79001,\"adIdVals\":\"vgApp,bn2\"}]},"
            + "{\"adzCode\":\"inter1\",\"adzType\":1,\"adPlatDistribConfigs\":[{\"platId\":790,\"adIdVals\":\"vgApp,si1\"},"
            + "{\"platId\":111,\"adIdVals\":\"vgApp,in1\",\"price\":0.7},{\"platId\":11101,\"adIdVals\":\"vgApp,in2\",\"price\":0.4}]},"
            + "{\"adzCode\":\"splash1\",\"adzType\":2,\"adPlatDistribConfigs\":[{\"platId\":790,\"adIdVals\":\"vgApp,ss1\"},"
            + "{\"platId\":111,\"adIdVals\":\"vgApp,sp1\"}]},"
            + "{\"adzCode\":\"native1\",\"adzType\":3,\"adPlatDistribConfigs\":[{\"platId\":196,\"adIdVals\":\"vgApp,na1\",\"price\":1.2}]},"
            + "{\"adzCode\":\"video1\",\"adzType\":4,\"adPlatDistribConfigs\":[{\"platId\":790,\"adIdVals\":\"vgApp,sv1\"}]}]";

    /** UserApp as a new process starts it: no ads, SDK or config of an earlier start is left. */
    public static class VungleApp extends AdsApp {
        @Override
        public void onCreate() {
            // Both clears run before super.onCreate, because UserApp's start is what initialises
            // the SDK. Clearing afterwards would drop what this start recorded, such as the single
            // init call the first test expects to find in initCalls.
            forget(VungleInitManager.class);
            VungleAds.reset();
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        // The zones must be in the store before start() runs. A test that sets a bid price under
        // bid.7 also stores it before calling start().
        server.store.put("ads.zones", ZONES);
    }

    /** The program's start: UserApp, the host activity; the SDK starts for the configured platforms. */
    private Activity start() throws Exception {
        // A test's first load never races the SDK's initialisation, because this waits for init to
        // finish before returning the host activity.
        return start(() -> VungleInitManager.getInstance().isInit());
    }

    @Test
    public void sdkInitialisesOnceAtStartWithTheUsersConsent() throws Exception {
        // an EEA user who refused personalised ads
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit();
        start();
        // The consent stored above was read during start(). gdprConsent follows the refused
        // purpose, and coppa is also reported as false.
        assertEquals(Boolean.FALSE, VunglePrivacySettings.gdprConsent);
        assertEquals(Boolean.FALSE, VunglePrivacySettings.coppa);
        AdsManagerHelper.getInstance().loadInterstitial();
        AdsManagerHelper.getInstance().loadSplash();
        AdsManagerHelper.getInstance().showNative();
        // Three zones asked for in a row still give a single init call with vgApp, the app id that
        // comes first in every adIdVals.
        await(() -> core(1).isLoaded() && core(2).isLoaded() && told("69", "adzType=3"));
        assertEquals(List.of("vgApp"), VungleAds.initCalls);
    }

    @Test
    public void interstitialWithoutBidIsAskedInTheWaterfallShowsIsClickedAndCloses() throws Exception {
        start();
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        // No bid.7 price is stored here, yet the bid request is still sent. The interstitial then
        // loads from the priced waterfall entries.
        assertTrue(server.calls.contains("POST /bid"));
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertEquals("in1", VungleAds.getShowing());
        // The ecpm of 0.7 is in1's price from ZONES, so the first priced entry is the one that
        // showed.
        assertTrue(told("69", "adzType=1", "ecpm=0.7"));
        VungleAds.clickShowing();
        await(() -> told("71", "adzType=1"));
        VungleAds.finishShowing(true);
        // Exactly one 65 callback must follow the close triggered by finishShowing.
        await(() -> callbacks("65").size() == 1);
    }

    @Test
    public void interstitialWithoutFillMovesOnToTheNextPlatform() throws Exception {
        start();
        // in1 answers with no fill, so in2 is shown and its price of 0.4 becomes the reported
        // ecpm.
        VungleAds.setAnswer("in1", VungleAds.Answer.NO_FILL);
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertEquals("in2", VungleAds.getShowing());
        assertTrue(told("69", "adzType=1", "ecpm=0.4"));
    }

    @Test
    public void splashShowsOverTheHostAndGoesAway() throws Exception {
        Activity host = start();
        ViewGroup content = host.findViewById(android.R.id.content);
        // This count is taken before the splash is added. The splash adds a view to the content,
        // and once it finishes the count must drop back to this number.
        int children = content.getChildCount();
        AdsManagerHelper.getInstance().loadSplash();
        await(() -> core(2).isLoaded());
        AdsManagerHelper.getInstance().showSplash();
        await(() -> told("69", "adzType=2"));
        assertEquals("sp1", VungleAds.getShowing());
        assertTrue(content.getChildCount() > children);
        VungleAds.finishShowing(true);
        await(() -> content.getChildCount() == children);
    }

    @Test
    public void nativeAdRendersInHostIsClickedAndClosed() throws Exception {
        Activity host = start();
        AdsManagerHelper.getInstance().showNative();
        await(() -> told("69", "adzType=3", "ecpm=1.2"));
        View decor = host.getWindow().getDecorView();
        // The native ad's title text is looked up anywhere in the host window, not only inside the
        // content view.
        TextView title = findText(decor, "App na1");
        assertNotNull(title);
        title.performClick();
        await(() -> told("71", "adzType=3"));
        Button close = find(decor, Button.class);
        close.performClick();
        await(() -> find(decor, Button.class) == null && findText(decor, "App na1") == null);
        // the game leaves the screen after the close, then asks again: the zone's next ad shows in the content
        AdsManagerHelper.getInstance().hiddenNative();
        AdsManagerHelper.getInstance().showNative();
        // After hiddenNative, the second show must place the ad inside android.R.id.content
        // itself.
        await(() -> findText(host.findViewById(android.R.id.content), "App na1") != null);
    }

    @Test
    public void videoFromTheServerBidRewardsWhenWatchedAndNotWhenClosedEarly() throws Exception {
        // bid.7 sets the server's price for union id 7, the id the 790 entries bid under. The
        // video's ecpm then reads 2.0.
        server.store.put("bid.7", "2.0");
        start();
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        // Each load entry is the placement id followed by the winning bid's payload, here "sv1
        // payload-7".
        assertTrue(VungleAds.loads.contains("sv1 payload-7"));
        await(() -> server.calls.contains("GET /bid/win"));
        // The number passed to showVideo comes back as videoFlag in the 67 callback. A finished
        // video gives 7 with result=1, and a video closed early gives 8 with result=0.
        AdsManagerHelper.getInstance().showVideo(7);
        await(() -> "sv1".equals(VungleAds.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=2.0"));
        VungleAds.finishShowing(true);
        await(() -> callbacks("67").size() == 1);
        assertTrue(told("67", "videoFlag=7", "result=1"));

        // The second show waits for the zone to be loaded again after the first ad finished.
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(8);
        await(() -> "sv1".equals(VungleAds.getShowing()));
        VungleAds.finishShowing(false);
        await(() -> callbacks("67").size() == 2);
        assertTrue(told("67", "videoFlag=8", "result=0"));
    }

    @Test
    public void serverBidsAreSettledAndEachFormLoadsWhatItsBidWon() throws Exception {
        // One price of 3.0 is used for the banner, interstitial and splash zones alike.
        server.store.put("bid.7", "3.0");
        Activity host = start();
        // two bids at one price: the first platform wins, the other is told its loss
        AdsManagerHelper.getInstance().showBanner();
        await(() -> told("69", "adzType=0", "ecpm=3.0"));
        VungleBannerView banner = find(host.getWindow().getDecorView(), VungleBannerView.class);
        // The banner placed in the window holds bn1, the placement of the 790 entry.
        assertEquals("bn1", banner.getPlacementId());
        assertTrue(VungleAds.loads.contains("bn1 payload-7"));
        await(() -> server.calls.contains("GET /bid/win") && server.calls.contains("GET /bid/loss"));
        banner.performClick();
        await(() -> told("71", "adzType=0"));
        AdsManagerHelper.getInstance().hiddenBanner();
        await(() -> find(host.getWindow().getDecorView(), VungleBannerView.class) == null);

        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        // si1 and ss1 are the 790 entries of inter1 and splash1. Loaded with the bid's payload at
        // 3.0, they win over the waterfall entries such as in1 at 0.7.
        assertEquals("si1", VungleAds.getShowing());
        assertTrue(told("69", "adzType=1", "ecpm=3.0"));
        VungleAds.finishShowing(true);

        AdsManagerHelper.getInstance().loadSplash();
        await(() -> core(2).isLoaded());
        AdsManagerHelper.getInstance().showSplash();
        await(() -> told("69", "adzType=2", "ecpm=3.0"));
        assertEquals("ss1", VungleAds.getShowing());
        assertTrue(VungleAds.loads.containsAll(List.of("si1 payload-7", "ss1 payload-7")));
    }
}
