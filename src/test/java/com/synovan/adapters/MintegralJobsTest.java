/*
 * Runs the Mintegral adapters end to end under Robolectric. Each test puts zone JSON into the
 * server's store, lets the lazily created application start, then calls AdsManagerHelper the way
 * the game would. It checks the results in the logged callbacks, the host's view tree, the calls
 * recorded on MBridgeSDK and server.calls. Because the application is created only on first use,
 * setUp's store entry is in place before the start reads it, and a test may overwrite it before
 * calling start. The tests poll with await rather than asserting at once, since loads, shows and
 * server calls finish asynchronously. startWithSdk gives most tests an initialised SDK and a
 * filled video zone before they ask for their own format.
 */
package com.synovan.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.common.common.ads.AdTestSupport;
import com.common.common.helper.AdsManagerHelper;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBBannerView;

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
 * The Mintegral ad jobs from the start: the stand-in server holds the zones (every type on
 * Mintegral platforms, ids "appId,appKey,unitId") before UserApp starts, the game asks for ads
 * through AdsManagerHelper as the engine would, and what it gets back is read from the game's log
 * (GAME), the host activity, the stand-in SDK and the stand-in server's calls.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = MintegralJobsTest.MintegralApp.class)
public class MintegralJobsTest extends AdTestSupport {
    /**
     * Five zones, one per adzType from 0 to 4. start() waits until exactly this many are known, so
     * adding or dropping a zone here means changing that count. Every id value has three
     * comma-separated parts: the shared "mbApp,mbKey" and then the unit id the tests look for
     * (bn1, in1, sp1, rv1 and so on). The banner and video zones list more than one platform,
     * which gives the no-fill and bidding tests somewhere to move on to. The prices 0.8, 1.2 and
     * 0.5 are the ecpm values those tests expect in the log.
     */
    private static final String ZONES = "["
            + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":661,\"adIdVals\":\"mbApp,mbKey,bn1\"},"
            + "{\"platId\":82101,\"adIdVals\":\"mbApp,mbKey,nb1\",\"price\":0.8}]},"
            + "{\"adzCode\":\"inter1\",\"adzType\":1,\"adPlatDistribConfigs\":[{\"platId\":661,\"adIdVals\":\"mbApp,mbKey,in1\"}]},"
            + "{\"adzCode\":\"splash1\",\"adzType\":2,\"adPlatDistribConfigs\":[{\"platId\":661,\"adIdVals\":\"mbApp,mbKey,sp1\"}]},"
            + "{\"adzCode\":\"native1\",\"adzType\":3,\"adPlatDistribConfigs\":[{\"platId\":821,\"adIdVals\":\"mbApp,mbKey,na1\",\"price\":1.2}]},"
            + "{\"adzCode\":\"video1\",\"adzType\":4,\"reqOutTime\":3,\"adPlatDistribConfigs\":[{\"platId\":326,\"adIdVals\":\"mbApp,mbKey,c2s1\"},"
            + "{\"platId\":240,\"adIdVals\":\"mbApp,mbKey,s2s1\"},{\"platId\":661,\"adIdVals\":\"mbApp,mbKey,rv1\",\"price\":0.5}]}]";

    /** UserApp as a new process starts it: no ads, SDK or config of an earlier start is left. */
    public static class MintegralApp extends AdsApp {
        @Override
        public void onCreate() {
            // The singleton and the SDK's recorded state are cleared before super.onCreate, so the
            // start that follows cannot see an SDK left initialised by an earlier test, and
            // initCalls holds only this start's calls.
            forget(MintegralSdkManager.class);
            MBridgeSDK.reset();
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before the application exists, so the zones are already in the store when the start
        // fetches them; everyBiddingFormLoadsWhatItsBidWon overwrites this entry before its own
        // start.
        server.store.put("ads.zones", ZONES);
    }

    /** The program's start: UserApp, the host activity; waits for the zones. */
    private Activity start() throws Exception {
        // ZONES holds five zones, so a size of 5 means the whole list has arrived and the start is
        // complete.
        return start(() -> AdsManagerHelper.getInstance().getZones().size() == 5);
    }

    /** The game loads the video first: its waterfall platform initialises the SDK and fills. */
    private Activity startWithSdk() throws Exception {
        Activity host = start();
        // The video zone is used to bring the SDK up. Waiting for core(4) to load means
        // initialisation and a fill have both happened before the test asks for any other format.
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        return host;
    }

