package com.synovan.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.common.common.act.v2.HostAct;
import com.common.common.ads.AdCore;
import com.common.common.ads.AdJobsTest;
import com.common.common.helper.AdsManagerHelper;
import com.common.server.GameServer;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBBannerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import app.config.OnlineConfig;

/**
 * The Mintegral ad jobs from the start: the stand-in server holds the zones (every type on
 * Mintegral platforms, ids "appId,appKey,unitId") before UserApp starts, the game asks for ads
 * through AdsManagerHelper as the engine would, and what it gets back is read from the game's log
 * (GAME), the host activity, the stand-in SDK and the stand-in server's calls.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = MintegralJobsTest.MintegralApp.class)
public class MintegralJobsTest {
    private static final String ZONES = "["
            + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":661,\"adIdVals\":\"mbApp,mbKey,bn1\"},"
            + "{\"platId\":82101,\"adIdVals\":\"mbApp,mbKey,nb1\",\"price\":0.8}]},"
            + "{\"adzCode\":\"inter1\",\"adzType\":1,\"adPlatDistribConfigs\":[{\"platId\":661,\"adIdVals\":\"mbApp,mbKey,in1\"}]},"
            + "{\"adzCode\":\"splash1\",\"adzType\":2,\"adPlatDistribConfigs\":[{\"platId\":661,\"adIdVals\":\"mbApp,mbKey,sp1\"}]},"
            + "{\"adzCode\":\"native1\",\"adzType\":3,\"adPlatDistribConfigs\":[{\"platId\":821,\"adIdVals\":\"mbApp,mbKey,na1\",\"price\":1.2}]},"
            + "{\"adzCode\":\"video1\",\"adzType\":4,\"reqOutTime\":3,\"adPlatDistribConfigs\":[{\"platId\":326,\"adIdVals\":\"mbApp,mbKey,c2s1\"},"
            + "{\"platId\":240,\"adIdVals\":\"mbApp,mbKey,s2s1\"},{\"platId\":661,\"adIdVals\":\"mbApp,mbKey,rv1\",\"price\":0.5}]}]";
    private GameServer server;

    /** UserApp as a new process starts it: no ads, SDK or config of an earlier start is left. */
    public static class MintegralApp extends AdJobsTest.AdsApp {
        @Override
        public void onCreate() {
            try {
                Field instance = MintegralSdkManager.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            MBridgeSDK.reset();
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        server.store.put("ads.zones", ZONES);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Robolectric keeps statics: the next test class gets its own config client
        Field instance = OnlineConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object client = field(instance.get(null), "client");
        RequestQueue queue = (RequestQueue) field(client, "requestQueue");
        queue.cancelAll(request -> true);
        queue.stop();
        Object scheduler = field(client, "syncTask");
        if (scheduler != null) {
            ((HandlerThread) field(scheduler, "thread")).quit();
        }
        instance.set(null, null);
    }

    /** The program's start: UserApp, the host activity; waits for the zones. */
    private Activity start() throws Exception {
        RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(HostAct.class).setup().get();
        await(() -> AdsManagerHelper.getInstance().getZones().size() == 5);
        return host;
    }

    /** The game loads the video first: its waterfall platform initialises the SDK and fills. */
    private Activity startWithSdk() throws Exception {
        Activity host = start();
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
        AdsManagerHelper.getInstance().loadVideo();
        AdsManagerHelper.getInstance().loadInterstitial();
        AdsManagerHelper.getInstance().loadSplash();
        await(() -> core(4).isLoaded() && core(1).isLoaded() && core(2).isLoaded());
        assertTrue(MintegralSdkManager.getInstance().isInit());
        assertEquals(List.of("mbApp"), MBridgeSDK.initCalls);
        assertEquals(0, MBridgeSDK.consentStatus);
    }

    @Test
    public void videoRewardsWhenWatchedToTheEndAndNotWhenClosedEarly() throws Exception {
        startWithSdk();
        AdsManagerHelper.getInstance().showVideo(7);
        await(() -> "rv1".equals(MBridgeSDK.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=0.5"));
        MBridgeSDK.finishShowing(true);
        await(() -> callbacks("67").size() == 1);
        assertTrue(told("67", "videoFlag=7", "result=1"));

        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(8);
        await(() -> "rv1".equals(MBridgeSDK.getShowing()));
        MBridgeSDK.finishShowing(false);
        await(() -> callbacks("67").size() == 2);
        assertTrue(told("67", "videoFlag=8", "result=0"));
    }

    @Test
    public void interstitialShowsIsClickedAndCloses() throws Exception {
        startWithSdk();
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertEquals("in1", MBridgeSDK.getShowing());
        MBridgeSDK.clickShowing();
        await(() -> told("71", "adzType=1"));
        MBridgeSDK.finishShowing(true);
        await(() -> callbacks("65").size() == 1);
    }

    @Test
    public void bannerShowsInHostAndClickIsTold() throws Exception {
        Activity host = startWithSdk();
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), MBBannerView.class) != null);
        MBBannerView banner = find(host.getWindow().getDecorView(), MBBannerView.class);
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
        MBridgeSDK.setAnswer("bn1", MBridgeSDK.Answer.NO_FILL);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), NativeBannerView.class) != null);
        assertNull(find(host.getWindow().getDecorView(), MBBannerView.class));
        assertTrue(server.calls.contains("GET /mbridge/creative.png"));
        await(() -> told("69", "adzType=0", "ecpm=0.8"));
        find(host.getWindow().getDecorView(), NativeBannerView.class).performClick();
        await(() -> told("71", "adzType=0"));
    }

    @Test
    public void splashShowsOverTheHostIsClickedAndGoesAway() throws Exception {
        Activity host = startWithSdk();
        ViewGroup content = host.findViewById(android.R.id.content);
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
        AdsManagerHelper.getInstance().showVideo(1);
        await(() -> "rv1".equals(MBridgeSDK.getShowing()));

        // the next load is an auction: the client bid (2.5) against the server bid (3.0)
        MBridgeSDK.setBidPrice("c2s1", "2500");
        server.store.put("bid.15", "3.0");
        MBridgeSDK.finishShowing(true);
        await(() -> core(4).isLoaded());
        assertTrue(server.calls.contains("POST /bid"));
        await(() -> server.calls.contains("GET /bid/win"));
        assertEquals(List.of("loss c2s1 102"), MBridgeSDK.notices);
        AdsManagerHelper.getInstance().showVideo(2);
        await(() -> "s2s1".equals(MBridgeSDK.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=3.0"));

        // the server bids lower next time: the client bid wins and the server bid is told its loss
        server.store.put("bid.15", "1.0");
        MBridgeSDK.finishShowing(true);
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
        await(() -> MintegralSdkManager.getInstance().isInit() && field(core(1), "loading") == null);
        assertFalse(core(1).isLoaded());
        assertFalse(server.calls.contains("POST /bid"));

        server.store.put("bid.15", "2.0");
        MBridgeSDK.setBidPrice("cb1", "3000");
        MBridgeSDK.setBidPrice("cn1", "1000");
        AdsManagerHelper.getInstance().showBanner();
        await(() -> told("69", "adzType=0", "ecpm=3.0"));
        assertNotNull(find(host.getWindow().getDecorView(), NativeBannerView.class));
        assertTrue(MBridgeSDK.notices.contains("win cb1"));
        await(() -> server.calls.contains("GET /bid/loss"));

        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertEquals("si1", MBridgeSDK.getShowing());
        assertTrue(told("69", "adzType=1", "ecpm=2.0"));
        MBridgeSDK.finishShowing(true);

        AdsManagerHelper.getInstance().loadSplash();
        await(() -> core(2).isLoaded());
        AdsManagerHelper.getInstance().showSplash();
        await(() -> told("69", "adzType=2", "ecpm=2.0"));
        MBridgeSDK.finishShowing(true);

        AdsManagerHelper.getInstance().showNative();
        await(() -> told("69", "adzType=3", "ecpm=2.0"));
        assertTrue(MBridgeSDK.notices.contains("loss cn1 102"));
    }

    private static List<String> callbacks(String id) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAME")) {
            if (item.msg.startsWith("callback " + id + " ")) {
                found.add(item.msg.substring(("callback " + id + " ").length()));
            }
        }
        return found;
    }

    /** The game got callback id with all the given entries. */
    private static boolean told(String id, String... entries) {
        return callbacks(id).stream().anyMatch(map -> Arrays.stream(entries).allMatch(map::contains));
    }

    /** Lets the main looper's time pass (the adapters hold results 500 ms) until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The core of the zone of this ad type. */
    @SuppressWarnings("unchecked")
    private static AdCore core(int adzType) {
        AdCore core = ((Map<Integer, AdCore>) field(AdsManagerHelper.getInstance(), "cores")).get(adzType);
        assertTrue("no zone of type " + adzType, core != null);
        return core;
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
