/*
 * Tests that a request sent through the shared Volley queue reaches a local GameServer, and that a
 * registered RequestIntercepter sees it start and succeed. The same intercepter refuses a second
 * request whose bizName it blocks. A server is started before each test and stopped after it, and
 * the intercepter is cleared then as well. The await helper pumps the main looper, and request()
 * writes either the response or an error text into a one-slot array that await polls.
 */
package com.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.toolbox.StringRequest;
import com.common.common.UserApp;
import com.common.server.GameServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolleySingletonTest {
    private GameServer server;

    /** Runs the main looper (where Volley delivers) until done, at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10000 ms from now, and the assertion fails the test once it has passed
        // instead of letting it loop forever.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives the network thread time to progress, and idling the main looper runs
            // the deliveries posted there; without the idle the condition would never turn true.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A request named by its bizName, as the SDK's callers declare it. */
    public static StringRequest request(String url, String bizName, String[] result) {
        // A one-element array lets the lambdas store a result: success stores the body, error
        // stores "error " plus the error, so a non-null slot marks either outcome.
        return new StringRequest(Request.Method.GET, url, r -> result[0] = r, e -> result[0] = "error " + e) {
            // The overridden bizName is what the intercepter receives and what the status record
            // keeps.
            public String getBizName() {
                return bizName;
            }
        };
    }

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Passing null removes this test's intercepter so it does not see requests from later
        // tests.
        VolleySingleton.registerIntercepter(null);
    }

    @Test
    public void requestToExampleHostReachesServerAndIntercepterSeesItAndRefusesBlockedTag() throws Exception {
        // For the query name=sdk the route answers "hello sdk", which is what passed[0] must hold.
        server.route("/hello", call -> "hello " + call.param("name"));
        // A copy-on-write list, since the intercepter may add entries from threads other than the
        // test's.
        List<String> seen = new CopyOnWriteArrayList<>();
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            public void networkOnStart(String url, String bizName, String path) {
                seen.add("start " + bizName + " " + path);
            }

            public void networkOnCodeFail(String url, String bizName, String code, String desc, int bsCode, String uuid) {
                seen.add("code fail " + bizName);
            }

            public void networkOnSuccess(String url, String bizName, int bsCode, String uuid) {
                seen.add("success " + bizName + " " + bsCode);
            }

            public void networkOnTimeoutFail(String url, String host, String bizName, int waitMs, String tag) {
                seen.add("timeout " + bizName);
            }

            public void networkOnFail(String url, String host, String bizName, int waitMs, String tag) {
                seen.add("fail " + bizName);
            }

            public boolean isRequestOnIntercept(String url, String bizName) {
                // Only the bizName "blocked" is intercepted, so the first request goes through and
                // the second is refused.
                return "blocked".equals(bizName);
            }

            public boolean isNetworkReachable() {
                return true;
            }
        });
        RequestQueue queue = VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue();
        String[] passed = new String[1];
        String[] refused = new String[1];
        queue.add(request("https://login-api.example:8603/hello?name=sdk", "userlogin", passed));
        // Each request is awaited before the next is added, so the entries in seen come in a fixed
        // order.
        await(() -> passed[0] != null);
        queue.add(request("https://pay.example:8449/hello?name=x", "blocked", refused));
        await(() -> refused[0] != null);

        assertEquals("hello sdk", passed[0]);
        // A refused request ends in the error listener, so its slot starts with "error".
        assertTrue(refused[0], refused[0].startsWith("error"));
        // the blocked request never reached the server (the statistics pipe may post beside it, and the
        // intercepter sees its upload too)
        assertEquals(1, server.calls.stream().filter("GET /hello"::equals).count());
        // Drops the entries whose bizName is "event", such as "success event 200", leaving only
        // those of the test's own requests.
        seen.removeIf(s -> s.matches("\\w+ event .*"));
        // The blocked request must leave no entry at all, not even a start.
        assertEquals(Arrays.asList("start userlogin /hello", "success userlogin 200"), seen);
        // The most recent request record belongs to userlogin, not to the refused request.
        assertEquals("userlogin", RequestStatusRecord.getRecentRequestInfo().getBizName());
    }
}
