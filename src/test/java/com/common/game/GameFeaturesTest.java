package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.common.JobTestSupport;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.HostAct;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayGames;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import app.config.OnlineConfig;

/**
 * The game features from the start: the stand-in server is up with its params before UserApp
 * starts, the host activity holds the game, the game makes its calls through GameHelper as the
 * engine would and gets the results as callbacks (the GAME log).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = GameFeaturesTest.NewProcessApp.class)
public class GameFeaturesTest extends JobTestSupport {
    /**
     * Written into the package info by NewProcessApp; the upgrade tests set the store's version
     * code to one above it, 8.
     */
    static final int VERSION_CODE = 7;

    /** UserApp as a new process starts it: the singletons and providers of an earlier start are gone. */
    public static class NewProcessApp extends UserApp {
        @Override
        public void onCreate() {
            // Set before super.onCreate so the app's startup reads 7 as its own version code.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).versionCode = VERSION_CODE;
            com.common.UserAppEnv.initStaticLibrary(this);
            // These resets run before super.onCreate, so the startup code builds these objects
            // again instead of reusing ones an earlier test in the same sandbox left.
            forget(OnlineConfig.class);
            forget(UserAppHelper.class);
            ((Map<?, ?>) field(servicelocator.ServiceLocator.getInstance(), "services")).clear();
            forget(app.gameservice.GoogleGameService.class);
            forget(consent.GdprConsentManager.class);
            forget(com.weltaria.assetdelivery.GoogleAssetDeliveryUtil.class);
            forget(com.google.android.play.core.assetpacks.AssetPackManagerFactory.class);
            // The upgrade helper keeps its per-process flags and cached counters in statics; they
            // go back to false and -1 before startup so its checks run again.
            for (String flag : new String[]{"sdkInitialized", "versionChecked", "showRecorded"}) {
                ReflectionHelpers.setStaticField(app.sdk.bridge.InAppUpgradeHelper.class, flag, false);
            }
            for (String cache : new String[]{"cachedCycleLaunchDay", "cachedStageLaunchCount", "cachedShowResult"}) {
                ReflectionHelpers.setStaticField(app.sdk.bridge.InAppUpgradeHelper.class, cache, -1);
            }
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        PlayGames.reset();
        ConsentInformation.setEea(false);
        UserMessagingPlatform.setUserAnswer("1111111111");
        AppUpdateManager.setStoreVersionCode(0);
    }

    /** The program's start: UserApp, then the host with the game; waits for the online config. */
    private static void start() throws Exception {
        // setup() runs create, start and resume; with LazyApplication the UserApp is built the
        // first time something uses it.
        Robolectric.buildActivity(HostAct.class).setup();
        await(() -> !callbacks("83").isEmpty());
    }

    /** Idles until nothing more comes for a moment (for checking that something did not happen). */
    private static void settle() throws InterruptedException {
        // 40 rounds of idling the main looper with a 10 ms sleep each give background work about
        // 400 ms to post anything late.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Flattens a view tree depth first into its texts, each followed by a newline; a title "A" and
     * a message "B" yield "A\nB\n", the form the announcement assertion matches.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void upgradeRulesOnAndStoreUpdateTellGameToShowAndCountTheShow() throws Exception {
        // With these three config entries and a newer store version, the game is told state=1 and
        // showCloseBtn=1.
        server.store.put("config.ForceUpgrade", "1");
        server.store.put("config.upgradeFirstShow", "1_1");
        server.store.put("config.UpgradeColse", "1");
        AppUpdateManager.setStoreVersionCode(VERSION_CODE + 1);
        start();
        GameHelper.gameFirstSceneLoadEnd();
        await(() -> !callbacks("126").isEmpty());
        // Exactly one callback 126 shows that the first scene reports the upgrade decision once.
        assertEquals(1, callbacks("126").size());
        assertTrue(told("126", "state=1", "showCloseBtn=1"));
        // The show is counted in preferences under upgrade_show_count.
        assertEquals(1, SharedPreferencesUtil.getInstance().getInt("upgrade_show_count", 0));
    }

    @Test
    public void upgradeRulesOffTellGameNotToShowWithoutAskingStore() throws Exception {
        AppUpdateManager.setStoreVersionCode(VERSION_CODE + 1);
        start();
        GameHelper.gameFirstSceneLoadEnd();
        await(() -> !callbacks("126").isEmpty());
        assertEquals(1, callbacks("126").size());
        assertTrue(told("126", "state=0", "showCloseBtn=0"));
        assertEquals(0, SharedPreferencesUtil.getInstance().getInt("upgrade_show_count", 0));
        assertEquals(0, AppUpdateManager.queries);
    }

    @Test
    public void announcementAtFirstSceneIsFetchedAndShownOnce() throws Exception {
        server.store.put("config.enable_announcement", "1");
        server.store.put("announcement", "{\"id\":7,\"announcementType\":1,\"announcementFrequencyType\":2,"
                + "\"title\":\"Patch 1.2\",\"content\":\"New levels\"}");
        start();
        GameHelper.gameFirstSceneLoadEnd();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // text() joins title and content with newlines, so this matches both in order inside the
        // dialog.
        assertTrue(text(dialog.getWindow().getDecorView()).contains("Patch 1.2\nNew levels\n"));
        dialog.dismiss();

        // Frequency 2 (once ever): the next first scene fetches it again but shows nothing.
        GameHelper.gameFirstSceneLoadEnd();
        // Two info requests mean the second first scene fetched the announcement again; settle
        // then waits in case a dialog would follow.
        await(() -> server.calls.stream().filter(c -> c.equals("GET /announcement/getInfo")).count() == 2);
        settle();
        // getShownDialogs keeps every dialog shown so far, so a size of 1 means the second fetch
        // showed nothing new.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pictureAnnouncementDownloadsThePictureForTheScreenAndShowsIt() throws Exception {
        server.store.put("config.enable_announcement", "1");
        server.store.put("announcement", "{\"id\":9,\"announcementType\":2,\"announcementFrequencyType\":1,"
                + "\"announcementImgDTO\":{\"verticalScreenPicture\":\"https://cdn.gamehost.example/img/9v.png\","
                + "\"horizontalScreenPicture\":\"https://cdn.gamehost.example/img/9h.png\"}}");
        // Both pictures are served, so only the call log shows which one the app chose: the
        // portrait one for Robolectric's default screen.
        server.route("/img/9v.png", call -> "portrait picture");
        server.route("/img/9h.png", call -> "landscape picture");
        start();
        GameHelper.gameFirstSceneLoadEnd();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialog.TypeTwoAnnouncementDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.calls.contains("GET /img/9v.png"));
        assertFalse(server.calls.contains("GET /img/9h.png"));
        // The picture is cached in cacheDir/announcement under the announcement id, 9, as file
        // name.
        File picture = new File(new File(UserApp.curApp().getCacheDir(), "announcement"), "9");
        assertEquals("portrait picture", new String(java.nio.file.Files.readAllBytes(picture.toPath())));
    }

    @Test
    public void announcementOffIsNotFetched() throws Exception {
        // The announcement is on the server, but config.enable_announcement is not set.
        server.store.put("announcement", "{\"id\":7,\"announcementType\":1,\"announcementFrequencyType\":1}");
        start();
        GameHelper.gameFirstSceneLoadEnd();
        // Callback 126 shows the first-scene chain has run; settle gives any announcement request
        // time to reach the server.
        await(() -> !callbacks("126").isEmpty());
        settle();
        assertFalse(server.calls.contains("GET /announcement/getInfo"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void gameServiceSignInPlayerInfoScoreAndAchievement() throws Exception {
        PlayGames.setPlayer(new Player("p-42", "Ann"), false);
        start();
        GameHelper.gameServiceSignIn();
        await(() -> !callbacks("118").isEmpty());
        // Sign-in reports code 1001 with the player's id and name in its JSON.
        assertTrue(told("118", "code=1001", "\"openId\":\"p-42\"", "\"nickName\":\"Ann\""));
        GameHelper.gameServiceGetUserInfo();
        assertTrue(told("38", "code=1", "\"userId\":\"p-42\""));
        GameHelper.gameServiceUpdateScore("1", 120);
        GameHelper.gameServiceUnlockAchievement(0, "first_win", 0);
        GameHelper.gameServiceUnlockAchievement(1, "coins", 5);
        // The score is stored unchanged under the leaderboard id the app uses for slot "1".
        assertEquals(Long.valueOf(120), PlayGames.scores.get("CgkIexampleLB1"));
        assertEquals(Integer.valueOf(1), PlayGames.achievements.get("first_win"));
        assertEquals(Integer.valueOf(5), PlayGames.achievements.get("coins"));
        // The signed-in player's id is kept in preferences.
        assertEquals("p-42", SharedPreferencesUtil.getInstance().getString("pgs_player_id", ""));
    }

    @Test
    public void failedGameServiceSignInGivesItsCode() throws Exception {
        PlayGames.setPlayer(new Player("p-42", "Ann"), false);
        PlayGames.setSignInError(new ApiException(13, "network error"));
        server.store.put("config.gps_cancel_limit", "2");
        start();
        GameHelper.gameServiceSignIn();
        await(() -> !callbacks("118").isEmpty());
        // The failed sign-in reports code 1003 and carries the exception's message.
        assertTrue(told("118", "code=1003", "network error"));
        GameHelper.gameServiceGetUserInfo();
        // Without a signed-in player the user info comes back with code 2 and an empty userInfo.
        assertTrue(told("38", "code=2", "userInfo=,"));

        // Once the player has cancelled as often as the online limit allows, no sign-in is tried.
        SharedPreferencesUtil.getInstance().setInt("gps_user_cancel_login_count", 2);
        PlayGames.setSignInError(null);
        GameHelper.gameServiceSignIn();
        await(() -> callbacks("118").size() == 2);
        assertTrue(callbacks("118").get(1).contains("code=1004"));
        settle();
        // Still two: the blocked sign-in sends one callback and nothing follows later.
        assertEquals(2, callbacks("118").size());
    }

    @Test
    public void consentInEeaShowsFormStoresResultAndTellsDelegate() throws Exception {
        ConsentInformation.setEea(true);
        UserMessagingPlatform.setUserAnswer("0");
        start();
        await(() -> !callbacks("91").isEmpty());
        // In the EEA callback 91 reports result=true; the test outside the EEA gets result=false.
        assertEquals(List.of("{result=true}"), callbacks("91"));
        assertEquals(1, UserMessagingPlatform.formsShown);
        // The EEA flag and the consent answer are stored under the module_gdpr_ump tag; the
        // consent is read with a default of true, so false means false was stored.
        assertTrue(SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_is_eur", false));
        assertFalse(SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_user_consent", true));
        assertTrue(app.privacy.GdprHelper.isLocationInEeaOrUnknown());
        assertFalse(app.privacy.GdprHelper.isPersonalAdsAllowed(UserApp.curApp()));

        // In the game: the privacy options form, its result to the delegate (callback 96).
        UserMessagingPlatform.setUserAnswer("1111111111");
        // The answer is changed before request type 2 opens the privacy options form, so the new
        // consent differs from the startup one.
        GameHelper.showGdprInApp(2, "ump");
        await(() -> !callbacks("96").isEmpty());
        assertTrue(told("96", "requestType=2", "code=0", "msg=onConsentFormDismissed"));
        // The count stays at 1 after the options form, so formsShown counts only the startup
        // consent form.
        assertEquals(1, UserMessagingPlatform.formsShown);
        // The new answer now allows personalised ads.
        assertTrue(app.privacy.GdprHelper.isPersonalAdsAllowed(UserApp.curApp()));
    }

    @Test
    public void consentOutsideEeaShowsNoForm() throws Exception {
        start();
        await(() -> !callbacks("91").isEmpty());
        assertEquals(List.of("{result=false}"), callbacks("91"));
        assertEquals(0, UserMessagingPlatform.formsShown);
        GameHelper.showGdprInApp(2, "ump");
        await(() -> !callbacks("96").isEmpty());
        // Outside the EEA request type 2 ends with code 2 and no form is shown.
        assertTrue(told("96", "requestType=2", "code=2"));
        assertEquals(0, UserMessagingPlatform.formsShown);
    }

    @Test
    public void cloudArchiveUploadFetchBatchAndDelete() throws Exception {
        start();
        // One value holds &, = and a space and the other is JSON, so any change on the way to the
        // server shows in the stored archive.<key> entries.
        GameHelper.uploadFenriRex("slot1", "level=3&name=Ann Lee");
        GameHelper.uploadFenriRex("slot2", "{\"coins\":10}");
        // Uploads answer asynchronously; both callbacks 49 must arrive before the store is
        // checked.
        await(() -> callbacks("49").size() == 2);
        assertTrue(told("49", "code=1", "key=slot1", "upload cloud archive success"));
        assertEquals("level=3&name=Ann Lee", server.store.get("archive.slot1"));

        GameHelper.pullFenriRex("slot1");
        await(() -> !callbacks("50").isEmpty());
        assertTrue(told("50", "code=1", "key=slot1", "value=level=3&name=Ann Lee"));

        GameHelper.pullFenriRexBatch("slot1,slot2", "mark1");
        await(() -> callbacks("50").size() == 2);
        // The batch takes comma-separated keys and echoes the mark; values come back as JSON
        // strings, so slot2's inner quotes are escaped.
        assertTrue(told("50", "code=1", "keys=slot1,slot2", "mark=mark1",
                "\"slot1\":\"level=3&name=Ann Lee\"", "\"slot2\":\"{\\\"coins\\\":10}\""));

        GameHelper.deleteFenriRex("slot1");
        await(() -> !callbacks("51").isEmpty());
        assertTrue(told("51", "code=1", "keys=slot1"));
        assertFalse(server.store.containsKey("archive.slot1"));
        // A key with no archive: its delete fails, its fetch gives no data.
        GameHelper.deleteFenriRex("slot1");
        await(() -> callbacks("51").size() == 2);
        assertTrue(callbacks("51").get(1).contains("code=0"));
        GameHelper.pullFenriRex("slot1");
        await(() -> callbacks("50").size() == 3);
        assertTrue(callbacks("50").get(2).contains("data empty"));
    }

    @Test
    public void assetPackDownloadReportsProgressAndPathOrItsErrorCode() throws Exception {
        // level_pack is offered at 1000 bytes; bad_pack, at 10 bytes, is set to fail with -6.
        AssetPackManager.offerPack("level_pack", 1000);
        AssetPackManager.offerPack("bad_pack", 10);
        AssetPackManager.failPack("bad_pack", -6);
        start();
        // The game asks with hyphens, while the callbacks and the path use underscores, so the
        // helper turns level-pack into level_pack.
        GameHelper.downloadGoogleAsset("level-pack");
        await(() -> !callbacks("77").isEmpty());
        // Progress is reported at 500 and again at 1000 of the 1000 bytes before callback 77 gives
        // the path.
        assertTrue(told("76", "moduleName=level_pack", "downloadSize=500", "totalSize=1000"));
        assertTrue(told("76", "moduleName=level_pack", "downloadSize=1000"));
        String path = GameHelper.getGoogleAssetPath("level-pack");
        assertTrue(path.endsWith("assetpacks/level_pack/assets/level_pack"));
        assertTrue(new File(path).isDirectory());
        assertTrue(told("77", "moduleName=level_pack", "assetPath=" + path));

        GameHelper.downloadGoogleAsset("bad-pack");
        await(() -> !callbacks("78").isEmpty());
        assertTrue(told("78", "moduleName=bad_pack", "errorCode=-6"));
    }

    @Test
    public void firstSceneChainRunsEachStepOnceAndWaitsForStorageWarning() throws Exception {
        // Only 10 of 1000 blocks are free and available, 1%, and the chain shows the storage
        // warning at the first scene.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
        server.store.put("config.enable_announcement", "1");
        server.store.put("announcement", "{\"id\":8,\"announcementType\":1,\"announcementFrequencyType\":1,"
                + "\"title\":\"Hi\",\"content\":\"x\"}");
        start();
        GameHelper.gameFirstSceneLoadEnd();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(warning.getWindow().getDecorView()).contains("Storage almost full"));
        // While the warning is up, the chain has sent its one 126 but has not fetched the
        // announcement.
        settle();
        assertEquals(1, callbacks("126").size());
        assertFalse(server.calls.contains("GET /announcement/getInfo"));

        // Dismissing the warning lets the chain go on to the announcement.
        warning.dismiss();
        await(() -> server.calls.contains("GET /announcement/getInfo"));
        // Two shown dialogs: the warning and then the announcement.
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        settle();
        // Callback 126 and the info request each stay at one, so resuming after the warning reruns
        // no earlier step.
        assertEquals(1, callbacks("126").size());
        assertEquals(1, server.calls.stream().filter(c -> c.equals("GET /announcement/getInfo")).count());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
