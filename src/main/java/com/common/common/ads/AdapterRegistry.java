/*
 * create turns a zone's platform list into adapters. It scans the class array for the zone's ad
 * type and reads each class's public int id constants by reflection. The first class that matches
 * a platform serves it, and its bid type is set from the constant that matched. AdCore calls
 * create on each load. initPlatforms scans the network entry classes the same way through
 * getPLAT_IDS and starts each one at most once per initialised set.
 */
package com.common.common.ads;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.jh.utils.LogUtil;
import com.synovan.adapters.AdapterBase;
import com.synovan.adapters.AmazonC2SInterstitialAdapter;
import com.synovan.adapters.AppLovinBannerAdapter;
import com.synovan.adapters.AdmobBannerAdapter;
import com.synovan.adapters.AdmobInterstitialAdapter;
import com.synovan.adapters.AdmobNativeAdapter;
import com.synovan.adapters.AdmobNativeBanner;
import com.synovan.adapters.AdvApiAppAdapter;
import com.synovan.adapters.ApiBannerAdapter;
import com.synovan.adapters.ApiIdResolver;
import com.synovan.adapters.ApiVideoAdapter;
import com.synovan.adapters.BasePlatformAdapter;
import com.synovan.adapters.BidMachineInterstitial;
import com.synovan.adapters.BidmachineSdkEntry;
import com.synovan.adapters.BigoHotSplashAdapter;
import com.synovan.adapters.FacebookRewardedVideoS2S;
import com.synovan.adapters.FyberRewardedAdapter;
import com.synovan.adapters.MintegralBannerAdapter;
import com.synovan.adapters.MintegralC2SNativeBanner;
import com.synovan.adapters.MintegralC2sVideoAdapter;
import com.synovan.adapters.MintegralInterstitialVideoAdapter;
import com.synovan.adapters.MintegralNativeAd;
import com.synovan.adapters.MintegralNativeAdapter;
import com.synovan.adapters.MintegralNativeBannerS2SAdapter;
import com.synovan.adapters.MintegralNativeBannerTimeoutAdapter;
import com.synovan.adapters.MintegralNewInterstitialAdapter;
import com.synovan.adapters.MintegralPlatformAdapter;
import com.synovan.adapters.MintegralRewardVideoAdapter;
import com.synovan.adapters.MintegralS2SInterstitial;
import com.synovan.adapters.MintegralS2SInterstitialAdapter;
import com.synovan.adapters.MintegralS2SNativeAdapter;
import com.synovan.adapters.MintegralS2sBannerAdapter;
import com.synovan.adapters.MintegralSdkAdapter;
import com.synovan.adapters.MintegralSplashAdapter;
import com.synovan.adapters.MintegralSplashAdapter2;
import com.synovan.adapters.MaxC2SInterstitialAdapter;
import com.synovan.adapters.MaxHotSplashAdapter;
import com.synovan.adapters.MaxNativeAdapter;
import com.synovan.adapters.MaxRewardedAdapter2;
import com.synovan.adapters.MolocoBannerAdapter;
import com.synovan.adapters.MolocoNativeAdapter;
import com.synovan.adapters.MolocoNativeBannerAdapter;
import com.synovan.adapters.MolocoRewardedVideoAdapter;
import com.synovan.adapters.MolocoS2SInterstitialAdapter;
import com.synovan.adapters.PangleBannerAdapter;
import com.synovan.adapters.PangleInterstitialAdapter;
import com.synovan.adapters.PangleRewardedAdapter;
import com.synovan.adapters.OrtbBannerAdapter;
import com.synovan.adapters.OrtbNativeBannerAdapter;
import com.synovan.adapters.OrtbS2SInterBanner;
import com.synovan.adapters.OrtbS2sVideoAdapter;
import com.synovan.adapters.PlatformSdkAdapter;
import com.synovan.adapters.SdkInitAdapter;
import com.synovan.adapters.UnityBannerAdapter;
import com.synovan.adapters.UnityInterToVideoAdapter;
import com.synovan.adapters.UnityInterstitialAdapter;
import com.synovan.adapters.UnityRewardVideoAdapter;
import com.synovan.adapters.VungleBannerAdapter;
import com.synovan.adapters.VungleInterstitialAdapter;
import com.synovan.adapters.VungleInterstitialAdapter2;
import com.synovan.adapters.VungleInterstitialAdapter3;
import com.synovan.adapters.VungleNativeGameAdapter;
import com.synovan.adapters.VungleS2SInterstitialAdapter;
import com.synovan.adapters.VungleS2SVideoAdapter;
import com.utils.AdsBidType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import config.AdPlatConfig2;
import config.PlatConfig;

