/*
 * Drives the pay flow end to end under Robolectric. Each test starts the host activity and calls
 * the pay manager as the game would. It then waits for the game's callbacks and checks them
 * against the order records and call log the test server keeps, plus the pay_performance events
 * still queued. Callbacks are read back from the "GAME" log tag. NewProcessApp drops the pay
 * manager and dispatcher singletons before the application is created, and tearDown resets the
 * static state tests change. The helpers are package-visible so PayApiV3JobsTest can drive the
 * same steps through an instance of this class.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.common.ad.PayManagerTemplate;
import com.common.common.AppType;
import com.common.common.JobTestSupport;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActLifecycleProxy;
import com.common.common.act.v2.HostAct;
import com.common.game.GameHelper;
import com.common.game.AdmobSdkInitializer;
import com.common.server.GameServer;
import com.google.gson.JsonParser;

import app.callback.CallbackDispatcher;
import app.statistics.GaidSyncHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * Pay's jobs from the start: the stand-in server is up before UserApp (which creates the pay
 * manager), the host activity holds the game, which gets the pay callbacks. Without the online
 * parameter enable_pay_api_v3 the legacy API is used; pay performance events are on by default.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = PayJobsTest.NewProcessApp.class)
public class PayJobsTest extends JobTestSupport {
    /**
     * Set by start(); null until a test calls it.
     */
    Activity host;

    /** A new process's start: no pay manager or callback dispatcher of an earlier start. */
    public static class NewProcessApp extends JobTestSupport.NewProcessApp {
        @Override
        public void onCreate() {
            // Done ahead of super.onCreate, so the pay manager and dispatcher built during this
            // start are new, not ones left by an earlier start.
            JobTestSupport.forget(PayManagerTemplate.class, CallbackDispatcher.class);
            super.onCreate();
        }
    }

    @After
    public void tearDown() throws Exception {
        // BillingClient.paid is static: left true, the next test's first purchase would be paid
        // instead of failing.
        BillingClient.paid = false;
        // cGameQueriesAskTheGameSynchronously switches the app type, and it is static, so every
        // test restores the plain APP type.
        UserAppHelper.setAppType(AppType.APP);
        // Dropped again so the env that test installs is not seen by the next dispatcher built.
        JobTestSupport.forget(CallbackDispatcher.class);
    }

    void start() {
        // setup() takes the activity through create, start and resume, so the game it holds is in
        // place to receive callbacks before the test calls pay.
        host = Robolectric.buildActivity(HostAct.class).setup().get();
    }

    /** The callbacks the game got, as "ID PAYLOAD". */
    static List<String> game() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAME")) {
            if (item.msg.startsWith("callback ")) {
                // Strips the 9-character "callback " prefix: "callback 25 {orderId=P1000}" becomes
                // "25 {orderId=P1000}".
                lines.add(item.msg.substring(9));
            }
        }
        return lines;
    }

    static String status(GameServer server, String orderNo) {
        // Orders are kept under "order.<orderNo>" as JSON, and this returns the status field only.
        // For example, "order.P1000" gives "failed" after an unpaid purchase.
        return JsonParser.parseString(server.store.get("order." + orderNo)).getAsJsonObject().get("status").getAsString();
    }

    static List<String> performanceActions() {
        List<String> actions = new ArrayList<>();
        for (GaidSyncHelper.Event event : GaidSyncHelper.getPendingEvents()) {
            if (event.name.equals("pay_performance")) {
                // Only events still pending in GaidSyncHelper are seen, each as "action result",
                // e.g. "create_order success".
                actions.add(event.params.get("action") + " " + event.params.get("result"));
            }
        }
        return actions;
    }

    @Test
    public void purchaseFailsUnpaidAndIsVerifiedOncePaid() throws Exception {
        keepEventsQueued();
        start();
        PayManagerTemplate.getInstance().pay("gem_100", "100 gems", 0.99f, "level 3");
        await(() -> !callbacks("25").isEmpty());
        // The regex keeps ids 23 through 33, dropping other callbacks logged during start, so the
        // list is the pay callbacks alone, in the order they came.
        assertEquals(List.of("23", "33", "25"), game().stream().map(line -> line.split(" ")[0]).filter(id -> id.matches("2[3-9]|3[0-3]")).toList()); // the pay callbacks
        assertTrue(told("23", "orderId=P1000"));
        assertTrue(told("33", "ordrID=P1000", "ordrStatus=0"));
        assertTrue(told("25", "orderId=P1000", "errorCode=1", "msg=not paid"));
        // The first order is numbered P1000 and the next one P1001, so the second purchase below
        // is a separate order, not a retry of this one.
        assertEquals("failed", status(server, "P1000"));
        assertTrue(server.calls.contains("POST /PayServer/publish/createOrder.do"));

        // The same product again, now with the billing result paid.
        BillingClient.paid = true;
        PayManagerTemplate.getInstance().pay("gem_100", "100 gems", 0.99f, "level 3");
        await(() -> !callbacks("24").isEmpty());
        assertTrue(told("23", "orderId=P1001"));
        assertTrue(told("24", "orderId=P1001", "json={\"orderId\":\"GPA.", "\"obfuscatedProfileId\":\"P1001\""));
        assertEquals("paid", status(server, "P1001"));
        // Still one failure callback: the paid purchase added none.
        assertEquals(1, callbacks("25").size());
        // Pay events: the durations of the phases that wait for the server (a phase of no measurable
        // time is not sent), the failed order's and the paid one's.
        List<String> actions = performanceActions();
        // containsAll, with the actual list as the failure message, because the phases with no
        // measurable time make the list's length vary.
        assertTrue(actions.toString(), actions.containsAll(List.of("create_order success", "order_verify failed",
                "all_scene failed", "order_verify success", "all_scene success")));
    }

    @Test
    public void orderTheServerDoesNotTakeFailsBeforeBilling() throws Exception {
        start();
        // Clearing the property that names the server makes order creation fail. The result is a
        // 25 with an empty orderId and errorCode 10003, and billing never starts, so no 23, 33 or
        // 24 arrives.
        System.clearProperty(com.android.volley.VolleySingleton.SERVER_PROPERTY);
        BillingClient.paid = true;
        PayManagerTemplate.getInstance().pay("gem_100", "100 gems", 0.99f, "level 3");
        await(() -> !callbacks("25").isEmpty());
        assertTrue(told("25", "orderId=,", "errorCode=10003"));
        assertTrue(callbacks("23").isEmpty() && callbacks("33").isEmpty() && callbacks("24").isEmpty());
    }

    @Test
    public void firstSceneQueriesTellGameTheServersOrders() throws Exception {
        // Five orders with different statuses. The awaited callbacks pair them as paid 26, failed
        // 27, fixed 28, refunded 30, and P5's created status is not checked.
        server.store.put("order.P1", "{\"orderNo\":\"P1\",\"productId\":\"gem_100\",\"status\":\"paid\"}");
        server.store.put("order.P2", "{\"orderNo\":\"P2\",\"productId\":\"gem_500\",\"status\":\"failed\"}");
        server.store.put("order.P3", "{\"orderNo\":\"P3\",\"productId\":\"gem_900\",\"status\":\"fixed\"}");
        server.store.put("order.P4", "{\"orderNo\":\"P4\",\"productId\":\"vip\",\"status\":\"refunded\"}");
        server.store.put("order.P5", "{\"orderNo\":\"P5\",\"productId\":\"vip\",\"status\":\"created\"}");
        start();
        GameHelper.gameFirstSceneLoadEnd();
        await(() -> !callbacks("26").isEmpty() && !callbacks("27").isEmpty() && !callbacks("28").isEmpty() && !callbacks("30").isEmpty());
        // The "}]" suffix ties the status to the last entry of the list the game got.
        assertTrue(told("26", "orderNo=P1", "productId=gem_100", "status=paid}]"));
        assertTrue(told("27", "orderNo=P2", "productId=gem_500", "status=failed}]"));
        assertTrue(told("28", "orderNo=P3", "productId=gem_900", "status=fixed}]"));
        assertTrue(told("30", "orderNo=P4", "productId=vip", "status=refunded}]"));
    }

    @Test
    public void subscriptionStatusComesFromServer() throws Exception {
        // A subscription is stored as "status,expiry". vip_year has no entry and comes back as
        // iStatue=0 with an empty expiresDate.
        server.store.put("subs.vip_month", "1,2027-01-16");
        start();
        PayManagerTemplate.getInstance().querySubscription("vip_month");
        PayManagerTemplate.getInstance().querySubscription("vip_year");
        // Both answers come asynchronously in no fixed order, so each is found with told rather
        // than by position.
        await(() -> callbacks("29").size() == 2);
        assertTrue(told("29", "pProductID=vip_month", "expiresDate=2027-01-16", "iStatue=1"));
        assertTrue(told("29", "pProductID=vip_year", "expiresDate=,", "iStatue=0"));
        assertTrue(server.calls.contains("POST /PayServer/publish/querySubStatus.do"));
    }

    @Test
    public void cGameQueriesAskTheGameSynchronously() {
        // With C_GAME_APP the dispatcher gets its answers by calling the env installed below.
        // tearDown puts the type back.
        UserAppHelper.setAppType(AppType.C_GAME_APP);
        start();
        List<String> asked = new ArrayList<>();
        // Records every type and map it is asked with, and answers from a switch. gold starts at
        // 100.
        ActLifecycleProxy.getInstance().setEnv(new AdmobSdkInitializer() {
            int gold = 100;

            @Override
            public String commonCallbackByMap(String type, HashMap map) {
                asked.add(type + " " + map);
                switch (type) {
                    case "105": return "7001";
                    case "101": return "1";
                    case "103": return String.valueOf(gold);
                    // Type 104 adds the map's "number" to gold, so changeUserGold(30) gives 100 +
                    // 30 = 130, and a later 103 query returns 130.
                    case "104": gold += (int) map.get("number"); return String.valueOf(gold);
                    case "99": return "abc";
                    default: return "";
                }
            }
        });
        CallbackDispatcher game = CallbackDispatcher.getInstance();
        assertEquals(7001, game.getGameID());
        assertTrue(game.isInstallVersion());
        assertEquals(130, game.changeUserGold(30));
        assertEquals(130, game.getTotalUserGold());
        // The env answers type 99 with "abc", which is not a number, and the call yields 0.
        assertEquals(0, game.launcherMiniGameCallback(2, "mini"));
        // One type per dispatcher call, in call order; calls without arguments pass a null map.
        // The printed order of "msg=mini, code=2" is HashMap iteration order.
        assertEquals(List.of("105 null", "101 null", "104 {number=30}", "103 null", "99 {msg=mini, code=2}"), asked);
    }
}
