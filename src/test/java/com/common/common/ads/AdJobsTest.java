package com.common.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.common.common.act.v2.HostAct;
import com.common.common.helper.AdsManagerHelper;
import com.common.server.GameServer;
import com.synovan.adapters.UnityInitManager;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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

import app.ads.config.ConfigProvider;
import app.config.OnlineConfig;
import app.config.OnlineConfigJobsTest;

/**
 * The ad jobs from the start: the stand-in server holds the zones before UserApp starts, the game
 * asks for ads through AdsManagerHelper as the engine would, and what it gets back is read from
 * the game's log (GAME) and the host activity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = AdJobsTest.AdsApp.class)
public class AdJobsTest {
    /** One zone of each type: banner, interstitial (60 s apart), video on two Unity platforms (642, then 244 as sub-id 24401). */
    private static final String ZONES = "["
            + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":642,\"adIdVals\":\"g1,bannerP\"}]},"
            + "{\"adzCode\":\"inter1\",\"adzType\":1,\"interval\":60,\"reqOutTime\":3,\"adPlatDistribConfigs\":[{\"platId\":642,\"adIdVals\":\"g1,interP\"}]},"
            + "{\"adzCode\":\"video1\",\"adzType\":4,\"reqOutTime\":3,\"adPlatDistribConfigs\":[{\"platId\":642,\"adIdVals\":\"g1,videoP\",\"price\":2.5},"
            + "{\"platId\":24401,\"adIdVals\":\"g1,videoP2\",\"price\":1.5}]}]";
    private GameServer server;

    /** UserApp as a new process starts it: no ads, SDK or config of an earlier start is left. */
    public static class AdsApp extends OnlineConfigJobsTest.NewProcessApp {
        @Override
        public void onCreate() {
            try {
                forget(AdsManagerHelper.class);
                forget(UnityInitManager.class);
                Field cache = ConfigProvider.class.getDeclaredField("cache");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(ConfigProvider.getInstance())).clear();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            UnityAds.reset();
            super.onCreate();
        }

        private static void forget(Class<?> singleton) throws Exception {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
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

    /** The program's start: UserApp, the host activity; waits for the ad SDK's init. */
    private Activity start() throws Exception {
        RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(HostAct.class).setup().get();
        await(() -> UnityInitManager.getInstance().isInit());
        return host;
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

    /** Lets the main looper's time pass (the adapters hold results 500 ms) until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static BannerView findBanner(View view) {
        if (view instanceof BannerView) {
            return (BannerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BannerView found = findBanner(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startFetchesZonesAndInitialisesUnityOnce() throws Exception {
        start();
        assertTrue(server.calls.stream().anyMatch(call -> call.startsWith("GET /get/config")));
        assertEquals(3, AdsManagerHelper.getInstance().getZones().size());
        assertEquals(List.of("g1"), UnityAds.initCalls);
        assertEquals(60, AdsManagerHelper.getInstance().getInterstitialInterval());
    }

    @Test
    public void bannerShowsInHostClickIsToldAndHideRemovesIt() throws Exception {
        Activity host = start();
        AdsManagerHelper.getInstance().showBanner();
        await(() -> findBanner(host.getWindow().getDecorView()) != null);
        BannerView banner = findBanner(host.getWindow().getDecorView());
        assertEquals("bannerP", banner.getPlacementId());
        await(() -> told("69", "adzType=0", "ecpm=0.0"));

        banner.performClick();
        await(() -> told("71", "adzType=0"));

        AdsManagerHelper.getInstance().hiddenBanner();
        await(() -> findBanner(host.getWindow().getDecorView()) == null);
    }

    @Test
    public void interstitialShowsClosesAndSecondShowInsideIntervalIsRefused() throws Exception {
        start();
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> "interP".equals(UnityAds.getShowing()));
        await(() -> callbacks("64").size() == 1);
        assertTrue(callbacks("64").get(0).contains("result=1"));

        UnityAds.clickShowing();
        await(() -> told("71", "adzType=1"));
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.COMPLETED);
        await(() -> callbacks("65").size() == 1);

        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> callbacks("64").size() == 2);
        assertTrue(callbacks("64").get(1).contains("result=0"));
        assertNull(UnityAds.getShowing());
    }

    @Test
    public void videoRewardsOnlyWhenWatchedToTheEnd() throws Exception {
        start();
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(7);
        await(() -> "videoP".equals(UnityAds.getShowing()));
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.COMPLETED);
        await(() -> callbacks("67").size() == 1);
        assertTrue(callbacks("67").get(0).contains("videoFlag=7"));
        assertTrue(callbacks("67").get(0).contains("result=1"));
        assertTrue(told("69", "adzType=4", "ecpm=2.5"));

        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(8);
        await(() -> "videoP".equals(UnityAds.getShowing()));
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.SKIPPED);
        await(() -> callbacks("67").size() == 2);
        assertTrue(callbacks("67").get(1).contains("videoFlag=8"));
        assertTrue(callbacks("67").get(1).contains("result=0"));
    }

    @Test
    public void noFillAndTimeoutMoveToNextPlatformAndNoneLeftIsToldAsFailure() throws Exception {
        start();
        UnityAds.setAnswer("videoP", UnityAds.Answer.NO_FILL);
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(3);
        await(() -> "videoP2".equals(UnityAds.getShowing()));
        assertTrue(told("69", "adzType=4", "ecpm=1.5"));

        // the next load: the first platform never answers (3 s timeout), the second has no fill
        UnityAds.setAnswer("videoP", UnityAds.Answer.NONE);
        UnityAds.setAnswer("videoP2", UnityAds.Answer.NO_FILL);
        UnityAds.finishShowing(UnityAds.UnityAdsShowCompletionState.COMPLETED);
        await(() -> callbacks("67").size() == 1);
        await(() -> field(core(4), "loading") != null);
        await(() -> field(core(4), "loading") == null);
        assertFalse(core(4).isLoaded());
        AdsManagerHelper.getInstance().showVideo(4);
        await(() -> callbacks("67").size() == 2);
        assertTrue(callbacks("67").get(1).contains("videoFlag=4"));
        assertTrue(callbacks("67").get(1).contains("result=0"));
    }

    /** The game got callback id with all the given entries. */
    private static boolean told(String id, String... entries) {
        return callbacks(id).stream().anyMatch(map -> java.util.Arrays.stream(entries).allMatch(map::contains));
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
