/*
 * Builds the click and creative report map for a MaxAd by reading, through reflection, SafeDK's
 * StatsCollector singleton, its pending event map and the BrandSafetyEvent entries in it. Control
 * runs from the report-level fetch overloads into fetch(MaxAd). That method gets the singleton,
 * finds the event map, picks the newest matching event with filterAndMatch and turns it into
 * BseBusinessFields with extractFields. buildReportMap then flattens those fields, or defaults,
 * into the map. Each reflective step returns null on failure instead of throwing, so a miss at any
 * stage ends in the MaxCreativeInfoFetcher path or a default-valued map; no state is kept between
 * calls.
 */
package com.synovan.adapters;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.jh.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过反射从 SafeDK 的 {@code StatsCollector} 事件队列中读取 {@code BrandSafetyEvent(BSE)},
 * 取出与当前 {@link MaxAd} 对应的点击 / 素材等上报字段.
 *
 * <p>匹配规则: {@code BSE.S == MaxAd.getAdUnitId()} 且 {@code BSE.U == MaxAd.getNetworkPlacement()}
 * (BidMachine / Amazon 不比较 U); 多条命中时取 {@code BSE.G} 最大的一条.
 * 任何反射失败都返回 null, 由上层走兜底.
 */
public final class MaxBseFetcher {

    private static final String TAG = "MaxBseFetcher";

    /**
     * Only static methods are used, so no instance is ever made.
     */
    private MaxBseFetcher() { }

    // ============================================================
    //                       公开 API
    // ============================================================