    @Test
    public void sdkInitialisesOnceForAllAsksWithTheUsersConsent() throws Exception {
        start();
        // an EEA user who refused personalised ads
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit();
        // The consent keys are written after start() and before this first load, and commit makes
        // the write finish before loadVideo runs. The expected consent status therefore has to be
        // picked up at SDK initialisation, not at the start.
        AdsManagerHelper.getInstance().loadVideo();
        AdsManagerHelper.getInstance().loadInterstitial();
        AdsManagerHelper.getInstance().loadSplash();
        // Three formats are asked for at once and all must fill before the checks. The single
        // entry in initCalls then shows they shared one initialisation rather than one per zone.
        await(() -> core(4).isLoaded() && core(1).isLoaded() && core(2).isLoaded());
        assertTrue(MintegralSdkManager.getInstance().isInit());
        assertEquals(List.of("mbApp"), MBridgeSDK.initCalls);
        // The test expects gdprApplies set to 1 together with a purpose-consent string of "0" to
        // give consent status 0.
        assertEquals(0, MBridgeSDK.consentStatus);
    }

    @Test
    public void videoRewardsWhenWatchedToTheEndAndNotWhenClosedEarly() throws Exception {
        startWithSdk();
        // Flag 7 comes back unchanged in the 67 entry, which is how the two shows in this test are
        // told apart.
        AdsManagerHelper.getInstance().showVideo(7);
        await(() -> "rv1".equals(MBridgeSDK.getShowing()));
        // No bid is set, so the zone fills from rv1, and the logged ecpm is its configured 0.5.
        assertTrue(told("69", "adzType=4", "ecpm=0.5"));
        MBridgeSDK.finishShowing(true);
        // Waiting on the count of 67 entries, rather than on told alone, makes sure a new entry
        // was added by this close.
        await(() -> callbacks("67").size() == 1);
        assertTrue(told("67", "videoFlag=7", "result=1"));

        // After a show the video zone is expected to reload without another loadVideo, and the
        // second show waits for that reload.
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(8);
        await(() -> "rv1".equals(MBridgeSDK.getShowing()));
        MBridgeSDK.finishShowing(false);
        // The count of 2 separates this close from the first one: finishing early must give
        // result=0 with flag 8.
        await(() -> callbacks("67").size() == 2);
        assertTrue(told("67", "videoFlag=8", "result=0"));
    }

    @Test
    public void interstitialShowsIsClickedAndCloses() throws Exception {
        startWithSdk();
        // startWithSdk only filled the video zone, so the interstitial zone is loaded here first.
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        // The 64 entry with result=1 answers the show call, and the unit showing must then be in1.
        await(() -> told("64", "result=1"));
        assertEquals("in1", MBridgeSDK.getShowing());
        MBridgeSDK.clickShowing();
        await(() -> told("71", "adzType=1"));
        MBridgeSDK.finishShowing(true);
        // The close is read from the 65 entries; exactly one is expected after finishing.
        await(() -> callbacks("65").size() == 1);
    }

    @Test
    public void bannerShowsInHostAndClickIsTold() throws Exception {
        Activity host = startWithSdk();
        AdsManagerHelper.getInstance().showBanner();
        // The banner view is found by type anywhere under the decor view, so the test does not
        // depend on where the adapter attaches it.
        await(() -> find(host.getWindow().getDecorView(), MBBannerView.class) != null);
        MBBannerView banner = find(host.getWindow().getDecorView(), MBBannerView.class);
        // banner1's first platform, 661, is expected to fill, so the unit id is bn1 and not the
        // second entry's nb1.
        assertEquals("bn1", banner.getUnitId());
        await(() -> told("69", "adzType=0"));
        banner.performClick();
        await(() -> told("71", "adzType=0"));
        AdsManagerHelper.getInstance().hiddenBanner();
        await(() -> find(host.getWindow().getDecorView(), MBBannerView.class) == null);
    }

