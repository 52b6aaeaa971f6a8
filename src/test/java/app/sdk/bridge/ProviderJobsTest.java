/*
 * Exercises the providers registered by UserApp by calling the helper and bridge classes as the
 * game does. What came out is read from the game's callbacks, the events queued in GaidSyncHelper,
 * the test server's store, and Robolectric shadows of started activities and dialogs. Each test
 * begins with start(). Because the application loads lazily, whatever a test puts in the server
 * store or on the device before start is in place when the application is created. Several tests
 * first check the answered path, then stop the server and null the field to cover calls that get
 * no answer.
 */
package app.sdk.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.common.common.JobTestSupport;
import com.common.common.UserApp;
import com.common.common.act.v2.HostAct;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DevicesUtils;
import com.common.game.GameHelper;
import com.common.route.oss.OSSProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.privacy.PrivacyHelper;
import app.statistics.FirebaseHelper;
import app.statistics.GaidSyncHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The providers' jobs from the start (UserApp registers them, the host activity holds the game),
 * called as the game calls the helpers and bridges; what the game gets is read from its callbacks.
 * The application starts lazily, so that the server and the device are set up first.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProviderJobsTest extends JobTestSupport {
    /**
     * Returns the activity so tests can read the intents it started through shadowOf.
     */
    private static HostAct start() {
        return Robolectric.buildActivity(HostAct.class).setup().get();
    }

    private static String last(List<String> list) {
        // The most recent entry; throws IndexOutOfBoundsException on an empty list, so callers
        // await a size first.
        return list.get(list.size() - 1);
    }

    private static GaidSyncHelper.Event lastEvent(String name) {
        GaidSyncHelper.Event found = null;
        for (GaidSyncHelper.Event e : GaidSyncHelper.getPendingEvents()) {
            if (e.name.equals(name)) {
                // Keeps overwriting, so the last matching pending event wins; stays null when none
                // matches.
                found = e;
            }
        }
        return found;
    }

    private static int events(String name) {
        int n = 0;
        for (GaidSyncHelper.Event e : GaidSyncHelper.getPendingEvents()) {
            // Counts pending events by name, so a test can show that a call added none.
            n += e.name.equals(name) ? 1 : 0;
        }
        return n;
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row (stride = width) into one int array for ZXing.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Binarizes the luminance and decodes one QR code; QRCodeReader throws if none is found,
        // which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void ossUploadStoresTheFileAndAFailedOneIsReported() throws Exception {
        start();
        File log = new File(UserApp.curApp().getCacheDir(), "apm.log");
        Files.write(log.toPath(), "crash at level 3".getBytes(StandardCharsets.UTF_8));
        List<Object> results = new ArrayList<>();
        OSSProvider.OnUploadListener listener = new OSSProvider.OnUploadListener() {
            public void onFailed(Exception e) {
                results.add(e);
            }

            public void onSuccess() {
                results.add("ok");
            }
        };
        // The server keeps the upload under "upload.<first>/<second>/<third argument>" with the
        // content Base64-encoded, hence the decode below.
        OssBridge.uploadFile("bugly", "ApmLog", "apm.log", log.getPath(), true, listener);
        await(() -> results.size() == 1);
        assertEquals("ok", results.get(0));
        assertEquals("crash at level 3", new String(Base64.getDecoder().decode(server.store.get("upload.bugly/ApmLog/apm.log")), StandardCharsets.UTF_8));

        OssBridge.uploadFile("bugly", "ApmLog", "gone.log", new File(log.getParent(), "gone.log").getPath(), true, listener);
        // Read without awaiting: a missing file is reported before uploadFile returns.
        assertTrue(results.get(1) instanceof FileNotFoundException);
        server.stop();
        server = null;
        // With the server gone, the failure comes asynchronously, and any Exception type is
        // accepted.
        OssBridge.uploadFile("bugly", "ApmLog", "apm.log", log.getPath(), true, listener);
        await(() -> results.size() == 3);
        assertTrue(results.get(2) instanceof Exception);
    }

    @Test
    public void qrCodeBitmapAndFileHoldTheText() throws Exception {
        start();
        // The bitmap is 240 pixels wide and holds the text as a QR code.
        Bitmap bitmap = CommonUtil.loadImageBitmap("https://game.example/invite?code=7Q", 240);
        assertEquals(240, bitmap.getWidth());
        assertEquals("https://game.example/invite?code=7Q", decodeQr(bitmap));

        // Writes a file whose image decodes to the text, returns its path, and also sends that
        // path to the game as callback 42.
        String path = QrCodeBridge.getQrCodePath("player 42", 300, 300);
        assertEquals("player 42", decodeQr(BitmapFactory.decodeFile(path)));
        assertEquals("{path=" + path + "}", last(callbacks("42")));

        // Empty text gives an empty path, both as the return value and in the callback.
        assertEquals("", QrCodeBridge.getQrCodePath("", 300, 300));
        assertEquals("{path=}", last(callbacks("42")));
    }

    @Test
    public void shortcutStartsAreReportedAndTheFeedbackOneOpensFeedback() {
        keepEventsQueued();
        HostAct host = start();
        // Start registers exactly one dynamic shortcut, whose intent carries its id in the
        // "shortcut_id" extra.
        List<ShortcutInfo> shortcuts = UserApp.curApp().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        Intent fromShortcut = shortcuts.get(0).getIntent();
        assertEquals("feedback", fromShortcut.getStringExtra("shortcut_id"));

        // Queues a shortcut_submit event whose "shortcut" parameter is the id.
        ShortcutBridge.uploadSubmitEvent(fromShortcut, "feedback");
        assertEquals("feedback", lastEvent("shortcut_submit").params.get("shortcut"));
        ShortcutBridge.handleFeedbackIntent(fromShortcut, "feedback");
        // The feedback shortcut starts the feedback activity on the host, with its page in the
        // "onlineUrl" extra.
        Intent feedback = shadowOf(host).getNextStartedActivity();
        assertEquals("com.tallara.feedback.v2.FeedBackActNew", feedback.getComponent().getClassName());
        assertEquals("https://feedback.example/feedback/index.html", feedback.getStringExtra("onlineUrl"));
        ShortcutBridge.uploadFeedbackEvent(fromShortcut);
        assertNotNull(lastEvent("shortcut_feedback"));

        // a plain start: nothing reported or opened
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // Counted first, so the check below shows the plain launch intent, which has no
        // "shortcut_id" extra, added nothing.
        int submits = events("shortcut_submit");
        ShortcutBridge.uploadSubmitEvent(launch, "feedback");
        ShortcutBridge.handleFeedbackIntent(launch, "feedback");
        ShortcutBridge.uploadFeedbackEvent(launch);
        assertEquals(submits, events("shortcut_submit"));
        // Null: no activity was started.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void oaidIsReadFromTheDeviceAtStart() throws Exception {
        // The static field is what the device's OAID service reports; it is read at start off the
        // calling thread, hence the await.
        MdidSdkHelper.deviceOaid = "6f1c0e8a-oaid";
        try {
            start();
            await(() -> MiitBridge.getOaid() != null);
            assertEquals("6f1c0e8a-oaid", MiitBridge.getOaid());

            MdidSdkHelper.deviceOaid = null; // a device without the service
            // A new init with no service makes getOaid become "", not keep the earlier value.
            MiitBridge.init(UserApp.curApp());
            await(() -> "".equals(MiitBridge.getOaid()));
        } finally {
            // Reset in finally so a failed assertion does not leave an OAID for later tests.
            MdidSdkHelper.deviceOaid = null;
        }
    }

    @Test
    public void privacyPagesOpenAndARecallIsKept() {
        HostAct host = start();
        ShadowActivity shadow = shadowOf(host);
        assertTrue(PrivacyHelper.isShowPrivacy(host));
        PrivacyHelper.gotoPrivacyPolicyStatic(host);
        assertEquals(Uri.parse("https://privacy.example/policy.html"), shadow.getNextStartedActivity().getData());
        PrivacyHelper.gotoTermsServiceStatic(host);
        assertEquals(Uri.parse("https://privacy.example/terms.html"), shadow.getNextStartedActivity().getData());

        assertTrue(PrivacyRecallBridge.shouldShowPrivacyRecall());
        // Idling the main looper runs the posted work that shows the dialog and, after a click,
        // handles it.
        PrivacyRecallBridge.openPrivacyRecall();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button keeps the recall available.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyRecallBridge.shouldShowPrivacyRecall());

        PrivacyRecallBridge.openPrivacyRecall();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button uses up the recall, so shouldShowPrivacyRecall turns false.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrivacyRecallBridge.shouldShowPrivacyRecall());
        PrivacyRecallBridge.openPrivacyRecall(); // recalled: no second recall screen
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog is still the latest: no new one was shown.
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void givenGiftsReachTheGameAndAReportedOneIsGone() throws Exception {
        keepEventsQueued();
        start();
        String device = DevicesUtils.getDeviceId(UserApp.curApp());
        // Gifts are keyed "gift.<deviceId>.<orderNo>", and only this device's ord-1 reaches the
        // game.
        server.store.put("gift." + device + ".ord-1", "{\"prodId\":\"gems_100\",\"quantity\":\"2\"}");
        server.store.put("gift.other-device.ord-2", "{\"prodId\":\"gems_500\",\"quantity\":\"1\"}");

        GameHelper.getQryGivenGift();
        await(() -> callbacks("31").size() == 1);
        String gifts = callbacks("31").get(0);
        assertTrue(gifts, gifts.contains("orderNo=ord-1") && gifts.contains("prodId=gems_100") && gifts.contains("quantity=2"));
        assertFalse(gifts, gifts.contains("ord-2"));
        // A query also queues an in_app_purchase event with action send_given_gift_query.
        assertEquals("send_given_gift_query", lastEvent("in_app_purchase").params.get("action"));

        // Reporting ord-1 queues a send_given_gift_result event, and the server marks it giftSent.
        // The next query then returns "[]".
        GivenGiftBridge.reportGivenGiftResult("ord-1");
        assertEquals("send_given_gift_result", lastEvent("in_app_purchase").params.get("action"));
        await(() -> server.store.containsKey("giftSent.ord-1"));
        GameHelper.getQryGivenGift();
        await(() -> callbacks("31").size() == 2);
        assertEquals("[]", callbacks("31").get(1));

        // Stopping the server covers the no-answer path.
        server.stop(); // no answer: the game still gets its (empty) list
        server = null;
        GameHelper.getQryGivenGift();
        await(() -> callbacks("31").size() == 3);
        assertEquals("[]", callbacks("31").get(2));
    }

    @Test
    public void rankListsAreKeptAtTheServerAndReachTheGame() throws Exception {
        start();
        GameHelper.ranklistAddRankData("week", "lv1", "g1", "ann", "Ann", "", 50);
        GameHelper.ranklistAddRankData("week", "lv1", "g1", "bob", "Bob", "", 80);
        // The server keeps each user's best score: ann stays at 50 behind bob's 80, so she is rank
        // 2. The regex accepts either print order of the map.
        GameHelper.ranklistAddRankData("week", "lv1", "g1", "ann", "Ann", "", 40); // not her best
        await(() -> callbacks("35").size() == 3);
        assertTrue(last(callbacks("35")), last(callbacks("35")).matches("\\{result=\\{\"rank\":2}, code=1}|\\{code=1, result=\\{\"rank\":2}}"));

        // bob's entry comes before ann's, and her score is 50, not 40.
        GameHelper.ranklistQueryRankList("week", "lv1", "g1", 1, 10, 0, "ann", "");
        await(() -> callbacks("37").size() == 1);
        String list = callbacks("37").get(0);
        assertTrue(list, list.contains("code=1") && list.indexOf("\"userId\":\"bob\"") < list.indexOf("\"userId\":\"ann\"")
                && list.contains("\"score\":50") && !list.contains("\"score\":40"));

        GameHelper.ranklistQueryRank("week", "ann");
        await(() -> callbacks("34").size() == 1);
        // Two users on the week list, with ann second.
        assertTrue(callbacks("34").get(0), callbacks("34").get(0).contains("{\"rankId\":\"week\",\"count\":2,\"rank\":2}"));

        GameHelper.ranklistQueryUserRankList("week", "lv1", "g1", 1, "1", "ann");
        await(() -> callbacks("36").size() == 1);
        String page = callbacks("36").get(0);
        // The page lists bob first and gives ann's own entry under "self" with rank 2.
        assertTrue(page, page.contains("\"list\":[{\"userId\":\"bob\"") && page.contains("\"self\":{\"userId\":\"ann\"") && page.contains("\"rank\":2}"));

        // An empty user id is refused, answered with code=0.
        GameHelper.ranklistAddRankData("week", "lv1", "g1", "", "Nobody", "", 10); // refused
        await(() -> callbacks("35").size() == 4);
        assertTrue(last(callbacks("35")), last(callbacks("35")).contains("code=0"));
        server.stop(); // no answer at all
        server = null;
        GameHelper.ranklistQueryRank("week", "ann");
        await(() -> callbacks("34").size() == 2);
        // With no answer the game still gets a callback: an empty result and code=0.
        assertTrue(last(callbacks("34")), last(callbacks("34")).matches("\\{result=, code=0}|\\{code=0, result=}"));
    }

    @Test
    public void pickedPhotosPathsAndResultsReachTheGame() throws Exception {
        HostAct host = start();
        File picture = new File(host.getCacheDir(), "gallery.jpg");
        // Four known bytes, so the copy the game is told about can be compared.
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
        GameHelper.pickPicFromAlbum();
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Delivers the picker's result to the host as if the user chose the file.
        shadowOf(host).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Strips "{path=" and the closing "}" to leave the path.
        String path = last(callbacks("43")).replaceAll("^\\{path=|}$", "");
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(new File(path).toPath()));
        // Callback 39 reports the outcome: result=1 with type=1 for the album, type=2 for the
        // camera.
        assertTrue(last(callbacks("39")), last(callbacks("39")).matches("\\{result=1, type=1}|\\{type=1, result=1}"));

        GameHelper.pickPicFromCamera();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera returns its picture as a Bitmap in the "data" extra; the saved file decodes
        // back to the 16-pixel width.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Bitmap saved = BitmapFactory.decodeFile(last(callbacks("43")).replaceAll("^\\{path=|}$", ""));
        assertEquals(16, saved.getWidth());
        assertTrue(last(callbacks("39")), last(callbacks("39")).matches("\\{result=1, type=2}|\\{type=2, result=1}"));

        GameHelper.pickPicFromAlbum(); // the user goes back without a picture
        shadowOf(Looper.getMainLooper()).idle();
        int paths = callbacks("43").size();
        // Cancelled with no data: no new path callback, and 39 reports result=0 for the album.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(paths, callbacks("43").size());
        assertTrue(last(callbacks("39")), last(callbacks("39")).matches("\\{result=0, type=1}|\\{type=1, result=0}"));
    }

    @Test
    public void pushIsSetUpAtStartAndAnOpenedMessageIsReported() {
        keepEventsQueued();
        // Turned off first, so the assertion after start shows that start turned it on.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        Bundle extras = new Bundle();
        extras.putString("google.message_id", "0:1700000000%abc");
        extras.putString("from", "1234567890");
        extras.putString("promo", "spring");
        // The launch intent carries the extras of an opened notification. It is reported as
        // fcm_message_open, with message_id and the other extras, such as promo, as parameters.
        Robolectric.buildActivity(HostAct.class, new Intent(Intent.ACTION_MAIN).putExtras(extras)).setup();
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        GaidSyncHelper.Event event = lastEvent("fcm_message_open");
        assertEquals("0:1700000000%abc", event.params.get("message_id"));
        assertEquals("spring", event.params.get("promo"));

        int opened = events("fcm_message_open");
        Bundle notPush = new Bundle();
        notPush.putString("promo", "spring");
        // A bundle without a "google.message_id" is not counted as an opened message.
        FirebaseHelper.receiveFcmMessage(notPush);
        assertEquals(opened, events("fcm_message_open"));
    }
}