    /**
     * 拿当前 {@link MaxAd} 对应的 BSE 业务字段.
     *
     * @return 命中 -> 解析出的字段; 找不到 / 任何异常 -> null.
     */
    @Nullable
    public static BseBusinessFields fetch(@NonNull MaxAd ad) {
        // The single catch covers every step, so a missing SafeDK class, a field that cannot be
        // found or a ClassCastException in a helper all end as null instead of reaching the
        // caller.
        try {
            log("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 [fetch BSE for MaxAd | phase="
                    + ad
                    + "] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            log("║  ad_unit_id      = " + ad.getAdUnitId());
            log("║  creative_id     = " + ad.getCreativeId() + "  (MAX 级)");
            log("║  network         = " + ad.getNetworkName());
            log("║  network_pid     = " + ad.getNetworkPlacement());
            log("║  MaxAdFormat     = " + ad.getFormat());
            log("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            // This must succeed before the map lookup because findEventsMap reads fields off this
            // instance; null means the static field held nothing or could not be read.
            Object sc = getStatsCollector();
            log("║  ▶ Step 1: StatsCollector = " + (sc == null ? "null" : sc.getClass().getSimpleName()));
            if (sc == null) {
                log("║  ✗ SafeDK 未启动或单例拿不到");
                return null;
            }

            Map<?, ?> events = findEventsMap(sc);
            log("║  ▶ Step 2: events Map size = " + (events == null ? "(null)" : events.size()));
            // An empty map is treated like a missing one, since filterAndMatch could only return
            // null for it anyway.
            if (events == null || events.isEmpty()) {
                log("║  ✗ 队列为空(BSE 未入队或已 flush)");
                return null;
            }

            BseHookEntity entity = filterAndMatch(events, ad);
            if (entity == null) {
                log("║  ✗ 未匹配到当前 MaxAd 对应的 BSE ");
                return null;
            }

            // The entity passed on always carries a non-null Bundle, because filterAndMatch skips
            // events without one; extractFields reads that bundle with no null check.
            return extractFields(entity, ad);
        } catch (Throwable t) {
            log("✗ fetch FAILED: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
    }

    // ============================================================
    //                       内部映射常量 (BSE 字段名)
    // ============================================================

    /** 目标 BSE 事件的类名. */
    private static final String BSE_CLASS = "com.safedk.android.analytics.events.BrandSafetyEvent";

    /** BSE.S -> MaxAd.getAdUnitId(). */
    private static final String FIELD_AD_UNIT_ID = "S";

    /** BSE.aA -> network name. */
    private static final String FIELD_NETWORK_NAME = "aA";

    /** BSE.aB -> MAX creative id. */
    private static final String FIELD_MAX_CREATIVE_ID = "aB";
    /** BSE.aC -> dspName. */
    private static final String FIELD_DSP_NAME = "aC";
    /** BSE.M -> click URL. */
    private static final String FIELD_CLICK_URL = "M";
    /** BSE.m -> redirect url. */
    private static final String FIELD_REDIRECT_URL = "m";
    /** BSE.n -> redirect req. */
    private static final String FIELD_REDIRECT_REQ = "n";
    /** BSE.o -> redirect type. */
    private static final String FIELD_REDIRECT_TYPE = "o";
    /** BSE.L -> slot number. */
    private static final String FIELD_SLOT_NUMBER = "L";
    /** BSE.U -> third party pid (MaxAd.getNetworkPlacement()). */
    private static final String FIELD_THIRD_PARTY_PID = "U";
    /** BSE.bj -> 打点字符串. */
    private static final String FIELD_IMPRESSION_LOG = "bj";
    /** BSE.G -> timestamp. */
    private static final String FIELD_TIMESTAMP = "G";
    /** BSE.O -> client info bundle. */
    private static final String FIELD_CI_BUNDLE = "O";

    /**
     * Class whose static field e is read as the collector singleton by getStatsCollector.
     */
    private static final String SC_CLASS = "com.safedk.android.analytics.StatsCollector";


    // ============================================================
    //                       内部实现
    // ============================================================

    /**
     * 匹配到的 BSE 对象, 它的 {@code O} Bundle 以及对应的 MaxAd.
     */
    public static final class BseHookEntity {
        /**
         * These fields are private, yet extractFields reads entity.bse and entity.bundle directly,
         * which Java allows from the enclosing class.
         */
        @Nullable private MaxAd maxAd;
        @Nullable private Bundle bundle;
        @Nullable private Object bse;

        private BseHookEntity() {}

        public BseHookEntity(@Nullable MaxAd maxAd, @Nullable Bundle bundle, @Nullable Object bse) {
            this.maxAd = maxAd;
            this.bundle = bundle;
            this.bse = bse;
        }

        @Nullable public Object getBse() { return bse; }
        @Nullable public Bundle getBundle() { return bundle; }
        @Nullable public MaxAd getMaxAd() { return maxAd; }

        public void setBse(@Nullable Object v) { this.bse = v; }
        public void setBundle(@Nullable Bundle v) { this.bundle = v; }
        public void setMaxAd(@Nullable MaxAd v) { this.maxAd = v; }

        @Override
        public String toString() {
            // Prints the event by simple class name and identity hash instead of calling its
            // toString, and calls the ad's getters only when maxAd is set.
            return "BseHookEntity{"
                    + "maxAd=" + (maxAd == null
                        ? "null"
                        : "{unit=" + maxAd.getAdUnitId()
                            + ", net=" + maxAd.getNetworkName()
                            + ", pid=" + maxAd.getNetworkPlacement()
                            + ", cid=" + maxAd.getCreativeId() + "}")
                    + ", bundle=" + (bundle == null ? "null" : "size=" + bundle.size() + ":" + bundle)
                    + ", bse=" + (bse == null
                        ? "null"
                        : bse.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(bse)))
                    + '}';
        }
    }


    /**
     * 在对象及其父类的字段中查找事件 Map: 优先名为 {@code f} 的字段, 否则取第一个 Map 字段.
     */
    @Nullable
    private static Map<?, ?> findEventsMap(@NonNull Object injectionInstance) {
        // Walks from the runtime class up through each superclass and stops before Object. A field
        // named f returns at once, so one declared on a subclass wins over one on a parent. The
        // fallback is the first non-null Map value met in that walk, in whatever order
        // getDeclaredFields reports.
        Class<?> clazz = injectionInstance.getClass();
        Map<?, ?> firstMapFallback = null;
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields whose declared type is Map or a subtype are tried; the instanceof
                // check below also drops fields that currently hold null.
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    // For a static field get ignores the instance, so static Map fields take part
                    // too; an access failure is swallowed per field and the search moves on.
                    Object v = f.get(injectionInstance);
                    if (!(v instanceof Map)) continue;
                    Map<?, ?> m = (Map<?, ?>) v;
                    if ("f".equals(f.getName())) return m;
                    if (firstMapFallback == null) firstMapFallback = m;
                } catch (Throwable ignore) {
                }
            }
        }
        return firstMapFallback;
    }

