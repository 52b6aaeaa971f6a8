package com.common.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.common.server.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import app.config.OnlineConfig;

/**
 * What the job tests share (they extend it): the stand-in server up for each test, UserApp as a new
 * process starts it, the game's callbacks, bounded waits, view finders.
 */
public class JobTestSupport {
    protected GameServer server;

    /**
     * UserApp as a new process starts it: the singletons of an earlier start are gone. They are
     * forgotten once the app context is this app's, so that a thread of the earlier start that
     * still asks for one gets one of this app.
     */
    public static class NewProcessApp extends UserApp {
        @Override
        public void onCreate() {
            com.common.UserAppEnv.initStaticLibrary(this);
            forget(OnlineConfig.class, UserAppHelper.class);
            super.onCreate();
        }
    }

    @Before
    public void startGameServer() throws Exception {
        server = GameServer.start();
    }

    /** The event server takes no upload: the events stay queued for a test that reads them there. */
    protected void keepEventsQueued() {
        server.route("/EventServ/upload.do", call -> "");
    }

    @After
    public void stopGameServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        forget(OnlineConfig.class); // Robolectric keeps statics: the next test class gets its own config client
    }

    /** Forgets the singletons as a new process would; a config client is stopped first, so that no answer of its reaches a later test. */
    public static void forget(Class<?>... singletons) {
        try {
            for (Class<?> singleton : singletons) {
                // under the lock getInstance creates it with: one being made by a thread of the earlier start is forgotten too
                synchronized (singleton) {
                    Field instance = singleton.getDeclaredField("instance");
                    instance.setAccessible(true);
                    Object old = instance.get(null);
                    if (old instanceof OnlineConfig) {
                        Object client = field(old, "client");
                        RequestQueue queue = (RequestQueue) field(client, "requestQueue");
                        queue.cancelAll(request -> true);
                        queue.stop();
                        Object scheduler = field(client, "syncTask");
                        if (scheduler != null) {
                            ((HandlerThread) field(scheduler, "thread")).quit();
                        }
                    }
                    instance.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the game got as callback ID (the payloads, in order). */
    public static List<String> callbacks(String id) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAME")) {
            if (item.msg.startsWith("callback " + id + " ")) {
                found.add(item.msg.substring(("callback " + id + " ").length()));
            }
        }
        return found;
    }

    /** The game got callback ID with all the given entries. */
    public static boolean told(String id, String... entries) {
        return callbacks(id).stream().anyMatch(map -> Arrays.stream(entries).allMatch(map::contains));
    }

    /** The first view of the type in the view's tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first view in the view's tree that passes the test. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view in the view's tree that shows the text. */
    public static TextView findText(View view, String text) {
        return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Idles the main looper (Volley and the stand-ins answer through it) until the condition holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