    @Test
    public void bannerWithoutFillMovesOnToTheNativeBannerWithItsImage() throws Exception {
        Activity host = startWithSdk();
        // With bn1 answering no fill, the zone's next entry, 82101 with nb1 at 0.8, must take
        // over. The answer is set after startWithSdk, so the video fill is not affected.
        MBridgeSDK.setAnswer("bn1", MBridgeSDK.Answer.NO_FILL);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), NativeBannerView.class) != null);
        // Together with the wait above, this shows the failed banner view was not left in the tree
        // next to the native banner.
        assertNull(find(host.getWindow().getDecorView(), MBBannerView.class));
        // The native banner's image comes from the server, so its fetch must appear among the
        // calls.
        assertTrue(server.calls.contains("GET /mbridge/creative.png"));
        await(() -> told("69", "adzType=0", "ecpm=0.8"));
        find(host.getWindow().getDecorView(), NativeBannerView.class).performClick();
        await(() -> told("71", "adzType=0"));
    }

    @Test
    public void splashShowsOverTheHostIsClickedAndGoesAway() throws Exception {
        Activity host = startWithSdk();
        ViewGroup content = host.findViewById(android.R.id.content);
        // The children of the content root are counted before the show. The splash is expected to
        // add at least one and, once finished, to leave exactly this many.
        int children = content.getChildCount();
        AdsManagerHelper.getInstance().loadSplash();
        await(() -> core(2).isLoaded());
        AdsManagerHelper.getInstance().showSplash();
        await(() -> told("69", "adzType=2"));
        assertEquals("sp1", MBridgeSDK.getShowing());
        assertTrue(content.getChildCount() > children);
        MBridgeSDK.clickShowing();
        await(() -> told("71", "adzType=2"));
        MBridgeSDK.finishShowing(true);
        await(() -> content.getChildCount() == children);
    }

    @Test
    public void nativeAdRendersInHostIsClickedAndClosed() throws Exception {
        Activity host = startWithSdk();
        AdsManagerHelper.getInstance().showNative();
        // native1 has only platform 821, priced at 1.2, which is the ecpm expected.
        await(() -> told("69", "adzType=3", "ecpm=1.2"));
        View decor = host.getWindow().getDecorView();
        assertTrue(server.calls.contains("GET /mbridge/creative.png"));
        // the close button comes a moment after the ad
        await(() -> find(decor, Button.class) != null);
        Button close = find(decor, Button.class);
        ((View) close.getParent()).performClick();
        await(() -> told("71", "adzType=3"));
        close.performClick();
        await(() -> find(decor, Button.class) == null);
    }

    @Test
    public void clientAndServerBidsAreSettledHigherPriceWinsAndLoserIsTold() throws Exception {
        startWithSdk();
        // The first show uses the fill that startWithSdk got, rv1 at 0.5. The bids below are set
        // while it shows because the reload that starts when it finishes is the auction.
        AdsManagerHelper.getInstance().showVideo(1);
        await(() -> "rv1".equals(MBridgeSDK.getShowing()));

        // the next load is an auction: the client bid (2.5) against the server bid (3.0)
        MBridgeSDK.setBidPrice("c2s1", "2500");
        // bid.15 is the server's price for the next bid request. Set to 3.0, it beats the 2500
        // given to c2s1, which the test expects to be read as 2.5.
        server.store.put("bid.15", "3.0");
        MBridgeSDK.finishShowing(true);
        await(() -> core(4).isLoaded());
        assertTrue(server.calls.contains("POST /bid"));
        await(() -> server.calls.contains("GET /bid/win"));
        // The losing c2s1 gets a loss notice carrying 102, while the winning server bid is told
        // through GET /bid/win.
        assertEquals(List.of("loss c2s1 102"), MBridgeSDK.notices);
        AdsManagerHelper.getInstance().showVideo(2);
        await(() -> "s2s1".equals(MBridgeSDK.getShowing()));
        // The logged ecpm is the winning price of 3.0, not rv1's configured 0.5.
        assertTrue(told("69", "adzType=4", "ecpm=3.0"));

        // the server bids lower next time: the client bid wins and the server bid is told its loss
        server.store.put("bid.15", "1.0");
        // With the server price now 1.0, c2s1's 2.5 wins. c2s1 gets "win c2s1" after the first
        // notice, and the server gets GET /bid/loss.
        MBridgeSDK.finishShowing(true);
        // Waiting for flag 2's reward before the reload check keeps this show's result apart from
        // the third show's.
        await(() -> told("67", "videoFlag=2", "result=1"));
        await(() -> core(4).isLoaded());
        await(() -> server.calls.contains("GET /bid/loss"));
        assertEquals(List.of("loss c2s1 102", "win c2s1"), MBridgeSDK.notices);
        AdsManagerHelper.getInstance().showVideo(3);
        await(() -> "c2s1".equals(MBridgeSDK.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=2.5"));
    }

    @Test
    public void everyBiddingFormLoadsWhatItsBidWon() throws Exception {
        // Replaces setUp's zones before the start. The list still has five zones, so start()'s
        // count check holds. The entries cb1 and cn1 are priced below through setBidPrice; sb1,
        // si1, ss1, sn1 and sv1 are only priced by bid.15.
        server.store.put("ads.zones", "["
                + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":327,\"adIdVals\":\"mbApp,mbKey,cb1\"},"
                + "{\"platId\":789,\"adIdVals\":\"mbApp,mbKey,sb1\"}]},"
                + "{\"adzCode\":\"inter1\",\"adzType\":1,\"adPlatDistribConfigs\":[{\"platId\":789,\"adIdVals\":\"mbApp,mbKey,si1\"}]},"
                + "{\"adzCode\":\"splash1\",\"adzType\":2,\"adPlatDistribConfigs\":[{\"platId\":789,\"adIdVals\":\"mbApp,mbKey,ss1\"}]},"
                + "{\"adzCode\":\"native1\",\"adzType\":3,\"adPlatDistribConfigs\":[{\"platId\":327,\"adIdVals\":\"mbApp,mbKey,cn1\"},"
                + "{\"platId\":136,\"adIdVals\":\"mbApp,mbKey,sn1\"}]},"
                + "{\"adzCode\":\"video1\",\"adzType\":4,\"adPlatDistribConfigs\":[{\"platId\":240,\"adIdVals\":\"mbApp,mbKey,sv1\"}]}]");
        Activity host = start();
        // a bidder asked before the SDK is up starts it and does not bid
        AdsManagerHelper.getInstance().loadInterstitial();
        // The load attempt is over when the private loading field is back to null. It is read by
        // reflection because this load is expected not to fill, so isLoaded cannot signal its end.
        await(() -> MintegralSdkManager.getInstance().isInit() && field(core(1), "loading") == null);
        assertFalse(core(1).isLoaded());
        assertFalse(server.calls.contains("POST /bid"));

        // Prices for the rounds below: the server at 2.0, cb1 at 3.0 and cn1 at 1.0, once the SDK
        // strings are divided by 1000.
        server.store.put("bid.15", "2.0");
        MBridgeSDK.setBidPrice("cb1", "3000");
        MBridgeSDK.setBidPrice("cn1", "1000");
        // No loadBanner comes first, so the show itself has to run the banner auction. cb1 at 3.0
        // beats the server's 2.0 and is drawn as a native banner.
        AdsManagerHelper.getInstance().showBanner();
        await(() -> told("69", "adzType=0", "ecpm=3.0"));
        assertNotNull(find(host.getWindow().getDecorView(), NativeBannerView.class));
        assertTrue(MBridgeSDK.notices.contains("win cb1"));
        // The server bid lost the banner round and is told with GET /bid/loss.
        await(() -> server.calls.contains("GET /bid/loss"));

        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertEquals("si1", MBridgeSDK.getShowing());
        // The interstitial zone has only the bid.15-priced entry, so the logged ecpm is its 2.0.
        assertTrue(told("69", "adzType=1", "ecpm=2.0"));
        MBridgeSDK.finishShowing(true);

        AdsManagerHelper.getInstance().loadSplash();
        await(() -> core(2).isLoaded());
        AdsManagerHelper.getInstance().showSplash();
        // The splash zone is the same: its only entry wins at 2.0.
        await(() -> told("69", "adzType=2", "ecpm=2.0"));
        MBridgeSDK.finishShowing(true);

        AdsManagerHelper.getInstance().showNative();
        // For native, cn1 at 1.0 loses to the server's 2.0, so the ecpm is 2.0 and cn1 gets the
        // loss notice with 102.
        await(() -> told("69", "adzType=3", "ecpm=2.0"));
        assertTrue(MBridgeSDK.notices.contains("loss cn1 102"));
    }
}