    /**
     * 从事件 Map 中找出与当前 {@link MaxAd} 对应的最新一条 BSE 及其 {@code O} Bundle.
     *
     * @return 命中的 {@link BseHookEntity}; 找不到返回 null.
     */
    @Nullable
    private static BseHookEntity filterAndMatch(@NonNull Map<?, ?> events, @NonNull MaxAd ad) {
        try {
            // Throws if SafeDK's event class cannot be loaded, and the outer catch turns that into
            // null.
            Class<?> bseClass = Class.forName(BSE_CLASS);
            String targetAdUnitId = ad.getAdUnitId();
            String targetNetworkPlacement = ad.getNetworkPlacement();

            // 双字段强匹配: BSE.S == adUnitId 且 BSE.U == networkPlacement;
            // 没有三方 placement 的网络(BidMachine / Amazon) 只看 S.
            if (TextUtils.isEmpty(targetAdUnitId)
                    || (TextUtils.isEmpty(targetNetworkPlacement)
                        && !isNoThirdPartyPidNetwork(ad))) {
                // Reached when adUnitId is empty, or when the placement is empty and the network
                // is neither BidMachine nor Amazon; a BidMachine ad with an empty placement goes
                // on to matching.
                log("║   ✗ 跳过匹配: MaxAd.adUnitId(" + targetAdUnitId
                        + ") / networkPlacement(" + targetNetworkPlacement + ") 任一未配置");
                return null;
            }

            log("║   ──── Step 3: 遍历 " + events.size() + " 条事件 ────");
            log("║   ──── 强匹配规则: BSE.S==[" + targetAdUnitId
                    + "] AND BSE.U==[" + targetNetworkPlacement + "] ────");

            // bestTs starts at Long.MIN_VALUE and the comparison below is strict, so among hits
            // with equal G the one the map's iteration yields first is kept.
            Object bestHit = null;
            long bestTs = Long.MIN_VALUE;
            Bundle bestBundle = null;

            for (Map.Entry<?, ?> entry : events.entrySet()) {
                Object ev = entry.getValue();
                // Values of other event classes share the map and are passed over; a null value is
                // skipped here too.
                if (!bseClass.isInstance(ev)) {
                    log("║     · skip non-BSE: " + (ev == null ? "null" : ev.getClass().getSimpleName()));
                    continue;
                }

                String evAdUnitId = BseUtils.readStringFieldChain(ev, FIELD_AD_UNIT_ID);
                String evNetworkPlacement = BseUtils.readStringFieldChain(ev, FIELD_THIRD_PARTY_PID);
                long evTs = BseUtils.readLongFieldChain(ev, FIELD_TIMESTAMP);

                // targetAdUnitId is known to be non-empty here, so calling equals on it cannot
                // throw, and an event whose S is null simply fails to match.
                if (!targetAdUnitId.equals(evAdUnitId)) continue;
                // For BidMachine and Amazon ads U is never compared, so any event with a matching
                // S is accepted; for other networks a placement of p1 against an event U of p2 is
                // rejected.
                boolean quoteAccepted = isNoThirdPartyPidNetwork(ad)
                        || TextUtils.equals(targetNetworkPlacement, evNetworkPlacement);
                if (!quoteAccepted) {
                    continue;
                }
                Bundle nested = BseUtils.readBundleField(ev, FIELD_CI_BUNDLE);
                // S/U 命中但 O 为空时跳过本条
                if (nested == null) {
                    log("║     ⚠ S/U 命中但 BSE.O 为空, 视为 hook 失败, 跳过本条 evUnitId "
                            + evAdUnitId + " evNetPid " + evNetworkPlacement + " evTs " + evTs);
                    continue;
                }
                // Only events that passed S, U and the Bundle check compete here. For example,
                // hits with G of 100 and 250 leave the 250 one, and hit, timestamp and Bundle are
                // always taken from the same event.
                if (evTs > bestTs) {
                    bestHit = ev;
                    bestTs = evTs;
                    bestBundle = nested;
                }
            }

            if (bestHit == null) {
                log("║   ──── ✗ 无 BSE 满足强匹配规则 ────");
                return null;
            }

            BseHookEntity entity = new BseHookEntity(ad, bestBundle, bestHit);
            log("║   ──── ✓ 按 G 取最新 ts=" + bestTs + ") ──── " + entity);
            return entity;
        } catch (Throwable t) {
            log("║   ✗ filterAndMatch FAILED: " + t.getMessage());
            return null;
        }
    }

