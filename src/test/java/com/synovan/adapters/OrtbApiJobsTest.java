/*
 * Runs the ORTB, VAST and API adapters end to end under Robolectric. Each test first stores bid
 * prices and markup, API answers or offline configs in the server's store. It then starts the app
 * with its zones, drives AdsManagerHelper, and checks the logged callbacks, the views added to the
 * host and server.calls. Every tracker and media URL built on HOST appears there as a GET on its
 * path. Robolectric's WebView does not load pages, so the tests call onPageFinished and
 * shouldOverrideUrlLoading themselves through the shadow's client. VAST and NATIVE are fixed
 * creatives shared by several tests.
 */
package com.synovan.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.adv.advanta.net.config.AdvantaConfigManager;
import com.common.common.ads.AdTestSupport;
import com.common.common.helper.AdsManagerHelper;
import com.ixnovio.api.view.ApiBannerView;
import com.jh.view.NativeBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import app.config.OnlineConfig;
import vast.VideoPlayerView;

/**
 * The ORTB, VAST and house API ad jobs from the start: the stand-in server holds the zones, the
 * bids (price and adm under "bid.PLATTYPE"), the API ads ("api.PID") and the offline ads before
 * UserApp starts; the game asks through AdsManagerHelper as the engine would, and what it gets is
 * read from the game's log (GAME), the host activity and the server's calls (notices, trackers).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = OrtbApiJobsTest.OrtbApp.class)
public class OrtbApiJobsTest extends AdTestSupport {
    /**
     * The host of every tracker and media URL below. The server records a fetch of one of these
     * URLs as GET plus its path, which is how the tests see trackers fire.
     */
    private static final String HOST = "https://cdn.example";
    /**
     * A single linear ad with a two-second duration, one impression URL, six tracking events built
     * by track, a click-through with a click tracker, and one mp4 file. The VAST test expects the
     * impression and all six events to be requested.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"v1\"><InLine><AdSystem>test</AdSystem>"
            + "<Impression><![CDATA[" + HOST + "/ortb/track/impression]]></Impression>"
            + "<Creatives><Creative><Linear><Duration>00:00:02</Duration><TrackingEvents>"
            + track("start") + track("firstQuartile") + track("midpoint") + track("thirdQuartile")
            + track("complete") + track("close")
            + "</TrackingEvents><VideoClicks><ClickThrough>https://landing.example/v</ClickThrough>"
            + "<ClickTracking>" + HOST + "/ortb/track/click</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">" + HOST + "/ortb/media.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    /**
     * An ORTB native answer with a title, an image, two data assets, a landing link with one click
     * tracker, and one impression tracker. The title text "Great game" is what the native banner
     * test reads back.
     */
    private static final String NATIVE = "{\"native\":{\"assets\":[{\"id\":1,\"title\":{\"text\":\"Great game\"}},"
            + "{\"id\":2,\"img\":{\"type\":3,\"url\":\"" + HOST + "/ortb/img.png\",\"w\":300,\"h\":250}},"
            + "{\"id\":3,\"data\":{\"type\":2,\"value\":\"Play now\"}},{\"id\":4,\"data\":{\"type\":12,\"value\":\"Install\"}}],"
            + "\"link\":{\"url\":\"https://landing.example/n\",\"clicktrackers\":[\"" + HOST + "/ortb/track/click\"]},"
            + "\"imptrackers\":[\"" + HOST + "/ortb/track/imp\"]}}";

    private static String track(String event) {
        // Each tracking URL ends in its event name, so stripping the path prefix from a server
        // call gives back the event.
        return "<Tracking event=\"" + event + "\">" + HOST + "/ortb/track/" + event + "</Tracking>";
    }

    /** UserApp as a new process starts it: no ads, SDK or config of an earlier start is left. */
    public static class OrtbApp extends AdsApp {
        @Override
        public void onCreate() {
            // Both singletons and AdvantaConfigManager's recorded calls are cleared before the
            // base start, so the last test sees only the initialisation of its own start.
            forget(ApiOfflineAdsManager.class, AdVantaAdapter.class);
            AdvantaConfigManager.initCalls.clear();
            super.onCreate();
        }
    }

    @Test
    public void ortbHtmlBannerWinsItsBidShowsAndTellsTheBidder() throws Exception {
        server.store.put("bid.71", "2.0");
        // The adm is markup that sits inside the bid JSON, so its quotes are escaped with a
        // backslash, and the WebView is expected to receive them unescaped.
        server.store.put("bid.71.adm", "<a href=\\\"https://landing.example/b\\\"><img src=\\\"" + HOST + "/ortb/img.png\\\"></a>");
        // The ORTB entry with platType 71 comes before the API entry 528. The bid should win, so
        // the API is never asked.
        Activity host = start("[{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":["
                + "{\"platId\":1,\"platType\":71,\"adIdVals\":\"seat1\"},{\"platId\":528,\"adIdVals\":\"ban528\"}]}]", 1);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), WebView.class) != null);
        WebView web = find(host.getWindow().getDecorView(), WebView.class);
        // Finding the unescaped anchor shows the adm was decoded from the bid answer and handed to
        // loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<a href=\"https://landing.example/b\">"));
        await(() -> server.calls.contains("GET /bid/win"));
        assertTrue(server.calls.contains("POST /bid"));

        // the page finishes loading: the banner is shown and billed
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page is finished by hand, and only after this are the impression logged and the bill
        // sent.
        client.onPageFinished(web, "about:blank");
        await(() -> told("69", "adzType=0", "ecpm=2.0"));
        await(() -> server.calls.contains("GET /bid/bill"));
        // The landing link must be taken over by the adapter, returning true instead of loading in
        // the banner, and doing so reports the click.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://landing.example/b"));
        await(() -> told("71", "adzType=0"));
        assertFalse(server.calls.contains("GET /api/ad"));
    }

    @Test
    public void bannerWithoutBidMovesOnToTheApiBannerAndNativeAnswerRenders() throws Exception {
        // The API answer for ban528 has an image, a landing link, one impression tracker and one
        // click tracker. No bid.71 is stored, so the ORTB entry gets no price.
        server.store.put("api.ban528", "{\"id\":\"cr9\",\"img\":\"" + HOST + "/ortb/img.png\",\"url\":\"https://landing.example/a\","
                + "\"tracking\":{\"imp\":[\"" + HOST + "/ortb/track/imp\"],\"click\":[\"" + HOST + "/ortb/track/click\"]}}");
        Activity host = start("[{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":["
                + "{\"platId\":1,\"platType\":71,\"adIdVals\":\"seat1\"},{\"platId\":52801,\"adIdVals\":\"ban528\"}]}]", 1);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), ApiBannerView.class) != null);
        // The bid request is still made for the ORTB entry, but without a price it adds no
        // WebView, and the API entry 52801 fills instead.
        assertTrue(server.calls.contains("POST /bid"));
        assertNull(find(host.getWindow().getDecorView(), WebView.class));
        await(() -> told("69", "adzType=0") && server.calls.contains("GET /ortb/track/imp"));
        ApiBannerView banner = find(host.getWindow().getDecorView(), ApiBannerView.class);
        // The click goes to the banner's first child.
        banner.getChildAt(0).performClick();
        await(() -> told("71", "adzType=0") && server.calls.contains("GET /ortb/track/click"));
        AdsManagerHelper.getInstance().hiddenBanner();
        await(() -> find(host.getWindow().getDecorView(), ApiBannerView.class) == null);

        // the next banner: an ORTB native answer wins, rendered as a native banner
        server.store.put("bid.72", "1.5");
        server.store.put("bid.72.adm", NATIVE.replace("\"", "\\\""));
        // The zone list from getZones is changed in place. The second entry becomes an ORTB entry
        // with platType 72, so the next showBanner runs a native bid without a new start.
        AdsManagerHelper.getInstance().getZones().get(0).adPlatDistribConfigs.get(1).platId = 2;
        AdsManagerHelper.getInstance().getZones().get(0).adPlatDistribConfigs.get(1).platType = 72;
        // The API banner already fetched the same tracker paths, so the calls are cleared to make
        // the checks below apply to this banner only.
        server.calls.clear();
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), NativeBannerView.class) != null);
        await(() -> told("69", "adzType=0", "ecpm=1.5") && server.calls.contains("GET /ortb/track/imp"));
        NativeBannerView view = find(host.getWindow().getDecorView(), NativeBannerView.class);
        TextView title = find(view, TextView.class);
        assertEquals("Great game", title.getText().toString());
        title.performClick();
        // Clicking the title fires the click tracker and brings the 71 count to 2, one for each
        // banner.
        await(() -> server.calls.contains("GET /ortb/track/click") && callbacks("71").size() == 2);
    }

    @Test
    public void vastVideoIsParsedPlayedTrackedAndRewarded() throws Exception {
        server.store.put("bid.73", "3.0");
        // The VAST is escaped the same way as the HTML adm because it also travels inside the bid
        // JSON.
        server.store.put("bid.73.adm", VAST.replace("\"", "\\\""));
        Activity host = start("[{\"adzCode\":\"video1\",\"adzType\":4,\"adPlatDistribConfigs\":["
                + "{\"platId\":3,\"platType\":73,\"adIdVals\":\"seat3\"}]}]", 1);
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        // The media file is fetched during the load, before any show, while no tracker is hit
        // until the ad shows.
        assertTrue(server.calls.contains("GET /ortb/media.mp4"));
        assertFalse(server.calls.stream().anyMatch(call -> call.startsWith("GET /ortb/track/")));

        AdsManagerHelper.getInstance().showVideo(5);
        await(() -> find(host.getWindow().getDecorView(), VideoPlayerView.class) != null);
        await(() -> told("69", "adzType=4", "ecpm=3.0"));
        find(host.getWindow().getDecorView(), VideoPlayerView.class).performClick();
        await(() -> told("71", "adzType=4"));
        // Closing has to wait until the close button is visible.
        await(() -> find(host.getWindow().getDecorView(), Button.class).getVisibility() == View.VISIBLE);
        find(host.getWindow().getDecorView(), Button.class).performClick();
        await(() -> told("67", "videoFlag=5", "result=1"));
        await(() -> server.calls.contains("GET /ortb/track/close"));
        // Trackers are collected in the order the server received them, so the index comparisons
        // below check the firing order.
        List<String> trackers = new ArrayList<>();
        for (String call : server.calls) {
            if (call.startsWith("GET /ortb/track/")) {
                trackers.add(call.substring("GET /ortb/track/".length()));
            }
        }
        assertTrue(trackers.toString(), trackers.containsAll(List.of("impression", "start", "click", "firstQuartile",
                "midpoint", "thirdQuartile", "complete", "close")));
        assertTrue(trackers.indexOf("start") < trackers.indexOf("firstQuartile"));
        assertTrue(trackers.indexOf("midpoint") < trackers.indexOf("complete"));
        // The first and last index of complete are equal, so complete fired only once.
        assertEquals(trackers.indexOf("complete"), trackers.lastIndexOf("complete"));
        assertNull(find(host.getWindow().getDecorView(), VideoPlayerView.class));
        assertTrue(server.calls.contains("GET /bid/bill"));
    }

    @Test
    public void vastThatDoesNotParseIsNoFillAndTheApiVideoFills() throws Exception {
        server.store.put("bid.73", "3.0");
        // Markup cut off after its Ad tag cannot be parsed, so the ORTB entry is expected to count
        // as no fill and hand the zone to the API entry 532.
        server.store.put("bid.73.adm", "<VAST><Ad>");
        // The API video answer gives a media URL and a duration of 1.
        server.store.put("api.vid532", "{\"id\":\"cr7\",\"mIsVideoAd\":true,\"mVideoVurl\":\"" + HOST + "/ortb/media.mp4\",\"mVideoVdura\":1}");
        Activity host = start("[{\"adzCode\":\"video1\",\"adzType\":4,\"adPlatDistribConfigs\":["
                + "{\"platId\":3,\"platType\":73,\"adIdVals\":\"seat3\"},{\"platId\":532,\"adIdVals\":\"vid532\"}]}]", 1);
        AdsManagerHelper.getInstance().loadVideo();
        await(() -> core(4).isLoaded());
        assertTrue(server.calls.contains("GET /api/ad"));
        AdsManagerHelper.getInstance().showVideo(6);
        await(() -> told("69", "adzType=4"));
        // The null check comes first, so the visibility is read only once the player's close
        // button is in the tree.
        await(() -> find(host.getWindow().getDecorView(), Button.class) != null
                && find(host.getWindow().getDecorView(), Button.class).getVisibility() == View.VISIBLE);
        find(host.getWindow().getDecorView(), Button.class).performClick();
        await(() -> told("67", "videoFlag=6", "result=1"));
    }

    @Test
    public void interstitialBidsSettleTheVastVideoWinsThenTheHtmlInterstitial() throws Exception {
        server.store.put("bid.81", "1.0");
        server.store.put("bid.81.adm", "<div>inter</div>");
        server.store.put("bid.83", "2.0");
        server.store.put("bid.83.adm", VAST);
        Activity host = start("[{\"adzCode\":\"inter1\",\"adzType\":1,\"adPlatDistribConfigs\":["
                + "{\"platId\":1,\"platType\":81,\"adIdVals\":\"seat1\"},{\"platId\":3,\"platType\":83,\"adIdVals\":\"seat3\"}]}]", 1);
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded() && server.calls.contains("GET /bid/loss") && server.calls.contains("GET /bid/win"));
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertTrue(told("69", "adzType=1", "ecpm=2.0"));
        // The winning VAST plays in the video player.
        assertNotNull(find(host.getWindow().getDecorView(), VideoPlayerView.class));
        await(() -> find(host.getWindow().getDecorView(), Button.class).getVisibility() == View.VISIBLE);
        // the video bids no more (before the close, whose reload bids at once): the HTML interstitial wins and shows over the game
        server.store.remove("bid.83");
        find(host.getWindow().getDecorView(), Button.class).performClick();
        await(() -> callbacks("65").size() == 1);
        AdsManagerHelper.getInstance().setAdsIntInterval(0);
        // Loaded but no WebView yet: the HTML interstitial must not be attached before the game
        // asks to show it.
        await(() -> core(1).isLoaded() && find(host.getWindow().getDecorView(), WebView.class) == null);
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> find(host.getWindow().getDecorView(), WebView.class) != null);
        WebView web = find(host.getWindow().getDecorView(), WebView.class);
        // As in the banner test, the page is finished by hand, which yields the second 64 entry
        // and the 1.0 impression.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        await(() -> callbacks("64").size() == 2 && told("69", "adzType=1", "ecpm=1.0"));
        // The close button is searched for inside the WebView's parent, the overlay shown over the
        // game.
        ViewGroup overlay = (ViewGroup) web.getParent();
        find(overlay, Button.class).performClick();
        await(() -> callbacks("65").size() == 2);
        assertNull(find(host.getWindow().getDecorView(), WebView.class));
    }

    @Test
    public void offlineApiAdsInitialiseOnceAtStartAndServeTheBanner() throws Exception {
        // The offline config, version 3, holds one ad with its title and one impression tracker.
        server.store.put("apiads.AdsCfg.json", "{\"cfgVer\":\"3\",\"ads\":[{\"id\":\"off1\",\"Title\":\"Offline hello\","
                + "\"tracking\":{\"imp\":[\"" + HOST + "/ortb/track/imp\"]}}]}");
        // Entry 521 has an empty id value, and the offline ads fill it.
        Activity host = start("[{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":["
                + "{\"platId\":521,\"adIdVals\":\"\"}]}]", 1);
        // the start fetches the offline ads (a new version waits 10 s) before the game asks; the first ask shows
        await(() -> ApiOfflineAdsManager.getInstance().isInit(), 30000);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), ApiBannerView.class) != null);
        await(() -> told("69", "adzType=0") && server.calls.contains("GET /ortb/track/imp"));
        assertEquals("Offline hello", find(find(host.getWindow().getDecorView(), ApiBannerView.class), TextView.class).getText().toString());
        // The zip is fetched exactly once, at the start; the banner show fetches nothing more.
        assertEquals(1, server.calls.stream().filter(call -> call.equals("GET /offline/ApiOfflineAds.zip")).count());
        assertTrue(ApiOfflineAdsManager.getInstance().canRequestAds());
    }

    @Test
    public void adVantaInitManagerSetsUpItsLocalConfigOnce() throws Exception {
        server.store.put("config.advanta_ids", "av1,av2");
        // The zone list is empty and the count is 0, so the start only has to fetch the config.
        Activity host = start("[]", 0);
        // The adapter is used only after the online config holds the ids, so that its init can
        // read them.
        await(() -> "av1,av2".equals(OnlineConfig.getInstance().getValue("advanta_ids")));
        List<Object> told = new ArrayList<>();
        SdkInitManagerBase.SdkInitListener listener = new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                told.add("ok");
            }

            @Override
            public void onInitFail(Object error) {
                told.add(error);
            }
        };
        // Two init calls are made back to back before either has answered, and both listeners must
        // be told.
        AdVantaAdapter.getInstance().initSDK(host, "slot1", listener);
        AdVantaAdapter.getInstance().initSDK(host, "slot2", listener);
        await(() -> told.size() == 2);
        // This call comes after init is done, and its answer is checked without any await, so it
        // has to arrive during the call.
        AdVantaAdapter.getInstance().initSDK(host, "slot3", listener);
        assertEquals(List.of("ok", "ok", "ok"), told);
        // The config manager got one call in total, with the ids split at the comma into a set,
        // however many slots asked.
        assertEquals(List.of(Set.of("av1", "av2")), AdvantaConfigManager.initCalls);
    }
}
