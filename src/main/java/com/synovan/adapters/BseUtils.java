package com.synovan.adapters;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.common.common.workmanager.TaskManager;
import com.jh.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The creative info of MAX ads for the ad reports: the loaded MAX ads by ad unit (registered from
 * the adapters' callbacks), the report fields read from SafeDK's records of them
 * (MaxBseFetcher, MaxCreativeInfoFetcher), the reflection that reads those records, and the one
 * thread the reports are made on.
 */
public final class BseUtils {
    /** Longest value a report field carries. */
    private static final int MAX_FIELD_LENGTH = 1024;
    private static final Map<String, MaxAd> maxAds = new ConcurrentHashMap<>();
    private static volatile ScheduledExecutorService reportThread;

    private BseUtils() {
    }

    // ---- registered ads and the report thread ----

    public static void registerMaxAd(Object ad) {
        if (ad instanceof MaxAd && ((MaxAd) ad).getAdUnitId() != null) {
            maxAds.put(((MaxAd) ad).getAdUnitId(), (MaxAd) ad);
        }
    }

    /** The ad last registered for the ad unit, or null. */
    public static MaxAd getMaxAd(String adUnitId) {
        return adUnitId == null ? null : maxAds.get(adUnitId);
    }

    /** Adds the creative info of the ad unit's ad to the report map. */
    public static void putExtraCreativeInfo(HashMap<String, Object> extraInfo, String adUnitId, int upType) {
        extraInfo.putAll(MaxBseFetcher.fetch(adUnitId, upType));
    }

    public static void runOnCreativeReportThread(Runnable runnable, long delayTimeInMS) {
        if (reportThread == null) {
            synchronized (BseUtils.class) {
                if (reportThread == null) {
                    reportThread = TaskManager.getScheduledExecutor("creative-report");
                }
            }
        }
        reportThread.schedule(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                LogUtil.LogE("creative report failed " + t);
            }
        }, Math.max(0, delayTimeInMS), TimeUnit.MILLISECONDS);
    }

    // ---- reflection ----

    private static Field findField(Class<?> from, Class<?> stop, String name) {
        for (Class<?> c = from; c != null && c != stop; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static Object read(Object owner, Field field) {
        try {
            return field == null || owner == null ? null : field.get(owner);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The named field, declared on the object's class or a superclass, as text; null if none. */
    public static String readStringFieldChain(Object owner, String name) {
        Object value = owner == null ? null : read(owner, findField(owner.getClass(), Object.class, name));
        return value == null ? null : value.toString();
    }

    /** The named number field on the chain; Long.MIN_VALUE if none. */
    public static long readLongFieldChain(Object owner, String name) {
        Object value = owner == null ? null : read(owner, findField(owner.getClass(), Object.class, name));
        return value instanceof Number ? ((Number) value).longValue() : Long.MIN_VALUE;
    }

    public static Bundle readBundleField(Object owner, String name) {
        Object value = owner == null ? null : read(owner, findField(owner.getClass(), Object.class, name));
        return value instanceof Bundle ? (Bundle) value : null;
    }

    /** The named field as the base class declares it (a subclass's field of that name is not it). */
    public static String readStringFieldFromBase(Object owner, Class<?> base, String name) {
        Object value = owner == null ? null : read(owner, findField(base, base.getSuperclass(), name));
        return value == null ? null : value.toString();
    }

    public static long readLongFieldFromBase(Object owner, Class<?> base, String name) {
        Object value = owner == null ? null : read(owner, findField(base, base.getSuperclass(), name));
        return value instanceof Number ? ((Number) value).longValue() : Long.MIN_VALUE;
    }

    // ---- report fields ----

    public static String nullSafeStr(String value) {
        return value == null ? "" : value;
    }

    public static String clip(String value) {
        return value != null && value.length() > MAX_FIELD_LENGTH ? value.substring(0, MAX_FIELD_LENGTH) : value;
    }

    private static boolean isStoreLink(Uri uri) {
        return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
    }

    /** The app a Play store link points at (its id), "" for another link. */
    public static String extractPlayStorePackage(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (!isStoreLink(uri)) {
            return "";
        }
        return nullSafeStr(uri.getQueryParameter("id"));
    }

    /** Where a click goes: "1" the app store, "2" a web page, "0" elsewhere, "" no click URL. */
    public static String mapRedirectType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (isStoreLink(uri)) {
            return "1";
        }
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme()) ? "2" : "0";
    }

    public static String getHttpHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme()) ? nullSafeStr(uri.getHost()) : "";
    }

    /** SafeDK's network name for a MAX network name: upper case, words joined by '_'. */
    public static String networkNameToSafedkEnum(String networkName) {
        if (TextUtils.isEmpty(networkName)) {
            return "";
        }
        return networkName.trim().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "_");
    }
}
