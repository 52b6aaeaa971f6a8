package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProcessor;
import app.account.LoginProcessor;

import com.common.common.act.v2.HostAct;
import com.common.route.account.AccountLoginProvider;
import com.common.server.GameServer;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import servicelocator.ServiceLocator;

/**
 * The account login jobs from the start: the stand-in server is up, UserApp has started and the
 * host activity holds the game; the game calls the account route provider as the engine does and
 * gets the results as callbacks (tag GAME).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountJobsTest {
    private GameServer server;
    private HostAct host;
    private AccountLoginProvider game;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        host = Robolectric.buildActivity(HostAct.class).setup().get();
        // a new process: no session of an earlier test, no login under way
        AccountProcessor.getInstance().clearUserInfo();
        set(LoginProcessor.getInstance(), "loggingIn", false);
        set(LoginProcessor.getInstance(), "lastLoginTime", 0L);
        game = ServiceLocator.getInstance().getService(AccountLoginProvider.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** The callbacks the game got with the id, payloads in order. */
    private static List<String> callbacks(String id) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAME")) {
            if (item.msg.startsWith("callback " + id + " ")) {
                list.add(item.msg.substring(("callback " + id + " ").length()));
            }
        }
        return list;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits for the next callback with the id and gives its payload. */
    private static String next(String id, int before) throws InterruptedException {
        await(() -> callbacks(id).size() > before);
        return callbacks(id).get(before);
    }

    private View view(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A visitor login without UI; the user's id. */
    private String visitorLogin() throws Exception {
        int before = callbacks("2").size();
        game.serverLoginAppOtherType(0);
        assertEquals("{serverCode=, state=1}", next("2", before));
        return AccountProcessor.getInstance().getUserId();
    }

    @Test
    public void uiLoginShowsPageAndVisitorLogsIn() throws Exception {
        game.serverLoginApp();
        View page = view("loading_main_tag");
        assertNotNull(page);
        RecyclerView types = (RecyclerView) find(page, RecyclerView.class);
        types.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        types.layout(0, 0, 1000, 1000);
        assertEquals(1, types.getChildCount());
        click(((ViewGroup) types.getChildAt(0)).getChildAt(0));

        assertEquals("{type=1, serverCode=}", next("1", 0));
        assertEquals(1, game.serverLoginState());
        assertNull(view("loading_main_tag"));
        String userId = JsonParser.parseString(game.serverLoginGetUserInfo(true)).getAsJsonObject().get("userId").getAsString();
        assertEquals(userId, server.store.get("token." + AccountProcessor.getInstance().getToken()));
        assertEquals("true", server.store.get("user." + userId + ".visitor"));
    }
}
