/*
 * Runs the statistics pipeline from application start. Events tracked through StatisticHelper,
 * KeyboardUtil and BuglyHelper are looked up at the test server: the latest body under
 * "event.<name>" and a count under "eventCount.<name>". AppsFlyer and Firebase Analytics are
 * checked through the events those libraries logged. NewProcessApp clears the statics an earlier
 * start left, and start() runs onCreate again when the application already exists, so one test can
 * start the program twice. Uploads are asynchronous, so tests await server state instead of
 * asserting right after tracking.
 */
package app.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.common.apm.Apm;
import com.common.common.JobTestSupport;
import com.common.common.KeyboardUtil;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.HostAct;
import com.common.common.statistic2.StatisticsDbHelper2;
import com.common.common.statistic2.StatisticsManager2;
import com.common.common.utils.ActivityTracker;
import com.common.common.utils.BackgroundTimeStore;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.server.GameServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.config.OnlineConfig;
import app.sdk.bridge.GaidBridge;
import servicelocator.ServiceLocator;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * The statistics jobs from the start: the stand-in server is up before UserApp.onCreate, the host
 * activity holds the game, and what the game tracks is looked for at the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = StatisticsJobsTest.NewProcessApp.class)
public class StatisticsJobsTest extends JobTestSupport {
    /** UserApp as a new process starts it: the singletons of an earlier start are gone. */
    public static class NewProcessApp extends UserApp {
        @Override
        public void onCreate() {
            com.common.UserAppEnv.initStaticLibrary(this);
            // Each forgotten singleton and nulled provider field is rebuilt by super.onCreate.
            // BackgroundTimeStore and ServiceLocator keep their instances, so their maps are
            // cleared in place instead.
            forget(OnlineConfig.class);
            forget(UserAppHelper.class);
            forget(ActivityTracker.class);
            forget(app.monitor.PerformanceInfoCollector.class);
            forget(apm.bugly.AppsFlyerProvider2.class);
            ReflectionHelpers.setStaticField(AppsFlyerHelper.class, "provider", null);
            ReflectionHelpers.setStaticField(FirebaseHelper.class, "provider", null);
            forget(StatisticsManager2.class);
            ((java.util.Map<?, ?>) field(BackgroundTimeStore.getInstance(), "times")).clear();
            ((java.util.Map<?, ?>) field(ServiceLocator.getInstance(), "services")).clear();
            // Last, so the application starts on the cleared state.
            super.onCreate();
        }
    }

    @After
    public void tearDown() throws Exception {
        // an upload still out gets its answer here, not in the next test's looper
        await(() -> ReflectionHelpers.<Long>getStaticField(GaidSyncHelper.class, "uploadStarted") == 0);
    }

    /** The program's start (again, as a new process). */
    private static ActivityController<HostAct> start() {
        // Only an application that curApp() already reports has run onCreate before, so only then
        // is it run again, as for the second start in the APM test. Otherwise creating the
        // application runs onCreate itself.
        if (UserApp.curApp() == RuntimeEnvironment.getApplication()) {
            UserApp.curApp().onCreate();
        }
        return Robolectric.buildActivity(HostAct.class).setup();
    }

    private JsonObject awaitEvent(String name) throws InterruptedException {
        // Returns whatever body is stored at that moment, so for a repeated name the caller first
        // awaits a change that marks the new one, as the tests do.
        await(() -> server.store.containsKey("event." + name));
        return JsonParser.parseString(server.store.get("event." + name)).getAsJsonObject();
    }

