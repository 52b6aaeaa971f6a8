/*
 * Drives the feedback screen FeedBackActNew under Robolectric. open() starts the screen from
 * HostAct with onlineUrl, offlineUrl and title extras, then builds it from the intent that was
 * started, and the tests work on the WebView inside the content's first child. No page ever really
 * loads, so the tests call the WebView's clients by hand, through pageLoaded, onReceivedError,
 * onShowFileChooser and shouldOverrideUrlLoading. They then check what the shadow recorded: the
 * last loaded URL, the goBack and reload counts, and the progress that PageWebView tracks. setUp
 * points online at the server's feedback page and makes a Wi-Fi network active, setNetwork(false)
 * removes that network, and tearDown sets the app type back to APP after the SDK case.
 */
package com.tallara.feedback.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.VolleySingleton;
import com.common.common.AppType;
import com.common.common.JobTestSupport;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.HostAct;

import app.sdk.bridge.ShortcutBridge;
import app.statistics.GaidSyncHelper;
import feedback.util.FeedbackUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The feedback screen's jobs from the start (UserApp, then the host activity, which opens the
 * screen): the online page from the stand-in server, the offline and retry pages, the page's file
 * input, its script bridge, and the params a feedback request carries. The WebView is Robolectric's
 * shadow: the tests check what it is told to load and call its clients as the framework would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedbackJobsTest.PageWebView.class)
public class FeedbackJobsTest extends JobTestSupport {
    /**
     * The page that the screen loads from the app's assets when the online page fails, or when no
     * network is active and an offline URL was given.
     */
    private static final String OFFLINE = "file:///android_asset/feedback/index.html";
    /**
     * This is built in setUp from the server property, so it always points at the address where
     * the test server runs.
     */
    private String online;

    /** The shadow WebView with the page's progress: 0 while a load runs, 100 once it finished. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * loadUrl sets this to 0 and only pageLoaded sets it to 100. While it is under 100, back
         * stops the load instead of leaving the screen, as the first test shows.
         */
        private int progress;

        @Implementation
        protected int getProgress() {
            return progress;
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The value is reset before the load is handed on, so every new load reads as in
            // progress until pageLoaded is called.
            progress = 0;
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The page path is joined to the server's base address, giving the URL the screen should
        // load first.
        online = System.getProperty(VolleySingleton.SERVER_PROPERTY) + "/feedback/index.html";
        setNetwork(true); // a Wi-Fi connection, as a device reports it (with its type name)
    }

    @After
    public void tearDown() {
        // commonParamsDescribeDeviceAppAndVersion sets the app type to SDK, so the type is put
        // back to APP after every test.
        UserAppHelper.setAppType(AppType.APP);
    }

