package com.common.common.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.common.common.JobTestSupport;
import com.common.common.act.v2.HostAct;
import com.common.common.helper.AdsManagerHelper;
import com.synovan.adapters.UnityInitManager;
import com.unity3d.ads.UnityAds;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ads.config.ConfigProvider;

/** What the ad job tests share: the start without an earlier start's ads, the zones' cores, waits that let time pass. */
public class AdTestSupport extends JobTestSupport {
    /** UserApp as a new process starts it: no ads, SDK or config of an earlier start is left. */
    public static class AdsApp extends NewProcessApp {
        @Override
        public void onCreate() {
            forget(AdsManagerHelper.class, UnityInitManager.class);
            ((Map<?, ?>) field(ConfigProvider.getInstance(), "cache")).clear();
            UnityAds.reset();
            super.onCreate();
        }
    }

    /** The program's start: UserApp, the host activity; waits until the start is ready. */
    public static Activity start(BooleanSupplier ready) throws InterruptedException {
        RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(HostAct.class).setup().get();
        await(ready);
        return host;
    }

    /** The program's start with these zones: UserApp, the host activity; waits for the zones. */
    protected Activity start(String zones, int count) throws InterruptedException {
        server.store.put("ads.zones", zones);
        return start(() -> AdsManagerHelper.getInstance().getZones().size() == count);
    }

    /** Lets the main looper's time pass (the adapters hold results 500 ms) until the condition holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 20000);
    }

    public static void await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The core of the zone of this ad type. */
    @SuppressWarnings("unchecked")
    public static AdCore core(int adzType) {
        AdCore core = ((Map<Integer, AdCore>) field(AdsManagerHelper.getInstance(), "cores")).get(adzType);
        assertTrue("no zone of type " + adzType, core != null);
        return core;
    }
}