    /**
     * 通过静态字段 {@code e} 拿到 {@code StatsCollector} 单例.
     */
    @Nullable
    private static Object getStatsCollector() {
        try {
            Class<?> statsClass = Class.forName(SC_CLASS);
            // The singleton sits in a static field, so get is called with null as its instance;
            // any failure, from a missing class to a missing field, yields null.
            Field instanceField = statsClass.getDeclaredField("e");
            instanceField.setAccessible(true);
            return instanceField.get(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Decides whether U is skipped during matching. The name must equal BidMachine exactly, case
     * included, while any name that contains amazon in any letter case counts as well.
     */
    private static boolean isNoThirdPartyPidNetwork(@NonNull MaxAd ad) {
        String networkName = ad.getNetworkName();
        return TextUtils.equals(networkName, "BidMachine")
                || (networkName != null && networkName.toLowerCase().contains("amazon"));
    }

    /**
     * Every message is prefixed with TAG and a bar, so all lines from this class can be filtered
     * together.
     */
    private static void log(String msg) {
        LogUtil.LogDByDebug(TAG + " | " + msg);
    }

    /**
     * 按聚合 ID 取 MaxAd 并组装上报 map; 未注册 MaxAd 时返回默认值.
     */
    @NonNull
    public static HashMap<String, Object> fetch(@Nullable String adUnitId, int upType) {
        // This overload always passes fallbackToMax as true, so a BSE miss for a known id goes on
        // to MaxCreativeInfoFetcher.
        MaxAd ad = BseUtils.getMaxAd(adUnitId);
        // An unknown or null id still yields a complete map with default values, including both
        // counts as 0 for upType 13.
        if (ad == null) {
            log(">>> [BSE fetch(unitId, upType)] 聚合ID=" + adUnitId
                    + " 未注册 MaxAd，回传默认值");
            return buildReportMap(null, upType);
        }
        return fetch(ad, upType, true);
    }

    /**
     * 给定 MaxAd 组装上报 map.
     *
     * @param fallbackToMax true 时 BSE 未命中转交 {@link MaxCreativeInfoFetcher} 处理
     */
    @NonNull
    static HashMap<String, Object> fetch(@NonNull MaxAd ad, int upType, boolean fallbackToMax) {
        log(">>> >>> >>> [BSE fetch(ad, upType)] upType = " + upType + " <<< <<< <<<");
        BseBusinessFields bse = null;
        try {
            bse = fetch(ad);
        } catch (Throwable ignore) {
        }
        // With fallbackToMax true the whole result comes from MaxCreativeInfoFetcher, called with
        // false; with false a miss gives the same default map as an unknown id.
        if (bse == null) {
            return fallbackToMax
                    ? MaxCreativeInfoFetcher.fetch(ad, upType, false)
                    : buildReportMap(null, upType);
        }
        return buildReportMap(bse, upType);
    }

    /** 组装上报 map. 公共键总存在; upType 为 13 时附带 ads_click_cnt / backend_count. */
    @NonNull
    private static HashMap<String, Object> buildReportMap(@Nullable BseBusinessFields bse, int upType) {
        // A new map is built on each call, so a caller can change it without affecting any other
        // call.
        HashMap<String, Object> map = new HashMap<>();
        // 公共键, 缺值时为空串
        map.put("click_url",         BseUtils.nullSafeStr(bse == null ? null : bse.clickUrl));
        map.put("creative_url",      BseUtils.nullSafeStr(bse == null ? null : bse.creativeUrl));
        map.put("creative_type",     BseUtils.nullSafeStr(bse == null ? null : bse.creativeType));
        map.put("redirect_appid",    BseUtils.nullSafeStr(bse == null ? null : bse.redirectAppid));
        map.put("dsp",               BseUtils.nullSafeStr(bse == null ? null : bse.dsp));
        map.put("redirect_type",     BseUtils.nullSafeStr(bse == null ? null : bse.redirectType));
        // The two count keys exist only for upType 13; every other type gets just the six string
        // keys. Counts are stored as boxed Integer values.
        if (upType == AdapterBase.REPORT_TYPE_CLICK) {
            map.put("ads_click_cnt",     bse == null ? 0 : bse.adsClickCnt);
            map.put("backend_count",     bse == null ? 0 : bse.backendCount);
        }
        log(map.toString());
        return map;
    }

    /**
     * 从 BSE 解析出的上报字段.
     */
    public static final class BseBusinessFields {
        /**
         * Filled only by extractFields. Its string values have already been passed through
         * BseUtils.clip, while the two counts are copied as they are.
         */
        @Nullable public String clickUrl;
        @Nullable public String creativeIdThird;
        @Nullable public String dsp;
        @Nullable public String redirectAppid;
        public String creativeType;
        @Nullable public String creativeUrl;
        /**
         * adsClickCnt counts mck tags and backendCount counts bgr tags found in BSE.bj.
         */
        public int adsClickCnt;
        public int backendCount;
        public String redirectType;

        @Override
        public String toString() {
            return "BseBusinessFields{"
                    + "click_url=" + clickUrl
                    + ", creative_id_third=" + creativeIdThird
                    + ", dsp=" + dsp
                    + ", redirect_appid=" + redirectAppid
                    + ", creative_type=" + creativeType
                    + ", creative_url=" + creativeUrl
                    + ", ads_click_cnt=" + adsClickCnt
                    + ", backend_count=" + backendCount
                    + ", redirect_type=" + redirectType
                    + '}';
        }
    }

    /**
     * Reads the event's own fields and its O Bundle, then derives each report field from them. Its
     * precondition is a non-null bundle, which filterAndMatch guarantees.
     */
    @NonNull
    private static BseBusinessFields extractFields(@NonNull MaxBseFetcher.BseHookEntity entity, @NonNull MaxAd ad) {
        // BSE 顶层字段
        String dspName    = BseUtils.readStringFieldChain(entity.bse, FIELD_DSP_NAME);
        String clickUrl   = BseUtils.readStringFieldChain(entity.bse, FIELD_CLICK_URL);
        String impressionLog = BseUtils.readStringFieldChain(entity.bse, FIELD_IMPRESSION_LOG);

        // BSE.O Bundle 中的字段
        String videoUrl      = entity.bundle.getString("video_url");
        String appPackage    = entity.bundle.getString("app_package_name");
        String downstream    = entity.bundle.getString("downstream_struct");

        // 统计 BSE.bj 中 "||" 分段里第二段为 mck / bgr 的次数
        int mckCount  = 0;
        int bgrCount  = 0;
        if (!TextUtils.isEmpty(impressionLog)) {
            // The limit of -1 keeps trailing empty segments, which are then skipped because they
            // have no bar. The tag is the text between a segment's first and second bar, or all
            // text after the first bar when there is no second. For example, a|mck|x||b|bgr||c|mck
            // splits into a|mck|x, b|bgr and c|mck, giving mck=2 and bgr=1.
            for (String part : impressionLog.split("\\|\\|", -1)) {
                int firstBar = part.indexOf('|');
                if (firstBar < 0) continue;
                int secondBar = part.indexOf('|', firstBar + 1);
                String tag = secondBar < 0 ? part.substring(firstBar + 1) : part.substring(firstBar + 1, secondBar);
                if ("mck".equals(tag))      { mckCount++; }
                else if ("bgr".equals(tag)) { bgrCount++; }
            }
        }

        // 调试日志: 每个原始字段一行
        log("║");
        log("║  ── 原始字段(BSE 反射 + Bundle 读取) ──");
        log("║    M  (clickUrl)            = " + clickUrl);
        log("║    aC (dspName)             = " + dspName);
        log("║    bj (impressionLog)       = " + impressionLog);
        log("║    Bundle.video_url         = " + videoUrl);
        log("║    Bundle.app_package_name  = " + appPackage);
        log("║    Bundle.downstream_struct = " + downstream);
        log("║    impressionLog.mck count  = " + mckCount);
        log("║    impressionLog.bgr count  = " + bgrCount);

        BseBusinessFields result = new BseBusinessFields();
        // 点击 URL 取 BSE.M
        result.clickUrl = clickUrl;

        // dsp: MaxAd 优先, 回退到 BSE.aC
        if (!TextUtils.isEmpty(ad.getDspName())) {
            // When both the MaxAd value and BSE.aC are empty, dsp stays null.
            result.dsp = ad.getDspName();
        } else if (!TextUtils.isEmpty(dspName)) {
            result.dsp = dspName;
        }

        // redirect_appid: 优先从 clickUrl 里提取包名, 再退 bundle.app_package_name
        String appidFromUrl = BseUtils.extractPlayStorePackage(clickUrl);
        // A package found in the click URL wins; otherwise the Bundle's app_package_name is used,
        // which may itself be null.
        result.redirectAppid = TextUtils.isEmpty(appidFromUrl) ? appPackage : appidFromUrl;

        result.creativeType = downstream;
        result.creativeUrl  = videoUrl;
        result.adsClickCnt  = mckCount;
        result.backendCount = bgrCount;

        // redirect_type: 按 clickUrl 映射; appid 已确定时记为 1
        result.redirectType = BseUtils.mapRedirectType(clickUrl);
        if (TextUtils.isEmpty(result.redirectAppid)) {
            // 没有 appid 时用 clickUrl 的 host
            result.redirectAppid = BseUtils.getHttpHost(clickUrl);
        } else {
            // redirectType was first set from the URL and is overwritten only here, so it keeps
            // the mapped value only when no app id was found and the host of clickUrl stands in as
            // redirectAppid.
            result.redirectType = "1";
        }

        // creative_id_third 取 MaxAd 的 creative id
        result.creativeIdThird = ad.getCreativeId();

        // 截断各字段
        result.clickUrl        = BseUtils.clip(result.clickUrl);
        // Clipping comes after all derivation, so it applies to the final values, the host
        // fallback and the fixed value 1 included; the two counts are ints and are not clipped.
        result.creativeIdThird = BseUtils.clip(result.creativeIdThird);
        result.dsp             = BseUtils.clip(result.dsp);
        result.redirectAppid   = BseUtils.clip(result.redirectAppid);
        result.creativeUrl     = BseUtils.clip(result.creativeUrl);
        result.redirectType    = BseUtils.clip(result.redirectType);
        result.creativeType    = BseUtils.clip(result.creativeType);

        log("║");
        log("║  ── 业务字段(最终输出) ──");
        log("║    click_url        = " + result.clickUrl);
        log("║    dsp              = " + result.dsp);
        log("║    redirect_appid   = " + result.redirectAppid);
        log("║    creative_type    = " + result.creativeType);
        log("║    creative_url     = " + result.creativeUrl);
        log("║    ads_click_cnt    = " + result.adsClickCnt);
        log("║    backend_count    = " + result.backendCount);
        log("║    redirect_type    = " + result.redirectType);
        return result;
    }

}
