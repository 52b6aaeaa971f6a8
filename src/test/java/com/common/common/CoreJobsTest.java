/*
 * Tests the core framework's jobs, each in an app started as a new process, with HostAct created
 * where a job needs an activity. host() builds the activity through its full setup lifecycle, and
 * sentEvents() lists the names of events still queued. onlineParams() writes JSON into the online
 * config's store by reflection, as a fetch would. The tests then check the start, channel choice,
 * launch counting, the daily storage event, screen and clipboard utilities, and exit.
 */
package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.common.common.act.v2.HostAct;
import com.common.common.utils.ActivityTracker;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.LaunchStats;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.ToastUtils;
import com.common.server.GameServer;
import com.common.tasks.AppStorageTask;
import com.google.gson.JsonParser;

import app.config.OnlineConfig;
import app.sdk.bridge.ServiceStarter;
import app.statistics.GaidSyncHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The core framework's jobs, each from the start: UserApp.onCreate has run, and HostAct is created
 * where the job needs an activity. Each test is a new process (JobTestSupport.NewProcessApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JobTestSupport.NewProcessApp.class)
public class CoreJobsTest {

    private static HostAct host() {
        // setup() runs the activity through create, start and resume, so it is the live activity
        // when returned.
        return Robolectric.buildActivity(HostAct.class).setup().get();
    }

    private static List<String> sentEvents() {
        List<String> names = new ArrayList<>();
        // Only events still pending are listed, in the order getPendingEvents gives them.
        for (GaidSyncHelper.Event e : GaidSyncHelper.getPendingEvents()) {
            names.add(e.name);
        }
        return names;
    }

    /** Online params as a fetch would store them (the fetch itself is the online config's job). */
    private static void onlineParams(String json) throws Exception {
        // Reaches the private configStore field and calls its cacheRequestConfig with the parsed
        // object and null as the third argument; a renamed field or method makes this throw.
        Field store = OnlineConfig.class.getDeclaredField("configStore");
        store.setAccessible(true);
        Object cache = store.get(OnlineConfig.getInstance());
        Method save = cache.getClass().getMethod("cacheRequestConfig", Context.class,
                com.google.gson.JsonObject.class, com.google.gson.JsonObject.class);
        save.setAccessible(true);
        save.invoke(cache, UserApp.curApp(), JsonParser.parseString(json).getAsJsonObject(), null);
    }

    @Test
    public void startRunsInitAndHostBecomesActivityContext() throws Exception {
        HostAct act = host();
        // The helper must hold this very activity, not merely an equal one.
        assertSame(act, UserAppHelper.getInstance().getActivityContext());
        // the start's daily storage task was handed to the runner and ended without a throw
        ServiceStarter.getStorageTask().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void channelPickedByWeightFromManifestAndStored() throws Exception {
        JobTestSupport.forget(ChannelUtil.class); // a fresh process: Robolectric keeps statics between tests
        ChannelUtil cu = ChannelUtil.getInstance();
        cu.init(UserApp.curApp());
        String channel = cu.getChannel();
        // The pick is weighted, so either of the two channel names is accepted.
        assertTrue(channel, channel.equals("amazon") || channel.equals("samsung"));
        assertEquals(channel, SharedPreferencesUtil.getInstance().getString("UMENG_CHANNEL", ""));
        // The id is the channel's place in the manifest list: 0 for the first name, 1 for the
        // second.
        assertEquals(channel.equals("amazon") ? 0 : 1, cu.getChannelId());
        assertEquals("amazon", cu.getFirstChannel());
        assertTrue(cu.isOverseas());
    }

    @Test
    public void launchesAndLaunchDaysCountAcrossRestarts() throws Exception {
        Context app = UserApp.curApp();
        GameServer server = GameServer.start(); // the config is fetched, as at the real start
        try {
            // the start's sync began before this server was up: it starts again, as a reset does
            OnlineConfig.getInstance().reset(true);
            // Each check advances the main looper by 100 ms until a cache code exists, that is,
            // until the config answer has been stored.
            JobTestSupport.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return OnlineConfig.getInstance().getCacheCode() != null;
            });
        } finally {
            // Stopped in finally so a timed-out wait does not leave the server running.
            server.stop();
        }
        // A baseline is taken because the app's own start may already have counted a launch.
        int launches = LaunchStats.getInstance().getRawLaunchCount();
        for (int i = 1; i <= 3; i++) {
            JobTestSupport.forget(LaunchStats.class); // the counters come back from storage
            LaunchStats.getInstance().recordLaunch(app);
            // Each pass must raise the stored count by one: a baseline of 1 gives 2, 3 and 4.
            assertEquals(launches + i, LaunchStats.getInstance().getRawLaunchCount());
        }