/**
 * The adapters the build holds, by ad type, and the networks' start entries. A zone's platform is
 * served by the adapter of its ad type that declares its platform id (a 5-digit id is a sub-id:
 * platId / 100): ADPLAT_ID (or ADPLAT_ID2, ADPLAT_ID3) asks it in the waterfall, ADPLAT_C2S_ID
 * by client bid, ADPLAT_S2S_ID by server bid; a house API platform (ApiIdResolver) is served by
 * the adapter whose ADPLAT_ID is 0. The adapter is created with its base's constructor:
 * banner and splash (ViewGroup, Context, PlatConfig, AdPlatConfig2, listener),
 * interstitial and video (Context, PlatConfig, AdPlatConfig2, listener),
 * native (RelativeLayout, Context, PlatConfig, AdPlatConfig2, listener).
 */
public final class AdapterRegistry {
    /**
     * Order counts in every array here: when several classes declare one platform id, the earliest
     * class is used.
     */
    private static final Class<?>[] BANNER = {
            UnityBannerAdapter.class,
            MintegralBannerAdapter.class,
            MintegralS2sBannerAdapter.class,
            MintegralNativeBannerTimeoutAdapter.class,
            MintegralC2SNativeBanner.class,
            MintegralNativeBannerS2SAdapter.class,
            AppLovinBannerAdapter.class,
            MaxNativeAdapter.class,
            VungleBannerAdapter.class,
            AdmobBannerAdapter.class,
            AdmobNativeAdapter.class,
            AdmobNativeBanner.class,
            MolocoBannerAdapter.class,
            MolocoNativeBannerAdapter.class,
            PangleBannerAdapter.class,
            OrtbBannerAdapter.class,
            OrtbNativeBannerAdapter.class,
            ApiBannerAdapter.class,
    };
    private static final Class<?>[] INTERSTITIAL = {
            UnityInterstitialAdapter.class,
            MintegralNewInterstitialAdapter.class,
            MintegralS2SInterstitial.class,
            AmazonC2SInterstitialAdapter.class,
            VungleInterstitialAdapter2.class,
            VungleInterstitialAdapter3.class,
            AdmobInterstitialAdapter.class,
            BidMachineInterstitial.class,
            MolocoS2SInterstitialAdapter.class,
            PangleInterstitialAdapter.class,
            OrtbS2SInterBanner.class,
            OrtbS2sVideoAdapter.class,
    };
    private static final Class<?>[] VIDEO = {
            UnityRewardVideoAdapter.class,
            UnityInterToVideoAdapter.class,
            MintegralRewardVideoAdapter.class,
            MintegralInterstitialVideoAdapter.class,
            MintegralC2sVideoAdapter.class,
            MintegralS2SInterstitialAdapter.class,
            MaxRewardedAdapter2.class,
            MaxC2SInterstitialAdapter.class,
            VungleS2SVideoAdapter.class,
            MolocoRewardedVideoAdapter.class,
            PangleRewardedAdapter.class,
            FacebookRewardedVideoS2S.class,
            FyberRewardedAdapter.class,
            OrtbS2sVideoAdapter.OrtbS2SVideoAdapter.class,
            ApiVideoAdapter.class,
    };
    private static final Class<?>[] SPLASH = {
            MintegralSplashAdapter.class,
            MintegralSplashAdapter2.class,
            MaxHotSplashAdapter.class,
            VungleInterstitialAdapter.class,
            VungleS2SInterstitialAdapter.class,
            BigoHotSplashAdapter.class,
    };
    private static final Class<?>[] NATIVE = {
            MintegralNativeAd.class,
            MintegralNativeAdapter.class,
            MintegralS2SNativeAdapter.class,
            VungleNativeGameAdapter.class,
            MolocoNativeAdapter.class,
    };
    /**
     * Network start entries. Each needs a public no-argument constructor and must be a
     * BasePlatformAdapter.
     */
    private static final Class<?>[] PLATFORMS = {
            PlatformSdkAdapter.class,
            MintegralSdkAdapter.class,
            BidmachineSdkEntry.class,
            SdkInitAdapter.class,
            MintegralPlatformAdapter.class,
            AdvApiAppAdapter.class,
    };

    private AdapterRegistry() {
    }

    /** The platform id an adapter's constants are compared with. */
    public static int baseId(int platId) {
        // Ids of five or more digits lose their last two digits: 12345 gives 123, while 9999 stays
        // 9999.
        return platId >= 10000 ? platId / 100 : platId;
    }

