package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.common.common.JobTestSupport;
import com.common.common.KeyboardUtil;
import com.common.common.UserApp;
import com.common.common.act.v2.HostAct;
import com.common.server.GameServer;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The online config's jobs from the start: the stand-in server is up (or not) with its params
 * before UserApp.onCreate refreshes the config; the host activity holds the game, which gets the
 * load state as callback 83.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = OnlineConfigJobsTest.NewProcessApp.class)
public class OnlineConfigJobsTest extends JobTestSupport {
    /** The program's start (again): a new config client as in a new process, UserApp, the host. */
    private static void start() throws Exception {
        // The first start creates the application (lazily, so the server is up first); a later one runs its onCreate again.
        if (UserApp.curApp() == RuntimeEnvironment.getApplication()) {
            UserApp.curApp().onCreate();
        }
        Robolectric.buildActivity(HostAct.class).setup();
    }

    private void stopServer() {
        server.stop();
        server = null;
    }

    /**
     * Waits until the config scheduler's runs are over with the given run count and its next run
     * (message 1: refresh, 2: retry) is set. Its looper is busy while it runs, so it is watched from
     * outside.
     */
    private static void awaitRun(int runCount, int next) throws Exception {
        Object scheduler = field(field(OnlineConfig.getInstance(), "client"), "syncTask");
        Handler handler = (Handler) field(scheduler, "handler");
        await(() -> {
            try {
                return (int) field(scheduler, "runCount") == runCount
                        && !(boolean) field(scheduler, "executing") && handler.hasMessages(next);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Waits for the load state {code=1}, letting the main looper's time pass, so that a fetch that
     * failed (a slow answer under load) is retried as the program retries it, 5 s later.
     */
    private static void awaitLoaded() throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return callbacks("83").contains("{code=1}");
        });
    }

    /** Lets time pass, a second at a time, until the server has had the AB reports. */
    private void awaitReports(String value, int count) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return String.valueOf(count).equals(server.store.get("abReport." + value));
        });
    }

    @Test
    public void startFetchesConfigAndTellsGame() throws Exception {
        server.store.put("config.level_cap", "30");
        start();
        awaitLoaded();
        assertEquals("30", KeyboardUtil.getOnlineConfigParams("level_cap"));
    }

    @Test
    public void nextStartReadsCacheAndKeepsItOnServersSameAnswer() throws Exception {
        server.store.put("config.level_cap", "30");
        start();
        awaitLoaded();
        stopServer();
        start();
        assertEquals("30", KeyboardUtil.getOnlineConfigParams("level_cap"));

        awaitRun(0, 2);
        server = GameServer.start();
        server.store.put("config.level_cap", "30");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> callbacks("83").contains("{code=2}"));
        assertEquals("30", KeyboardUtil.getOnlineConfigParams("level_cap"));
    }

    @Test
    public void withoutServerTenRunsEvery5sThenFailureAndAgainAfter30min() throws Exception {
        stopServer();
        start();
        awaitRun(0, 2);
        for (int i = 1; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            awaitRun(i, 2);
        }
        assertTrue(callbacks("83").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitRun(0, 1);
        assertEquals(List.of("{code=0}"), callbacks("83"));

        server = GameServer.start();
        server.store.put("config.level_cap", "30");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        awaitLoaded();
    }

    @Test
    public void ossFileIsDownloadedStoredEncryptedAndReadBack() throws Exception {
        String levels = "{\"max\":9}";
        server.store.put("oss.levels", levels);
        start();
        awaitLoaded();
        assertTrue(server.calls.contains("GET /oss/levels"));
        assertEquals(levels, KeyboardUtil.getOnlineConfigParams("levels"));

        server.store.put("oss.nds_event_filter", "[\"ui_open\"]"); // the event filter comes as an OSS file too
        start();
        await(() -> app.statistics.NdsEventManager.getInstance().isEventFiltered("ui_open"));

        String mapper = ConfigFileUtils.readFile(UserApp.curApp(), "RCFOSSConfigMapper");
        String file = JsonParser.parseString(mapper).getAsJsonObject().get("levels").getAsString();
        assertFalse(ConfigFileUtils.readFile(UserApp.curApp(), file).contains("max"));

        stopServer();
        start();
        assertEquals(levels, KeyboardUtil.getOnlineConfigParams("levels"));
    }

    @Test
    public void firstReadOfAbKeyReportsItOnce() throws Exception {
        server.store.put("ab.btn", "btn_b");
        server.store.put("ab.hint", "hint_a");
        start();
        awaitLoaded();
        KeyboardUtil.getOnlineConfigParams("btn");
        awaitReports("btn_b", 1);
        KeyboardUtil.getOnlineConfigParams("btn");
        // Reports go out one at a time, in order: once hint's is in, a second btn one would be too.
        KeyboardUtil.getOnlineConfigParams("hint");
        awaitReports("hint_a", 1);
        assertEquals("1", server.store.get("abReport.btn_b"));
    }

    @Test
    public void refusedReportIsRetriedEvery10sThreeTimes() throws Exception {
        server.store.put("ab.btn", "btn_b");
        server.store.put("ab.hint", "hint_a");
        start();
        awaitLoaded();
        server.store.remove("ab.btn");
        KeyboardUtil.getOnlineConfigParams("btn");
        awaitReports("btn_b", 1);
        long first = SystemClock.uptimeMillis();
        awaitReports("btn_b", 4);
        assertTrue(SystemClock.uptimeMillis() - first >= 30000);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        KeyboardUtil.getOnlineConfigParams("hint");
        awaitReports("hint_a", 1);
        assertEquals("4", server.store.get("abReport.btn_b"));
    }
}
