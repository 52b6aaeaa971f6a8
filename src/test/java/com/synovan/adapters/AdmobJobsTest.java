package com.synovan.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.common.ads.AdTestSupport;
import com.common.common.helper.AdsManagerHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.view.NativeBannerView;

import io.bidmachine.BidMachine;
import io.bidmachine.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The AdMob and BidMachine ad jobs from the start: the stand-in server holds the zones (a banner
 * on the AdMob banner, then its two native banners; an interstitial bid by BidMachine, then AdMob
 * in the waterfall) before UserApp starts, the game asks for ads through AdsManagerHelper as the
 * engine would, and what it gets back is read from the game's log (GAME), the host activity and
 * the stand-in SDKs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = AdmobJobsTest.AdmobApp.class)
public class AdmobJobsTest extends AdTestSupport {
    /**
     * Two zones: banner1 (adzType 0) lists platforms 807, 144 and 11001 at prices 0.4, 0.3 and
     * 0.2; inter1 (adzType 1, reqOutTime 3) lists 870 with id bmSrc and 881 at 0.9. These prices
     * are what callback 69 reports as ecpm in the tests below.
     */
    private static final String ZONES = "["
            + "{\"adzCode\":\"banner1\",\"adzType\":0,\"adPlatDistribConfigs\":[{\"platId\":807,\"adIdVals\":\"bnA,bnB\",\"price\":0.4},"
            + "{\"platId\":144,\"adIdVals\":\"nbA,nbB\",\"price\":0.3},{\"platId\":11001,\"adIdVals\":\"naA,naB\",\"price\":0.2}]},"
            + "{\"adzCode\":\"inter1\",\"adzType\":1,\"reqOutTime\":3,\"adPlatDistribConfigs\":[{\"platId\":870,\"adIdVals\":\"bmSrc\"},"
            + "{\"platId\":881,\"adIdVals\":\"inA,inB\",\"price\":0.9}]}]";

    /** UserApp as a new process starts it: no ads, SDK or config of an earlier start is left. */
    public static class AdmobApp extends AdsApp {
        @Override
        public void onCreate() {
            forget(AdmobSdkManager.class, BidmachineInitManager.class);
            MobileAds.reset();
            BidMachine.reset();
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        server.store.put("ads.zones", ZONES);
    }

    /** The program's start: UserApp, the host activity; waits for the zones and BidMachine's init. */
    private Activity start() throws Exception {
        // Waiting for both zones and BidMachine's init means the first load request already has
        // its bidding stage ready.
        return start(() -> AdsManagerHelper.getInstance().getZones().size() == 2 && BidmachineInitManager.getInstance().isInit());
    }

    /** The game loads the interstitial first: AdMob's waterfall platform initialises the SDK and fills. */
    private Activity startWithAdmob() throws Exception {
        Activity host = start();
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        return host;
    }