    private static Class<?>[] adapters(int adzType) {
        switch (adzType) {
            case PlatConfig.ADZ_TYPE_BANNER:
                return BANNER;
            case PlatConfig.ADZ_TYPE_INTERSTITIAL:
                return INTERSTITIAL;
            case PlatConfig.ADZ_TYPE_SPLASH:
                return SPLASH;
            case PlatConfig.ADZ_TYPE_NATIVE:
                return NATIVE;
            // The default covers video and every other type not listed above.
            default:
                return VIDEO;
        }
    }

    /** The zone's adapters in its order; a platform no adapter serves is left out. */
    static List<AdapterBase> create(PlatConfig zone, Activity activity, ViewGroup place, Object listener) {
        // Platforms keep the zone's order. Unserved ones are logged and skipped, so the list can
        // be shorter than the zone's list, or empty.
        List<AdapterBase> created = new ArrayList<>();
        for (AdPlatConfig2 plat : zone.adPlatDistribConfigs) {
            AdapterBase adapter = create(zone, plat, activity, place, listener);
            if (adapter != null) {
                created.add(adapter);
            } else {
                LogUtil.LogDByDebug("no adapter for platId " + plat.platId + " adzType " + zone.adzType);
            }
        }
        return created;
    }

    private static AdapterBase create(PlatConfig zone, AdPlatConfig2 plat, Activity activity, ViewGroup place, Object listener) {
        // Sub-ids are reduced first, so every sub-id of a platform meets the same adapter.
        int id = baseId(plat.platId);
        for (Class<?> type : adapters(zone.adzType)) {
            AdsBidType bidType = null;
            // The checks run waterfall first, then client bid, then server bid. A class that
            // declares the id as waterfall and as a bid is used for the waterfall; one that
            // declares both bid kinds is used as a client bidder. The house API test reads index 1
            // of getApiIds, so that array must have at least two entries.
            if (declares(type, "ADPLAT_ID", id) || declares(type, "ADPLAT_ID2", id) || declares(type, "ADPLAT_ID3", id)
                    || (ApiIdResolver.getApiIds(id)[1] > 0 && declares(type, "ADPLAT_ID", 0))) {
                bidType = AdsBidType.WTF;
            } else if (declares(type, "ADPLAT_C2S_ID", id)) {
                bidType = AdsBidType.C2S;
            } else if (declares(type, "ADPLAT_S2S_ID", id)) {
                bidType = AdsBidType.S2S;
            }
            if (bidType == null) {
                continue;
            }
            try {
                // The first public constructor is used, and its parameter count picks the argument
                // list. A 5-parameter one gets the place first; any other gets the 4 arguments.
                Constructor<?> constructor = type.getConstructors()[0];
                Object[] args = constructor.getParameterCount() == 5
                        ? new Object[]{place, activity, zone, plat, listener}
                        : new Object[]{activity, zone, plat, listener};
                // A constructor that does not fit the arguments, or that throws, is logged, and
                // the next class is tried.
                AdapterBase adapter = (AdapterBase) constructor.newInstance(args);
                // The adapter records how it was matched; AdCore's auction reads it back through
                // getBiddingType.
                adapter.setBiddingType(bidType);
                return adapter;
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                LogUtil.LogE("cannot create " + type.getSimpleName() + ": " + e);
            }
        }
        return null;
    }

    private static boolean declares(Class<?> type, String constant, int id) {
        // getField finds only public fields, inherited ones included. A class without the constant
        // counts as no match.
        try {
            Field field = type.getField(constant);
            // The constant is static, hence the null receiver.
            return field.getInt(null) == id;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Starts, once each, the SDKs of the networks that serve a configured platform, with its ids;
     * initialised holds the entries already started.
     */
    public static void initPlatforms(Application app, List<PlatConfig> zones, Set<Class<?>> initialised) {
        // Every platform of every zone is checked against every entry class, so one entry can
        // match many platforms.
        for (PlatConfig zone : zones) {
            for (AdPlatConfig2 plat : zone.adPlatDistribConfigs) {
                for (Class<?> type : PLATFORMS) {
                    try {
                        // An entry is created just to read its ids, even when it was started
                        // before.
                        BasePlatformAdapter entry = (BasePlatformAdapter) type.getConstructor().newInstance();
                        // The id test runs before add, so only a matching entry is marked. When
                        // add returns false, the entry was started earlier and is skipped, so each
                        // entry starts with the ids of the first platform that matches it.
                        if (!contains(entry.getPLAT_IDS(), baseId(plat.platId)) || !initialised.add(type)) {
                            continue;
                        }
                        entry.initAdsSdk(app, plat.adIdVals);
                    } catch (ReflectiveOperationException e) {
                        LogUtil.LogE("cannot start " + type.getSimpleName() + ": " + e);
                    }
                }
            }
        }
    }

    private static boolean contains(int[] ids, int id) {
        // Linear scan; an empty id array matches nothing.
        for (int each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }
}
