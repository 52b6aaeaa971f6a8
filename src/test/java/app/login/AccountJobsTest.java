package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProcessor;
import app.account.LoginProcessor;

import com.common.common.JobTestSupport;
import com.common.common.act.v2.HostAct;
import com.common.route.account.AccountLoginProvider;
import com.common.server.GameServer;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.tallara.dbtlogin.DBTLoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import servicelocator.ServiceLocator;

/**
 * The account login jobs from the start: the stand-in server is up, UserApp has started and the
 * host activity holds the game; the game calls the account route provider as the engine does and
 * gets the results as callbacks (tag GAME).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = JobTestSupport.NewProcessApp.class)
public class AccountJobsTest extends JobTestSupport {
    /**
     * Built fresh in setUp for each test; its window holds the login views.
     */
    private HostAct host;
    /**
     * The provider the game calls, taken from the service locator.
     */
    private AccountLoginProvider game;

    @Before
    public void setUp() throws Exception {
        // a new process: no session or channel of an earlier test in memory, no login under way
        forget(com.common.common.utils.ChannelUtil.class);
        // Nulls the token, user id and login date, so no session is left from an earlier test.
        for (String name : new String[]{"token", "userId", "loginDateBean"}) {
            ReflectionHelpers.setField(AccountProcessor.getInstance(), name, null);
        }
        host = Robolectric.buildActivity(HostAct.class).setup().get();
        // Clears a login left under way, so the first login of the test is not turned away.
        ReflectionHelpers.setField(LoginProcessor.getInstance(), "loggingIn", false);
        // Reset here, as the tests also do before a login that follows another soon after.
        ReflectionHelpers.setField(LoginProcessor.getInstance(), "lastLoginTime", 0L);
        game = ServiceLocator.getInstance().getService(AccountLoginProvider.class);
    }

    /** Waits for the next callback with the id and gives its payload. */
    private static String next(String id, int before) throws InterruptedException {
        // before is the number of callbacks with the id already seen; the call waits for one more
        // and returns the one at that index, so next("2", 2) gives the third "2" callback.
        await(() -> callbacks(id).size() > before);
        return callbacks(id).get(before);
    }

    /** The callback's payload (a map as the game gets it) has these entries. */
    private static void assertHas(String payload, String... entries) {
        for (String entry : entries) {
            // Strips the braces and wraps the payload in ", " so each entry must match a whole
            // entry: "{serverCode=, state=1}" becomes ", serverCode=, state=1, ", which holds ",
            // state=1, " but would not match "state=10".
            assertTrue(payload, (", " + payload.substring(1, payload.length() - 1) + ", ").contains(", " + entry + ", "));
        }
    }

    private View view(String tag) {
        // Idles first so posted view changes are applied before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A visitor login without UI; the user's id. */
    private String visitorLogin() throws Exception {
        // Counting first lets this helper run after earlier "2" callbacks.
        int before = callbacks("2").size();
        // Type 0 is the visitor login; its payload must match exactly.
        game.serverLoginAppOtherType(0);
        assertEquals("{serverCode=, state=1}", next("2", before));
        return gameUserId();
    }

    /** The user id in the login JSON the game gets. */
    private String gameUserId() {
        return JsonParser.parseString(game.serverLoginGetUserInfo(true)).getAsJsonObject().get("userId").getAsString();
    }

    /** The login page is up: the visitor's icon is tapped. */
    private void pickVisitorOnLoginPage() {
        pickOnLoginPage(0, 1);
    }

    /** The login page is up with this many login types: the icon at the position is tapped. */
    private void pickOnLoginPage(int position, int count) {
        View page = view("loading_main_tag");
        assertNotNull(page);
        RecyclerView types = find(page, RecyclerView.class);
        // A RecyclerView creates its item views only when laid out, so it is measured and laid out
        // at up to 1000 by 1000 before its children are counted.
        types.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        types.layout(0, 0, 1000, 1000);
        assertEquals(count, types.getChildCount());
        // Each item is a ViewGroup whose first child is the tapped icon.
        click(((ViewGroup) types.getChildAt(position)).getChildAt(0));
    }

    /** The channel login screen an adapter started from the host, up and running its channel. */
    private DBTLoginActivity channelScreen() throws InterruptedException {
        // An array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        await(() -> {
            // Drains the host's started intents; ones for other activities are consumed and
            // skipped.
            for (Intent i = shadowOf(host).getNextStartedActivity(); i != null; i = shadowOf(host).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(DBTLoginActivity.class.getName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Built with the adapter's intent and set up, so the screen starts its channel.
        return Robolectric.buildActivity(DBTLoginActivity.class, started[0]).setup().get();
    }

    /** The sign-in screen the channel opened comes back with the result (no data: left by the user). */
    private static void signInScreenEnds(Activity screen, int resultCode, Intent data) {
        // The sign-in activity the screen started for a result; without it the test fails.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(signIn);
        shadowOf(screen).receiveResult(signIn.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen finishes itself once the sign-in result is handled.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uiLoginShowsPageAndVisitorLogsIn() throws Exception {
        game.serverLoginApp();
        pickVisitorOnLoginPage();

        // The UI login reports on callback "1" with type=1.
        assertHas(next("1", 0), "type=1", "serverCode=");
        assertEquals(1, game.serverLoginState());
        // Logging in removes the login page.
        assertNull(view("loading_main_tag"));
        String userId = gameUserId();
        // The server maps the session token to the same user id the game got.
        assertEquals(userId, server.store.get("token." + AccountProcessor.getInstance().getToken()));
        assertEquals("true", server.store.get("user." + userId + ".visitor"));
    }

    @Test
    public void logoutExitAndExpiredToken() throws Exception {
        visitorLogin();
        String token = AccountProcessor.getInstance().getToken();
        game.doAccountLoginOff();
        await(() -> callbacks("7").size() == 1); // the no-UI logout
        assertEquals(0, game.serverLoginState());
        // Logging out drops the token at the server.
        assertNull(server.store.get("token." + token));

        visitorLogin();
        game.serverLoginExit(); // with the login views there: the UI logout
        await(() -> callbacks("6").size() == 1);
        assertEquals(0, game.serverLoginState());

        // the token expires at the server: the next request logs out, the game is told, the offsite dialog shows
        game.serverLoginApp();
        pickVisitorOnLoginPage();
        next("1", 0);
        // Removing the token at the server makes it expire.
        server.store.remove("token." + AccountProcessor.getInstance().getToken());
        game.serverLoginUploadData("level", "7", false);
        // The upload answers code=0, and callback "3" tells the game the session ended.
        assertHas(next("9", 0), "code=0", "key=level");
        assertEquals(1, callbacks("3").size());
        assertEquals(0, game.serverLoginState());
        View offsite = view("login_offsite_tag");
        assertNotNull(offsite);
        // its OK: the login page again
        ReflectionHelpers.setField(LoginProcessor.getInstance(), "lastLoginTime", 0L);
        click(findText(offsite, "OK"));
        assertNull(view("login_offsite_tag"));
        assertNotNull(view("loading_main_tag"));
    }

    @Test
    public void userCenterCancelsAccount() throws Exception {
        String userId = visitorLogin();
        game.serverLoginShowUserCenter();
        View center = view("user_security_tag");
        assertNotNull(center);
        click(findText(center, "Delete account"));
        View confirm = view("Cancellation_out_tag");
        assertNotNull(confirm);
        click(findText(confirm, "OK"));
        await(() -> callbacks("5").size() == 1);
        assertEquals(0, game.serverLoginState());
        // The server marks the cancelled user with "1".
        assertEquals("1", server.store.get("user." + userId + ".cancelled"));
        assertNull(view("user_security_tag"));
        assertNotNull(view("cancellation_success_tag"));
    }

    @Test
    public void noUiLoginsReportInServerModeAndWrongPasswordFails() throws Exception {
        // the no-UI login with an open id: the visitor account of that device
        game.serverNoUiLoginApp("0", "device-b", "");
        assertHas(next("2", 0), "serverCode=", "state=1");
        assertEquals(1, game.serverLoginState());
        // The open id device-b maps to the visitor account that was logged in.
        assertEquals(gameUserId(), server.store.get("visitor.device-b"));
        game.serverLoginClearInfoStatic();

        String visitor = visitorLogin();
        assertNull(view("loading_main_tag"));
        assertEquals(1, game.serverLoginState());
        game.serverLoginClearInfoStatic();

        // The union-code login checks this password at the server.
        server.store.put("user." + visitor + ".unionPassword", "secret");
        game.serverLoginGetUnionCode(visitor, "wrong");
        // The third "2" callback: a wrong password fails with serverCode 1002 and state 2.
        assertHas(next("2", 2), "serverCode=1002", "state=2");
        assertEquals(0, game.serverLoginState());
        game.serverLoginGetUnionCode(visitor, "secret");
        assertHas(next("2", 3), "serverCode=", "state=1");
        assertEquals(visitor, AccountProcessor.getInstance().getUserId());
    }

    @Test
    public void stateQueries() throws Exception {
        assertEquals(0, game.serverLoginState());
        assertEquals("", game.serverLoginGetUserInfo(true));
        assertEquals("", game.serverLoginGetUserInfo(false));
        // Before any login only the visitor type is listed.
        assertEquals("[{\"loginType\":\"0\",\"name\":\"tourist\",\"type\":5,\"subType\":0}]", game.serverLoginSupportItemInfo());

        String userId = visitorLogin();
        assertEquals(1, game.serverLoginState());
        assertEquals(userId, JsonParser.parseString(game.serverLoginGetUserInfo(true)).getAsJsonObject().get("userId").getAsString());
        // the older API's user: a visitor
        assertEquals("TOURIST", JsonParser.parseString(game.serverLoginGetUserInfo(false)).getAsJsonObject().get("type").getAsString());

        game.serverClearUserData();
        assertEquals(0, game.serverLoginState());
        assertEquals("", game.serverLoginGetUserInfo(true));
    }

    @Test
    public void userDataStoredAndReturnedAndRefusedWhenLoggedOut() throws Exception {
        // Logged out: the upload answers code=0 and the read gives an empty value.
        game.serverLoginUploadData("level", "7", false);
        assertHas(next("9", 0), "code=0", "key=level");
        game.serverLoginGetData("level");
        assertHas(next("10", 0), "code=0", "value=", "key=level");

        String userId = visitorLogin();
        game.serverLoginUploadData("level", "7", false);
        assertHas(next("9", 1), "code=1", "key=level");
        assertEquals("7", server.store.get("data." + userId + ".level"));
        game.serverLoginGetData("level");
        assertHas(next("10", 1), "code=1", "value=7", "key=level");

        game.serverLoginUploadDataBatch("m1", "{\"gold\":\"5\",\"gems\":\"2\"}");
        // The keys come back in the order of the JSON object.
        assertHas(next("9", 2), "code=1", "keys=gold,gems", "mark=m1");
        game.serverLoginGetDataBatch("m2", "[\"gold\",\"gems\",\"none\"]");
        String pulled = next("10", 2);
        // A key without stored data comes back as an empty string.
        assertTrue(pulled, pulled.contains("valueJson={\"gold\":\"5\",\"gems\":\"2\",\"none\":\"\"}"));
        assertTrue(pulled, pulled.contains("mark=m2") && pulled.contains("keys=gold,gems,none"));
    }

    @Test
    public void visitorBindingAndSilentLogin() throws Exception {
        game.serverTouristBindThridLogin(); // not logged in: refused
        assertHas(next("1", 0), "type=2", "serverCode=");
        assertNull(view("loading_main_tag"));

        String userId = visitorLogin();
        String token = AccountProcessor.getInstance().getToken();
        game.serverTouristBindThridLogin(); // a visitor: the login page, for the account to bind
        assertNotNull(view("loading_main_tag"));
        // The page's close icon, found by its tag.
        click(view("loading_main_tag").findViewWithTag("login_close_iv"));
        assertEquals(1, callbacks("8").size()); // closed: back in the game, still logged in
        assertEquals(1, game.serverLoginState());

        game.serverSwitchAccount(); // logs in again with the stored account
        assertHas(next("1", 1), "type=1", "serverCode=");
        assertEquals(userId, AccountProcessor.getInstance().getUserId());
        // Logging in again issues a new token for the same user.
        assertTrue(!token.equals(AccountProcessor.getInstance().getToken()));
    }

    @Test
    public void firstStartAfterUpgradeLogsInOnceWithOldSession() throws Exception {
        String old = "{\"openId\":\"g-77\",\"userName\":\"Ann\",\"type\":\"GOOGLE\"}";
        // Stores an older session, encrypted with LoginUpgradeHelper's static cipherKey, under the
        // key the upgrade reads.
        com.common.common.utils.SharedPreferencesUtil.getInstance().setString("login_user_info_current",
                GameServer.encrypt(old, ReflectionHelpers.getStaticField(com.common.account.utils.LoginUpgradeHelper.class, "cipherKey"), "0000000000000000"));

        game.initInGameFirstSceneLoadEnd(host);
        await(() -> game.serverLoginState() == 1);
        // The store keys accounts as account.2.<login type>.<open id>; type 7 is the Google login,
        // as in the channel tests below.
        String userId = server.store.get("account.2.7.g-77");
        assertEquals(userId, AccountProcessor.getInstance().getUserId());
        assertEquals("Ann", server.store.get("user." + userId + ".name"));

        game.initInGameFirstSceneLoadEnd(host);
        shadowOf(Looper.getMainLooper()).idle();
        // The second call does not log in again: only one request reaches the login version v3
        // path.
        assertEquals(1, server.calls.stream().filter(c -> c.endsWith("/login/version/v3")).count());
    }

    @Test
    public void olderApisLogInAndKeepUserData() throws Exception {
        game.loginComStatic(0, "0"); // the V1 visitor login
        // The V1 login answers on callback "11" with the old API's user JSON.
        String login = next("11", 0);
        assertHas(login, "code=1");
        assertTrue(login, login.contains("\"type\":\"TOURIST\""));
        game.serverLoginUploadData1_5("level", "9", false);
        assertHas(next("13", 0), "code=1", "key=level");
        game.serverLoginGetData1_5("level");
        assertHas(next("14", 0), "code=1", "key=level", "info=9");

        game.serverChangeLoginAccount(); // the 1.5 login: the same user again
        assertHas(next("12", 0), "code=1");
        game.serverClearUserData();
        // Reset so this login, soon after the last one, opens the page.
        ReflectionHelpers.setField(LoginProcessor.getInstance(), "lastLoginTime", 0L);
        game.serverChangeLoginAccount(); // no session before: the login page, a new user's login
        pickVisitorOnLoginPage();
        // A new user's login answers code=2, the same user's code=1.
        assertHas(next("12", 1), "code=2");

        game.serverClearUserData();
        ReflectionHelpers.setField(LoginProcessor.getInstance(), "lastLoginTime", 0L);
        game.loginComStatic(1, "x"); // the V1 UI login
        pickVisitorOnLoginPage();
        assertHas(next("11", 1), "code=1");
    }

    @Test
    public void googleSignInOnChannelScreen() throws Exception {
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-1", "Ann", Uri.parse("https://photos.example/ann.png")));
        game.serverLoginAppOtherType(7);
        // RESULT_OK with an empty intent is a completed sign-in.
        signInScreenEnds(channelScreen(), Activity.RESULT_OK, new Intent());
        assertHas(next("2", 0), "serverCode=", "state=1");
        // The Google id g-1 maps to the new user at the server.
        String userId = server.store.get("account.2.7.g-1");
        assertEquals(userId, gameUserId());
        assertEquals("Ann", server.store.get("user." + userId + ".name"));
        game.serverSwitchAccount(); // the silent login with the stored token: the Google user again
        assertHas(next("1", 0), "type=1", "serverCode=");
        JsonObject older = JsonParser.parseString(game.serverLoginGetUserInfo(false)).getAsJsonObject();
        assertEquals("GOOGLE", older.get("type").getAsString());
        assertEquals("g-1", older.get("openId").getAsString());

        // the user leaves the sign-in screen: the channel fails, so does the login
        game.serverClearUserData();
        game.serverLoginAppOtherType(7);
        // RESULT_CANCELED with no data: the user left the sign-in screen.
        signInScreenEnds(channelScreen(), Activity.RESULT_CANCELED, null);
        assertHas(next("2", 1), "serverCode=fail", "state=2");
        assertEquals(0, game.serverLoginState());
    }

    @Test
    public void facebookLoginOnChannelScreen() throws Exception {
        LoginManager.setAccount("f-1");
        GraphRequest.profiles.put("f-1", new JSONObject().put("id", "f-1").put("name", "Bo"));
        game.serverLoginAppOtherType(3);
        signInScreenEnds(channelScreen(), Activity.RESULT_OK, new Intent());
        assertHas(next("2", 0), "serverCode=", "state=1");
        String userId = server.store.get("account.2.3.f-1");
        assertEquals(userId, AccountProcessor.getInstance().getUserId());
        assertEquals("Bo", server.store.get("user." + userId + ".name"));

        game.serverClearUserData();
        // The login manager reports this error, so the login fails even though the screen ends
        // with RESULT_OK.
        LoginManager.setError(new FacebookException("network down"));
        game.serverLoginAppOtherType(3);
        signInScreenEnds(channelScreen(), Activity.RESULT_OK, new Intent());
        assertHas(next("2", 1), "serverCode=fail", "state=2");

        game.serverLoginAppOtherType(3); // the user closes Facebook's screen: a cancelled login
        signInScreenEnds(channelScreen(), Activity.RESULT_CANCELED, null);
        // A cancelled Facebook login gives state=0, unlike state=2 for a failure.
        assertHas(next("2", 2), "state=0");
        assertEquals(0, game.serverLoginState());
    }

    @Test
    public void visitorBindsGoogleAccountFromLoginPage() throws Exception {
        // The app's LOGIN_TYPES metadata lists visitor and Google, so the login page shows two
        // types.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("LOGIN_TYPES", "0,7");
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-2", "Cy", null));
        String visitor = visitorLogin();
        game.serverTouristBindThridLogin();
        // Taps the second type, Google, to bind it.
        pickOnLoginPage(1, 2);
        signInScreenEnds(channelScreen(), Activity.RESULT_OK, new Intent());
        assertHas(next("1", 0), "type=1", "serverCode=");
        // The Google account maps to the visitor's user id, which is what binding means here.
        assertEquals(visitor, server.store.get("account.2.7.g-2"));
        assertEquals(visitor, AccountProcessor.getInstance().getUserId());
        // After binding the user is no longer a visitor.
        assertEquals("false", server.store.get("user." + visitor + ".visitor"));
    }

    @Test
    public void googleGameServiceLogin() throws Exception {
        PlayGames.setPlayer(new Player("p-7", "Dee"), false);
        // Type 8 logs in without a channel screen; the result comes straight back.
        game.serverLoginAppOtherType(8);
        assertHas(next("2", 0), "serverCode=", "state=1");
        String userId = server.store.get("account.2.8.p-7");
        assertEquals(userId, AccountProcessor.getInstance().getUserId());
        assertEquals("Dee", server.store.get("user." + userId + ".name"));

        game.serverClearUserData();
        PlayGames.setPlayer(null, false); // no account on the device: the service's failure
        game.serverLoginAppOtherType(8);
        // No player on the device: serverCode 1003 with state 2.
        assertHas(next("2", 1), "serverCode=1003", "state=2");
    }
}