    /** The game's activity opens the feedback screen with the given extras. */
    private static FeedBackActNew open(String onlineUrl, String offlineUrl, String title) {
        // The screen is started through the host, as the game does it. It is then built from the
        // intent the host sent, so its extras arrive exactly as they were packed here.
        HostAct host = Robolectric.buildActivity(HostAct.class).setup().get();
        host.startActivity(new Intent(host, FeedBackActNew.class)
                .putExtra("onlineUrl", onlineUrl).putExtra("offlineUrl", offlineUrl).putExtra("title", title));
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FeedBackActNew.class, started).setup().get();
    }

    private static ViewGroup root(Activity act) {
        // The screen's own layout is the content view's first child. Its child 0 is the title bar,
        // with back at index 0 and the title at index 1, and the WebView sits in the same layout.
        return (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static PageWebView shadow(WebView web) {
        return Shadow.extract(web);
    }

    /** The framework's calls when a page has loaded: progress, title, finish. */
    private static void pageLoaded(WebView web, String url, String title) {
        // The order matters here. Progress reaches 100 and the URL enters history before the
        // chrome and view clients run, so the screen sees a finished page that has history to step
        // back through.
        PageWebView page = shadow(web);
        page.progress = 100;
        page.pushEntryToHistory(url);
        page.getWebChromeClient().onProgressChanged(web, 100);
        page.getWebChromeClient().onReceivedTitle(web, title);
        page.getWebViewClient().onPageFinished(web, url);
    }

    /** A request for a part of the page, not the page itself, as the framework hands it on. */
    private static WebResourceRequest subresource(String url) {
        // isForMainFrame returning false marks this as a subresource request. The screen is
        // expected to ignore errors on such requests.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static void setNetwork(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) UserApp.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo is built and set as the active network, or null is set so
        // that no network is active at all.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves the type's name out
        shadowOf(manager).setActiveNetworkInfo(on ? wifi : null);
    }

    @Test
    public void onlinePageOpensWithTitleBarAndBackClosesIt() {
        FeedBackActNew act = open(online, null, "Help");
        WebView web = find(root(act), WebView.class);
        assertEquals(online, shadow(web).getLastLoadedUrl());
        // Script must be on for the page's form and for its calls into the FeedBackAct bridge.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        ViewGroup titleBar = (ViewGroup) root(act).getChildAt(0);
        TextView title = (TextView) titleBar.getChildAt(1);
        View back = titleBar.getChildAt(0);
        assertEquals("Help", title.getText().toString());

        back.performClick(); // still loading: the load stops, the screen stays
        assertFalse(act.isFinishing());
        pageLoaded(web, online, "index.html"); // a bare file name keeps the intent's title
        assertEquals("Help", title.getText().toString());

        // A link on the page opens inside the screen; back steps back to the page, then closes.
        String sent = online + "?sent=1";
        // A return of true means the screen loaded the link itself. That shows up as the shadow's
        // last loaded URL.
        assertTrue(shadow(web).getWebViewClient().shouldOverrideUrlLoading(web, sent));
        assertEquals(sent, shadow(web).getLastLoadedUrl());
        // A real page title replaces the title taken from the intent.
        pageLoaded(web, sent, "Feedback sent");
        assertEquals("Feedback sent", title.getText().toString());
        // With history present, back steps back exactly once and the screen stays. The next back
        // then finishes the activity.
        back.performClick();
        assertEquals(1, shadow(web).getGoBackInvocations());
        assertFalse(act.isFinishing());
        back.performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void shortcutOpensTheServedPageAndItsFormIsStored() throws Exception {
        HostAct host = Robolectric.buildActivity(HostAct.class).setup().get();
        // The app has already registered a dynamic shortcut by the time the host is set up, and
        // the first one carries the feedback intent.
        Intent fromShortcut = UserApp.curApp().getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent();
        ShortcutBridge.handleFeedbackIntent(fromShortcut, "feedback"); // as the game hands on its start
        FeedBackActNew act = Robolectric.buildActivity(FeedBackActNew.class, shadowOf(host).getNextStartedActivity()).setup().get();
        String page = VolleySingleton.rewriteUrl(shadow(find(root(act), WebView.class)).getLastLoadedUrl());

        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, get.getResponseCode());
        String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The served page has the content field, a file input, and a call into the script bridge
        // named FeedBackAct.
        assertTrue(html.contains("<textarea name=\"content\">") && html.contains("type=\"file\"")
                && html.contains("FeedBackAct.jsCallMobileFinishActivity()"));

        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        post.setDoOutput(true);
        // The body is multipart with one field, content, between boundary b markers. The server
        // stores the first feedback it receives under feedback.1.
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        post.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\nSlow start\r\n--b--\r\n"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        assertTrue(server.store.get("feedback.1").contains("Slow start"));
    }

    @Test
    public void failedOnlinePageLoadsOfflinePageOnceThenRetryPage() {
        FeedBackActNew act = open(online, OFFLINE, "Help");
        WebView web = find(root(act), WebView.class);
        // a part of the page that fails (its icon) leaves the page up
        shadow(web).getWebViewClient().onReceivedError(web, subresource(online + "favicon.ico"), null);
        assertEquals(online, shadow(web).getLastLoadedUrl());
        // A main-page failure, here code -2 for a name that did not resolve, switches to the
        // offline page. No retry view, which has id 8, is shown yet.
        shadow(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", online);
        assertEquals(OFFLINE, shadow(web).getLastLoadedUrl());
        assertNull(act.findViewById(8));

        // The offline page fails twice but is not loaded a second time. Instead the WebView is
        // hidden and the retry view with id 8 appears.
        shadow(web).getWebViewClient().onReceivedError(web, -6, "net::ERR_FILE_NOT_FOUND", OFFLINE);
        shadow(web).getWebViewClient().onReceivedError(web, -6, "net::ERR_FILE_NOT_FOUND", OFFLINE);
        assertEquals(View.GONE, web.getVisibility());
        TextView retry = act.findViewById(8);
        assertEquals("Try again", retry.getText().toString());

        retry.performClick();
        // Retry reloads the WebView once rather than loading a new URL. When the page then
        // finishes, the retry view goes away and the WebView becomes visible again.
        assertEquals(1, shadow(web).getReloadInvocations());
        pageLoaded(web, OFFLINE, "Feedback");
        assertNull(act.findViewById(8));
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void withoutNetworkOfflinePageOrRetryPageAndRetryLoadsOnceOnline() {
        setNetwork(false);
        // With no network and an offline URL given, the screen goes straight to the offline page.
        assertEquals(OFFLINE, shadow(find(root(open(online, OFFLINE, "Help")), WebView.class)).getLastLoadedUrl());

        FeedBackActNew act = open(online, null, "Help");
        // With no offline URL and no network, no WebView is built at all, and a retry while still
        // offline leaves it that way.
        assertNull(find(root(act), WebView.class));
        TextView retry = act.findViewById(8);
        retry.performClick();
        assertNull(find(root(act), WebView.class));

        setNetwork(true);
        // Once a network is active, retry builds the WebView and loads the online page, and a
        // finished load removes the retry view.
        retry.performClick();
        WebView web = find(root(act), WebView.class);
        assertEquals(online, shadow(web).getLastLoadedUrl());
        pageLoaded(web, online, "Feedback");
        assertNull(act.findViewById(8));
    }

    @Test
    public void fileInputOffersCameraAndGalleryAndReturnsTheChosenUri() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath()); // Pictures in it, as on a device
        // Both permissions are granted up front and a camera app is registered for
        // ACTION_IMAGE_CAPTURE. The chooser therefore opens at once and offers capture as its
        // initial intent.
        shadowOf(UserApp.curApp()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(UserApp.curApp().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        FeedBackActNew act = open(online, null, "Help");
        WebView web = find(root(act), WebView.class);
        List<Uri[]> answers = new ArrayList<>();
        // Every answer the screen gives the page is collected in order, and a null entry means the
        // pick was cancelled.
        ValueCallback<Uri[]> page = answers::add;

        // Gallery: the picked content Uri goes back to the page.
        assertTrue(shadow(web).getWebChromeClient().onShowFileChooser(web, page, null));
        Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.example.camera", capture.getComponent().getPackageName());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A gallery result carries the picked Uri as its data, and that Uri goes back to the page
        // as a one-element array.
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(List.of(picked), Arrays.asList(answers.get(0)));

        // Camera: the photo it wrote goes back.
        shadow(web).getWebChromeClient().onShowFileChooser(web, page, null);
        chooser = shadowOf(act).getNextStartedActivityForResult().intent;
        photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme()); // the camera app gets no file:// Uri
        // The test creates the file the camera would write. It goes under Pictures/MyApp, named by
        // the last segment of the content Uri handed to the camera.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp/" + photo.getLastPathSegment());
        assertTrue(shot.createNewFile());
        // A result without data means the camera took the shot, and the page receives the written
        // file's file Uri.
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(List.of(Uri.fromFile(shot)), Arrays.asList(answers.get(1)));

        // Cancelled: the page gets null and is not left waiting.
        shadow(web).getWebChromeClient().onShowFileChooser(web, page, null);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Three choosers were opened and three answers came back, so each request to the page got
        // exactly one answer.
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }

    @Test
    public void fileInputAsksForCameraAndStorageFirst() {
        FeedBackActNew act = open(online, null, "Help");
        WebView web = find(root(act), WebView.class);
        List<Uri[]> answers = new ArrayList<>();
        // Nothing is granted in this test, so the chooser call asks for permissions before any
        // picker opens.
        shadow(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        assertEquals(998, shadowOf(act).getNextStartedActivityForResult().requestCode); // the system's request, no picker
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(act).getLastRequestedPermission().requestedPermissions));

        // Refused: the dialog names what is missing; its cancel answers the page with null.
        act.onRequestPermissionsResult(998, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Both permissions were refused, so the screen shows a dialog whose message names only the
        // camera.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("需要开启相机权限才能使用上传图片功能", shadowOf(dialog).getMessage().toString()); // Android 13 asks no storage
        // The negative button's answer reaches the page only after the main looper runs, and it
        // arrives as a single null.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // The camera granted while the page waits: the picker opens (Android 13 grants no storage).
        shadow(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        // The camera permission is granted before the result arrives. The screen then opens the
        // picker with request code 999.
        shadowOf(UserApp.curApp()).grantPermissions(Manifest.permission.CAMERA);
        act.onRequestPermissionsResult(998, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(999, shadowOf(act).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pageScriptCallsReachTheScreen() throws Exception {
        // Events stay queued, so the ones the bridge logs can be read from getPendingEvents at the
        // end of the test.
        keepEventsQueued();
        FeedBackActNew act = open(online, null, "Help");
        // The bridge is the object the screen registered on the WebView under the name
        // FeedBackAct, the name the page's script calls.
        FeedBackActNew.FeedBackJsBridge bridge =
                (FeedBackActNew.FeedBackJsBridge) shadow(find(root(act), WebView.class)).getJavascriptInterface("FeedBackAct");
        String[] appName = new String[1];
        // The page's script calls the bridge on WebView's own thread, not the main one.
        Thread script = new Thread(() -> {
            bridge.onNewEvent("feedback_submit", "{\"kind\":\"bug\",\"images\":2}");
            bridge.onNewEvent("feedback_open", null);
            appName[0] = bridge.jsCallMobileGetAppName();
            bridge.jsCallMobileShowToast("Thanks");
            bridge.jsCallMobileFinishActivity();
        });
        script.start();
        // join waits at most five seconds. The work the bridge posts to the main thread runs only
        // once the main looper is idled, so the asserts come after that.
        script.join(5000);
        ShadowLooper.idleMainLooper();

        assertEquals("Game", appName[0]);
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        // Events are keyed by name. A JSON params string becomes a map whose numbers are ints, and
        // null params become an empty map.
        Map<String, HashMap<String, Object>> events = new HashMap<>();
        for (GaidSyncHelper.Event e : GaidSyncHelper.getPendingEvents()) {
            events.put(e.name, e.params);
        }
        assertEquals(Map.of("kind", "bug", "images", 2), events.get("feedback_submit"));
        assertEquals(Map.of(), events.get("feedback_open"));
    }

    @Test
    public void commonParamsDescribeDeviceAppAndVersion() throws Exception {
        // The host activity is set up first so the app has started before its params are read.
        Robolectric.buildActivity(HostAct.class).setup();
        Context app = UserApp.curApp();
        JSONObject params = new JSONObject();
        FeedbackUtils.addCommonParams(params, app);
        // For a normal app there is no proxy key, appid is the settings id, and the device id is
        // present and not empty.
        assertEquals("com.common.common", params.getString("pkgid"));
        assertEquals(UserAppHelper.getSettingsId(), params.getString("appid"));
        assertFalse(params.has("proxy"));
        assertFalse(params.getString("deviceid").isEmpty());
        assertEquals("1.1", params.getString("devver"));
        assertEquals("1.0", params.getString("version"));
        assertEquals(Build.VERSION.RELEASE, params.getString("osver"));
        assertEquals("2", params.getString("feedsupport"));
        assertEquals("", params.getString("fileNames"));
        // The styletype of wifi follows from the Wi-Fi network that setUp made active. fileNames
        // is an empty string when there are no files.
        assertEquals("wifi", params.getString("styletype"));

        // An SDK build is sent as a proxy, under the app id of its manifest.
        UserAppHelper.setAppType(AppType.SDK);
        params = new JSONObject();
        FeedbackUtils.addCommonParams(params, app);
        assertEquals("1", params.getString("proxy"));
        assertEquals("demo-app", params.getString("appid"));
    }
}