    @Test
    public void eachSdkInitialisesOnceForTheConfiguredPlatform() throws Exception {
        Activity host = startWithAdmob();
        // BidMachine with the configured platform's id, and the user's age flag
        assertEquals(List.of("bmSrc"), BidMachine.initCalls);
        assertEquals(Boolean.FALSE, BidMachine.coppa);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), AdView.class) != null);
        // Showing the banner after the interstitial adds no second MobileAds init and no second
        // BidMachine init.
        assertEquals(1, MobileAds.initCalls.size());
        assertEquals(List.of("bmSrc"), BidMachine.initCalls);
    }

    @Test
    public void admobInterstitialShowsIsClickedAndClosesAfterBidMachineMadeNoBid() throws Exception {
        startWithAdmob();
        // With no bid price set, BidMachine gets a loss notice for bmSrc with the inter suffix,
        // and AdMob fills instead.
        assertEquals(List.of("loss bmSrcinter"), BidMachine.notices);
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        // The configured adIdVals string "inA,inB" reaches AdMob as one ad unit id.
        assertEquals("inA,inB", ((com.google.android.gms.ads.interstitial.InterstitialAd) MobileAds.getShowing()).getAdUnitId());
        // ecpm=0.9 is the price configured for platform 881.
        assertTrue(told("69", "adzType=1", "ecpm=0.9"));
        MobileAds.clickShowing();
        await(() -> told("71", "adzType=1"));
        MobileAds.closeShowing();
        await(() -> callbacks("65").size() == 1);
    }

    @Test
    public void bidMachineBidWinsLoadsWhatItWonAndShows() throws Exception {
        start();
        // A bid of 2500 is reported as ecpm 2.5, divided by 1000; it wins, and MobileAds is never
        // initialised.
        BidMachine.setBidPrice("bmSrcinter", 2500.0);
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        assertEquals(List.of("win bmSrcinter"), BidMachine.notices);
        assertEquals(0, MobileAds.initCalls.size());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertTrue(told("69", "adzType=1", "ecpm=2.5"));
        BidMachine.clickShowing();
        await(() -> told("71", "adzType=1"));
        BidMachine.closeShowing(true);
        await(() -> callbacks("65").size() == 1);
    }

    @Test
    public void bannerShowsInHostAndClickIsTold() throws Exception {
        Activity host = startWithAdmob();
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), AdView.class) != null);
        AdView banner = find(host.getWindow().getDecorView(), AdView.class);
        // The banner uses platform 807's adIdVals, "bnA,bnB", as its unit id.
        assertEquals("bnA,bnB", banner.getAdUnitId());
        await(() -> told("69", "adzType=0", "ecpm=0.4"));
        banner.performClick();
        await(() -> told("71", "adzType=0"));
        AdsManagerHelper.getInstance().hiddenBanner();
        await(() -> find(host.getWindow().getDecorView(), AdView.class) == null);
    }

    @Test
    public void bannerWithoutFillMovesOnThroughTheNativeBanners() throws Exception {
        Activity host = startWithAdmob();
        View decor = host.getWindow().getDecorView();
        // No fill on the banner unit moves banner1 to its next platform, whose native banner
        // reports ecpm 0.3.
        MobileAds.setAnswer("bnA,bnB", MobileAds.Answer.NO_FILL);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(decor, NativeBannerView.class) != null);
        assertNull(find(decor, AdView.class));
        await(() -> told("69", "adzType=0", "ecpm=0.3"));
        find(decor, NativeAdView.class).performClick();
        await(() -> told("71", "adzType=0"));
        AdsManagerHelper.getInstance().hiddenBanner();
        await(() -> find(decor, NativeBannerView.class) == null);

        // the second native banner tells its show by the impression's paid value
        MobileAds.setAnswer("nbA,nbB", MobileAds.Answer.ERROR);
        MobileAds.setValueMicros("naA", 1_500_000);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> told("69", "adzType=0", "ecpm=0.2"));
        assertNotNull(find(decor, NativeBannerView.class));
    }

    @Test
    public void customEventHandsItsNativeAdToAdmobAsTheInterstitial() throws Exception {
        Activity host = start();
        // the unit's mediation in the AdMob console names the custom event and its native unit
        MobileAds.setCustomEvent("inA,inB", "com.google.ads.mediation.admob.AdmobNativeInterstitialAdapter", "nativeUnit");
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        View decor = host.getWindow().getDecorView();
        NativeAdView overlay = find(decor, NativeAdView.class);
        assertNotNull(overlay);
        assertTrue(texts(overlay).contains("An app to try"));
        assertTrue(texts(overlay).contains("Install"));
        // The close button is the last ImageView among the overlay's direct children; the loop
        // keeps the last match.
        ImageView close = null;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof ImageView) {
                close = (ImageView) overlay.getChildAt(i);
            }
        }
        assertTrue(close.isShown());
        // A click on the overlay reports 71; the close button reports 65 and removes the overlay
        // from the decor view.
        overlay.performClick();
        await(() -> told("71", "adzType=1"));
        close.performClick();
        await(() -> callbacks("65").size() == 1);
        assertNull(find(decor, NativeAdView.class));
    }

    @Test
    public void bidMachineLineItemOfTheAdmobWaterfallFillsOnlyAtItsDealPrice() throws Exception {
        start();
        // a line item without its line ("source" alone) fills nothing, and the waterfall goes on
        MobileAds.setCustomEvent("inA,inB", "com.google.ads.mediation.bidmachine.waterfall.BidMachineWaterfallAdapter", "bmWf");
        AdsManagerHelper.getInstance().loadInterstitial();
        // A null loading field means the load attempt has ended either way; isLoaded then tells
        // whether it filled.
        await(() -> MobileAds.isInitialized() && field(core(1), "loading") == null);
        assertFalse(core(1).isLoaded());

        // the unit's mediation names BidMachine's adapter with the line item's "source,line"
        MobileAds.setCustomEvent("inA,inB", "com.google.ads.mediation.bidmachine.waterfall.BidMachineWaterfallAdapter", "bmWf,7");
        // The placement name joins source and line: "bmWf,7" becomes bmWf01_7 here, and "bmWf,3"
        // becomes bmWf00_3 on the banner.
        BidMachine.setBidPrice("bmWf01_7", 1.2);
        // A deal at 1.5 against the bid of 1.2 leaves the interstitial unfilled.
        BidMachine.setDeal("bmWf01_7", "line7:1.5");
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> MobileAds.isInitialized() && field(core(1), "loading") == null);
        assertFalse(core(1).isLoaded());

        // With the deal at 1.2, equal to the bid, the line item fills and the BidMachine ad is
        // shown.
        BidMachine.setDeal("bmWf01_7", "line7:1.2");
        AdsManagerHelper.getInstance().loadInterstitial();
        await(() -> core(1).isLoaded());
        AdsManagerHelper.getInstance().showInterstitial();
        await(() -> told("64", "result=1"));
        assertNotNull(BidMachine.getShowing());
        BidMachine.clickShowing();
        await(() -> told("71", "adzType=1"));
        BidMachine.closeShowing(true);
        await(() -> callbacks("65").size() == 1);
    }

    @Test
    public void bidMachineLineItemFillsTheAdmobBanner() throws Exception {
        Activity host = startWithAdmob();
        MobileAds.setCustomEvent("bnA,bnB", "com.google.ads.mediation.bidmachine.waterfall.BidMachineWaterfallAdapter", "bmWf,3");
        // Bid of 0.7 for the banner's line item, so banner1 shows BidMachine's BannerView instead
        // of an AdView.
        BidMachine.setBidPrice("bmWf00_3", 0.7);
        AdsManagerHelper.getInstance().showBanner();
        await(() -> find(host.getWindow().getDecorView(), BannerView.class) != null);
        await(() -> told("69", "adzType=0"));
        find(host.getWindow().getDecorView(), BannerView.class).performClick();
        await(() -> told("71", "adzType=0"));
    }

    /**
     * Collects each TextView's text in depth-first order, one entry per view, without separators.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