        // The first play time is stored in seconds, two days back; three launch days are expected,
        // so both the first day and today are counted.
        UserAppHelper.putInt("user_firstPlayTime", (int) (System.currentTimeMillis() / 1000 - 2 * 86400));
        assertEquals(3, LaunchStats.getInstance().getLaunchDayCount(app));
    }

    @Test
    public void storageTaskMeasuresFoldersAndSendsEvent() throws Exception {
        // The param is stored as a fetched config would hold it, before the task runs.
        onlineParams("{\"app_storage_ratio\":\"100\"}");
        // Creates a file in the files folder, so the measured folders are not empty.
        new File(UserApp.curApp().getFilesDir(), "save.dat").createNewFile();
        SharedPreferencesUtil.getInstance().setString("app_storage_last_day", "");
        new AppStorageTask().run();
        GaidSyncHelper.Event event = null;
        // Keeps the last app_storage event in the queue.
        for (GaidSyncHelper.Event e : GaidSyncHelper.getPendingEvents()) {
            if (e.name.equals("app_storage")) {
                event = e;
            }
        }
        assertNotNull(event);
        // sent once a day
        int sent = GaidSyncHelper.getPendingEvents().size();
        new AppStorageTask().run();
        // A second run on the same day adds no event, so the queue size stays the same.
        assertEquals(sent, GaidSyncHelper.getPendingEvents().size());
    }

    @Test
    public void utilitiesForGameAndScreens() throws Exception {
        JobTestSupport.forget(ActivityTracker.class); // the tracker of this test's app, as in a fresh process
        ActivityTracker.getInstance(UserApp.curApp());
        HostAct act = host();
        // The BackupUrls value is itself a JSON string that maps a primary URL to its backup.
        onlineParams("{\"BackupUrls\":\"{\\\"https://a.example/x\\\":\\\"https://b.example/x\\\"}\"}");
        assertEquals("https://b.example/x", CommonUtil.getBackupUrl("https://a.example/x"));
        // A URL with no mapping comes back unchanged.
        assertEquals("https://c.example/", CommonUtil.getBackupUrl("https://c.example/"));
        assertEquals("demo-app", CommonUtil.getAppId());
        // Pixels are dp times density rounded half up: at density 1.5, 10 dp gives 15.5, which
        // truncates to 15.
        assertEquals((int) (10 * act.getResources().getDisplayMetrics().density + 0.5f), CommonUtil.dpToPx(act, 10));

        ToastUtils.getInstance().showToast(act, "hello", false);
        // The first toast is posted to the main looper, so the looper is idled before the text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        ToastUtils.getInstance().showLongToastGlobal("bye");
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.loadArmV7Library(act, "no-such-lib")); // missing, not a crash

        CommonUtil.copyText("code-123");
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy runs on another thread, so the clip is polled up to 50 times, 20 ms apart,
        // about one second in all.
        for (int i = 0; i < 50 && !cm.hasPrimaryClip(); i++) {
            Thread.sleep(20);
        }
        assertEquals("code-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // the copy's thread is given back, not left in its message loop
        JobTestSupport.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("CopyMsgThread")));

    }

    @Test
    public void exitClearsCacheAndSendsCloseEvents() throws Exception {
        host();
        File cached = new File(UserAppHelper.getApplication().getCacheDir(), "tmp.bin");
        assertTrue(cached.createNewFile());
        // The current manager is kept so finally can put it back.
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into an exception carrying the status, so the test JVM survives; the
        // empty checkPermission allows every other action.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            UserAppHelper.getInstance().exitApp();
            // Reached only if exitApp returns without trying to exit.
            fail("exit was not reached");
        } catch (SecurityException expected) {
            // The exit status must be 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Before exiting, the cache file has been deleted and both the app and app_close events
        // have been queued.
        assertFalse(cached.exists());
        assertTrue(sentEvents().contains("app"));
        assertTrue(sentEvents().contains("app_close"));
    }
}