    private static HashMap<String, Object> map(String key, Object value) {
        // The track calls take a HashMap of parameters, and this builds a one-entry map.
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void gameEventsReachServerWithTotalCountAndSampledOutOnesDoNot() throws Exception {
        start();
        StatisticHelper.trackEventSync("ui_open", map("ui", "shop"), 1);
        StatisticHelper.trackEventSync("start", map("game_name", "g"), 1);
        // The event body carries total_count: 1 after the first start. After the second,
        // eventCount.start is "2" and total_count is 2.
        assertEquals(1, awaitEvent("start").get("total_count").getAsInt());
        StatisticHelper.trackEventSync("start", map("game_name", "g"), 1);
        await(() -> "2".equals(server.store.get("eventCount.start")));
        assertEquals(2, awaitEvent("start").get("total_count").getAsInt());

        StatisticHelper.trackEventAsync("shop_buy", map("item", "sword"), null, 1);
        StatisticHelper.trackJsonEvent("level_win", "{\"level\":3,\"stars\":{\"n\":2}}", 1);
        StatisticHelper.trackAttributeEvent("tutorial_done", map("step", 5), true, 1, 4);
        assertEquals("sword", awaitEvent("shop_buy").get("item").getAsString());
        assertEquals(2, awaitEvent("level_win").getAsJsonObject("stars").get("n").getAsInt());
        assertEquals(5, awaitEvent("tutorial_done").get("step").getAsInt());
        // the sampled-out event (no UIAndElementRatio online) went nowhere, the others were taken
        assertNull(server.store.get("event.ui_open"));
        // The queue empties with ui_open in it, so ui_open was dropped, not left waiting.
        await(() -> GaidSyncHelper.getPendingEvents().isEmpty());
    }

    @Test
    public void eventsTheOnlineFilterNamesAreNotUploaded() throws Exception {
        // The filter is a JSON array of event names. The await below makes sure it has arrived
        // before debug_ping is tracked.
        server.store.put("config.nds_event_filter", "[\"debug_ping\"]");
        start();
        await(() -> KeyboardUtil.getOnlineConfigParams("nds_event_filter").contains("debug_ping"));
        StatisticHelper.trackEventSync("debug_ping", map("n", 1), 1);
        StatisticHelper.trackEventSync("level_win", map("n", 1), 1);
        // level_win was tracked after debug_ping, so once it arrives debug_ping would have gone
        // too had it been sent.
        awaitEvent("level_win");
        assertNull(server.store.get("event.debug_ping"));
    }

    @Test
    public void eventsWaitWhileServerIsDownAndGoWhenFlushed() throws Exception {
        start();
        server.stop();
        StatisticHelper.trackSimpleEvent("offline_play", 1);
        // Gives the upload time to fail, leaving offline_play pending.
        Thread.sleep(1500);
        await(() -> GaidSyncHelper.getPendingEvents().stream().anyMatch(e -> e.name.equals("offline_play")));
        server = GameServer.start();
        // a failed upload is tried again later; a flush (a flush event, the exit) sends at once
        Thread.sleep(500);
        GaidSyncHelper.flush();
        awaitEvent("offline_play");
    }

    @Test
    public void hostGoingToBackgroundAndBackSendsBothEventsWithDuration() throws Exception {
        // The first app_foreground after start carries no background_duration.
        ActivityController<HostAct> host = start();
        awaitEvent("app_foreground");
        StatisticHelper.trackEventSync("level_fail", map("level", 7), 1);
        host.pause().stop();
        JsonObject background = awaitEvent("app_background");
        // app_background carries the last tracked event's name and its parameters, here level 7.
        assertEquals("level_fail", background.get("last_event").getAsString());
        assertEquals(7, background.get("level").getAsInt());
        assertFalse(awaitEvent("app_foreground").has("background_duration"));

        Thread.sleep(50);
        host.restart().resume();
        // Waits for the new app_foreground, the one with background_duration, before reading it;
        // the duration is at least the 50 ms slept.
        await(() -> server.store.get("event.app_foreground").contains("background_duration"));
        assertTrue(awaitEvent("app_foreground").get("background_duration").getAsLong() >= 50);
    }

    @Test
    public void gameExceptionAndCaughtOneGoThroughApmToThePipe() throws Exception {
        server.store.put("config.APMReport_sampling", "{\"Error\":100}");
        start();
        await(() -> KeyboardUtil.getOnlineConfigParams("APMReport_sampling").contains("100"));
        start(); // the APM takes its sampling from the config at start: the next start has it
        StatisticHelper.trackEventSync("start", map("game_name", "dungeon"), 1);
        BuglyHelper.setExceptionExtras("scene", "boss");
        // The stored apm_event and app_exception carry type 3, the stack, the game_name of the
        // tracked start, and the extra as a scene ending in ":boss". isHappenException stays
        // false.
        BuglyHelper.reportException(4, "NullReferenceException", "boss is null", "at Boss.Update()", false);

        JsonObject apm = awaitEvent("apm_event");
        assertEquals(3, apm.get("business_type").getAsInt());
        assertEquals("at Boss.Update()", apm.get("crash_stack").getAsString());
        assertEquals("dungeon", apm.get("game_name").getAsString());
        assertTrue(apm.get("scene").getAsString().endsWith(":boss"));
        assertTrue(apm.has("java_heap_memory_size"));
        JsonObject exception = awaitEvent("app_exception");
        assertEquals(3, exception.get("exception_type").getAsInt());
        assertEquals("boss is null", exception.get("error_msg").getAsString());
        assertFalse(BuglyHelper.isHappenException());

        // A caught exception is stored with exception_type 1 and turns isHappenException true.
        BuglyHelper.postCatchedException(new IllegalStateException("save failed"));
        await(() -> server.store.get("event.app_exception").contains("save failed"));
        assertEquals(1, awaitEvent("app_exception").get("exception_type").getAsInt());
        assertTrue(BuglyHelper.isHappenException());
    }

    @Test
    public void appsFlyerStartsAtStartAndGetsEventsRevenueAndDayStarts() throws Exception {
        // With revenue_proportion 0.5, a purchase of 10 is logged to AppsFlyer as af_revenue 10 ×
        // 0.5 = 5.0; the await at the purchase makes sure the config has come.
        server.store.put("config.revenue_proportion", "0.5");
        ActivityController<HostAct> host = start();
        JsonObject init = awaitEvent("af_callback");
        assertEquals("track_init", init.get("type").getAsString());
        assertEquals("success", init.get("status").getAsString());
        List<String> af = AppsFlyerLib.getInstance().getLoggedEvents();
        assertTrue(af.toString(), af.contains("day_1_start {=1}"));

        StatisticHelper.trackAttributeEvent("tutorial_done", map("step", 5), true, 3);
        StatisticHelper.trackEventSync("shop_open", map("tab", 1), 3); // not an attribute event
        await(() -> KeyboardUtil.getOnlineConfigParams("revenue_proportion").equals("0.5"));
        StatisticHelper.reportPurchase(10f, "gems", "pack1", "USD");
        af = AppsFlyerLib.getInstance().getLoggedEvents();
        assertTrue(af.toString(), af.contains("tutorial_done {step=5}"));
        assertFalse(af.toString(), af.stream().anyMatch(e -> e.startsWith("shop_open")));
        assertTrue(af.toString(), af.contains(
                "in_app_purchase {af_content_id=pack1, af_content_type=gems, af_currency=USD, af_revenue=5.0}"));

        // the next day: its start is reported when the app comes to the foreground, once
        UserAppHelper.putInt("user_firstPlayTime", (int) (System.currentTimeMillis() / 1000 - 86400));
        host.pause().stop().restart().resume();
        host.pause().stop().restart().resume();
        af = AppsFlyerLib.getInstance().getLoggedEvents();
        assertEquals(af.toString(), 1, af.stream().filter(e -> e.equals("day_2_start {=1}")).count());
    }

    @Test
    public void delayedAppsFlyerOnALocalChannelReportsOnceItsDelayEndsAndAfterANewSession() throws Exception {
        android.os.Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        // Set in the package metadata before start. ChannelUtil is forgotten so the channel is
        // read again from it.
        meta.putBoolean("delayReportStatistic", true);
        meta.putString("UMENG_CHANNEL", "xiaomi"); // not overseas: the delay ends on its timer
        forget(ChannelUtil.class);
        start();
        int seen = AppsFlyerLib.getInstance().getLoggedEvents().size();
        StatisticHelper.reportPurchase(10f, "gems", "pack1", "USD"); // held back: the delay runs
        // Runs the main looper's clock four minutes ahead, past the delay's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        StatisticHelper.reportPurchase(10f, "gems", "pack1", "USD");
        AppsFlyerHelper.startManualSession();
        StatisticHelper.reportPurchase(10f, "gems", "pack1", "USD");
        List<String> af = AppsFlyerLib.getInstance().getLoggedEvents();
        af = af.subList(seen, af.size());
        assertTrue(af.toString(), af.contains("day_1_start {=1}")); // the day start held during the delay
        // Three purchases, of which two reach AppsFlyer.
        assertEquals(af.toString(), 2, af.stream().filter(e -> e.startsWith("in_app_purchase")).count());
    }

    @Test
    public void firebaseAndAdvertisingIdStartAtStartAndReachServer() throws Exception {
        start();
        await(() -> server.store.containsKey("property.gaid") && server.store.containsKey("property.app_instance_id"));
        // The advertising id reaches the server as property.gaid and is also kept in preferences
        // under IDS_INFO_FETCHED_gaid.
        assertEquals(GaidBridge.getGaid(), server.store.get("property.gaid"));
        assertEquals(server.store.get("property.gaid"),
                SharedPreferencesUtil.getInstance().getString("IDS_INFO_FETCHED_gaid", ""));
        assertEquals(UserApp.curApp().getString(com.common.common.R.string.google_app_id),
                server.store.get("property.firebase_app_id"));

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(UserApp.curApp());
        assertEquals(ChannelUtil.getInstance().getChannel(), analytics.getUserProperties().get("channel"));
        StatisticHelper.trackAttributeEvent("level_up", map("_level", 4), true, 4);
        StatisticHelper.trackEventSync("shop_open", map("tab", 1), 4); // not an attribute event
        List<String> events = analytics.getLoggedEvents();
        // The leading underscore is dropped: "_level" is logged as "level". shop_open, not an
        // attribute event, is not logged.
        assertTrue(events.toString(), events.contains("level_up {level=4}"));
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("shop_open")));
    }

    @Test
    public void legacyEventsAreKeptInSqliteAndUploadedOnBackgroundAndKeptOnFailure() throws Exception {
        // While this key is set, the legacy endpoint answers with an error.
        server.store.put("legacy.refuse", "error 500"); // an error answer with a 0 in it
        ActivityController<HostAct> host = start();
        KeyboardUtil.onEvent("level", "win");
        KeyboardUtil.onEvent("level", "lose");
        // Stopping the host starts the upload of the two events kept in SQLite. Refused, both stay
        // as upload-failed rows.
        host.pause().stop();
        StatisticsDbHelper2 db = new StatisticsDbHelper2(UserApp.curApp(), null);
        await(() -> server.calls.contains("POST /EventStatSeqRTServ/report.do"));
        await(() -> db.queryUploadFailed(1).size() == 2);

        server.store.remove("legacy.refuse");
        await(() -> "1".equals(server.store.get("legacy.level.win")) && "1".equals(server.store.get("legacy.level.lose")));
        // With the refusal gone, the rows are sent again: the server counts each once, and no
        // failed or pending row is left.
        await(() -> db.queryUploadFailed(1).isEmpty() && db.queryPending(1, 100).isEmpty());
    }

    /**
     * A bitmap of the given size in a 100×100 view. The ratio is bitmap pixels over view pixels:
     * 300×200 gives 60000 / 10000 = 6.0 and is reported, while 120×120 gives 1.44.
     */
    private static ImageView image(HostAct act, int width, int height) {
        ImageView view = new ImageView(act);
        view.setImageBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        view.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        return view;
    }

    @Test
    public void bitmapMuchLargerThanItsViewIsReportedOnce() throws Exception {
        start();
        Apm.getOptionConfig().setBigImageReport(true);
        // The page is built on a host activity of its own after start.
        HostAct act = Robolectric.buildActivity(HostAct.class).setup().get();
        LinearLayout page = new LinearLayout(act);
        page.addView(image(act, 300, 200));
        page.addView(image(act, 120, 120)); // not much larger
        act.setContentView(page);
        awaitWithClock(() -> server.store.containsKey("event.apm_big_image"));
        JsonObject report = awaitEvent("apm_big_image");
        assertEquals(6.0, report.get("ratio").getAsDouble(), 0.001);
        assertEquals("300x200", report.get("bitmap_size").getAsString());

        // the next check finds the same image again, and a new one: only the new one is reported
        page.addView(image(act, 100, 400));
        // 100×400 gives a ratio of 4 and is the second report.
        awaitWithClock(() -> "2".equals(server.store.get("eventCount.apm_big_image")));
        assertEquals("100x400", awaitEvent("apm_big_image").get("bitmap_size").getAsString());
        page.requestLayout();
        // About four seconds of clock with another layout pass, and the count stays 2: images
        // already reported are not reported again.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("2", server.store.get("eventCount.apm_big_image"));
    }

    /** As await, letting the clock run (the detector waits for layouts to settle). */
    private static void awaitWithClock(BooleanSupplier done) throws InterruptedException {
        await(() -> {
            // Each poll first moves the main looper's clock 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }
}
