/*
 * Looks up SafeDK's internal creative record for a MaxAd by reflection and turns its fields into a
 * report map of click URL, creative URL, creative type, redirect app id, dsp and redirect type.
 * fetch(adId, upType) resolves the ad through BseUtils, and fetch(maxAd, upType, fallbackToBse)
 * calls fetch(maxAd) and then either builds the map or hands off to MaxBseFetcher. fetch(maxAd)
 * runs four reflective lookups in a fixed order, each needing the previous result, then
 * collectAndMatch ranks candidates and extractFields reads the winner. fetch(maxAd) catches every
 * Throwable and answers null, so a missing SafeDK class, field or map entry ends the chain without
 * throwing. The only shared state is the CreativeInfo class cached in sCiBaseClass, which ciStr
 * and ciLong use for every field read.
 */
package com.synovan.adapters;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 素材业务字段嗅探器：通过反射读取 SafeDK 的 CreativeInfo（CI），为 MaxAd 提取素材业务字段。
 *
 * <h3>链路总览（4 步）</h3>
 * <pre>
 * ① ad.c()                                  → String enum（… / CUSTOM_NETWORK_SDK）
 * ② CIM.q.get(enum)                         → 包名
 * ③ CIM.adNetworkDiscoveries.get(pkg)       → discovery
 * ④ 反射 d.J 收集候选 CI + join 过滤
 * </pre>
 *
 * SafeDK 类一律通过 {@code Class.forName(...)} 反射取得，不在编译期引用。
 */
public final class MaxCreativeInfoFetcher {

    /**
     * Default tag for log(String), also passed as the source tag into collectFromBaseEMap so its
     * lines share this tag.
     */
    private static final String TAG = "MaxCIFetcher";

    /** CreativeInfoManager：持有 q 映射与 adNetworkDiscoveries。 */
    private static final String CIM_CLASS = "com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager";

    /** 各网络 CI 子类的公共基类。 */
    private static final String CI_CLASS    = "com.safedk.android.analytics.brandsafety.creatives.infos.CreativeInfo";

    /** CreativeInfo 基类中的业务字段名。 */
    private static final String CI_FIELD_CREATIVE_ID    = "ac";  // → creative_id_third
    private static final String CI_FIELD_ZONE_ID        = "K";  // zone_id 子平台广告位ID
    /**
     * Read through ciLong; when the value cannot be read, prefetchTimestampOf turns it into 0 so
     * that record sorts last among equals.
     */
    private static final String CI_FIELD_PREFETCH_TS    = "ab";  // → 用于候选排序
    private static final String CI_FIELD_BUYER_ID        = "ar";  // → dsp 兜底
    /**
     * Compared only through formatEquals, so case and the REWARDED/REWARD and LEADER/BANNER
     * spellings do not matter.
     */
    private static final String CI_FIELD_AD_FORMAT      = "aE";  // → 候选匹配
    private static final String CI_FIELD_DOWNSTREAM     = "F";  // → creative_type
    private static final String CI_FIELD_VIDEO_URL      = "J";  // → creative_url
    private static final String CI_FIELD_CLICK_URL      = "ad";  // → click_url
    private static final String CI_FIELD_NETWORK        = "aa";  // → 候选匹配
    /**
     * When a candidate has a non-empty value here, matchReason accepts it only on adUnitId plus
     * zone id and never tries the looser tiers.
     */
    private static final String CI_FIELD_AD_UNIT_ID     = "aU";  // → join 主键
    private static final String CI_FIELD_PACKAGE        = "M";  // → redirect_appid 兜底
    private static final String CI_FIELD_AD_DOMAIN      = "aX";  // 广告主域名（暂未使用）

    // ---------- 网络包名常量 ----------
    private static final String NETWORK_BIDMACHINE = "io.bidmachine";
    /**
     * Compared with the candidate's network field (aa); records from these two networks are
     * matched on format alone, with zone id and creative id ignored.
     */
    private static final String NETWORK_AMAZON     = "com.amazon.device.ads";

    // ---------- 缓存 ----------
    /** CreativeInfo 基类缓存（避免反复 Class.forName）。 */
    private static volatile Class<?> sCiBaseClass;

    /**
     * All members are static, so no instance is ever needed.
     */
    private MaxCreativeInfoFetcher() { }

    // ============================================================================
    // 公共 API
    // ============================================================================

    /**
     * 按聚合 ID 取 MaxAd，再填装上报 map；未注册 MaxAd 时回传默认值。
     *
     * @param adId   聚合广告位 ID
     * @param upType 上报事件类型（13 时附带 ads_click_cnt / backend_count）
     */
    @androidx.annotation.NonNull
    public static java.util.HashMap<String, Object> fetch(@androidx.annotation.Nullable String adId,
                                                          int upType) {
        // A null result here sends back the map built from all-null fields instead of trying CI or
        // MaxBseFetcher.
        MaxAd maxAd = BseUtils.getMaxAd(adId);
        if (maxAd == null) {
            log(">>> [CI fetch(unitId, upType)] 聚合ID=" + adId + " 未注册 MaxAd，回传默认值");
            return buildReportMap(null, upType);
        }
        // fallbackToBse is true on this path, so a CI miss still yields MaxBseFetcher's map rather
        // than the default one.
        return fetch(maxAd, upType, /*fallbackToBse=*/true);
    }

    /**
     * 拿 MaxAd + 上报 upType 填装上报 map。
     *
     * @param maxAd         MaxAd 实例
     * @param upType        上报事件类型
     * @param fallbackToBse CI 没拉到时是否回退到 {@link MaxBseFetcher#fetch}
     */
    @androidx.annotation.NonNull
    static java.util.HashMap<String, Object> fetch(@androidx.annotation.NonNull MaxAd maxAd, int upType,
                                                   boolean fallbackToBse) {
        // Only fetch(maxAd) is called inside the try, and it already catches Throwable itself;
        // anything that still escapes leaves fields null and takes the miss path.
        log(">>> >>> >>> [CI fetch(ad, upType)] upType = " + upType + " <<< <<< <<<");
        CiBusinessFields fields = null;
        try {
            fields = fetch(maxAd);
        } catch (Throwable ignored) { }

        if (fields == null) {
            if (fallbackToBse) {
                // A miss is delegated to MaxBseFetcher with false as its last argument; when
                // fallbackToBse is false the default map is built instead.
                return MaxBseFetcher.fetch(maxAd, upType, false);
            }
            return buildReportMap(null, upType);
        }

        // A hit always goes through buildReportMap, so the map shape is the same whichever path
        // produced it.
        return buildReportMap(fields, upType);
    }

    /**
     * 给定一个 MaxAd，返回最佳 CI 的业务字段（每个字段已经 {@link BseUtils#clip} 过）。
     *
     * @param maxAd MaxAd 实例
     * @return 字段结果，未命中或失败返回 null
     */
    @Nullable
    public static CiBusinessFields fetch(@NonNull MaxAd maxAd) {
        try {
            // Only used to stamp the log lines so dumps from the same call can be grouped by tag
            // suffix.
            long dumpTs = System.currentTimeMillis();
            log("╔═══════════════════ [fetch CIM for MaxAd | phase=" + maxAd + "] ══════════════════");
            log("║  ad_unit_id      = " + maxAd.getAdUnitId());
            log("║  creative_id     = " + maxAd.getCreativeId() + "  (MAX 级)");
            log("║  network         = " + maxAd.getNetworkName());
            log("║  network_pid     = " + maxAd.getNetworkPlacement());
            log("║  MaxAdFormat     = " + maxAd.getFormat());
            log("║  dump_ts         = " + dumpTs
                    + "   ← dump 结构日志 TAG=MaxCIDumpSimple-" + dumpTs
                    + "，原始字段 TAG=MaxCIDump-" + dumpTs);
            log("╚═══════════════════════════════════════════════════════════");

            // ---- Step 1: ad.c() enum ----
            String safedkEnum = getSafedkInternalName(maxAd);
            log("║  ▶ Step 1: ad.c() = " + safedkEnum);
            // Null here covers a MaxAd class without a public no-arg c(), an invocation error, or
            // a non-String return value.
            if (safedkEnum == null) {
                log("║  ✗ Step 1 失败(不是 mediation 路径或 MAX SDK 版本不兼容)");
                return null;
            }

            // CUSTOM_NETWORK_SDK 时按网络名换算 SafeDK 枚举
            String effective = safedkEnum;
            // For CUSTOM_NETWORK_SDK the enum is derived from the network name; if that yields
            // null or empty, translateToPackage answers null and Step 2 fails.
            if (TextUtils.equals("CUSTOM_NETWORK_SDK", safedkEnum)) {
                effective = BseUtils.networkNameToSafedkEnum(maxAd.getNetworkName());
                log("║  ▶ Step 1: CUSTOM_NETWORK_SDK = " + effective);
            }

            // ---- Step 2: CIM.q.get(enum) → 包名 ----
            String pkg = translateToPackage(effective);
            log("║  ▶ Step 2: q.get(\"" + effective + "\") = " + pkg);
            if (pkg == null) {
                log("║  ✗ Step 2 失败(CIM.q 未注册此网络类型)");
                return null;
            }

            // ---- Step 3: CIM.adNetworkDiscoveries.get(pkg) → discovery ----
            Object discovery = getDiscovery(pkg);
            log("║  ▶ Step 3: CIM.i(\"" + pkg + "\") = "
                    + (discovery == null ? "null" : discovery.getClass().getName()));
            // A discovery is only present when the package string from Step 2 is a key of the
            // adNetworkDiscoveries map.
            if (discovery == null) {
                log("║  ✗ Step 3 失败(SafeDK 未 init 或此 SDK 未装)");
                return null;
            }

            // ---- Step 4: 反射 d.J + join 过滤 ----
            List<Object> hits = collectAndMatch(discovery, maxAd);
            log("║  ▶ Step 4: 命中 CI = " + hits.size() + " 条(按 prefetchTimestamp 降序)");
            // Empty means the J map was absent, held no CreativeInfo instances, or no candidate
            // passed matchReason.
            if (hits.isEmpty()) {
                log("║  ✗ 无 CI 命中(cid / zone_id+format 都不匹配)");
                return null;
            }

            // collectAndMatch has already sorted the list, so index 0 is the exact creative id
            // match with the newest prefetch timestamp, or the newest record when none matches
            // exactly.
            Object bestCi = hits.get(0);
            log("║  ★ 最佳 CI = " + bestCi.getClass().getSimpleName()
                    + "@" + Integer.toHexString(System.identityHashCode(bestCi)));

            // Only the best record is read; lower-ranked hits are discarded.
            return extractFields(bestCi, maxAd);

        } catch (Throwable t) {
            // Any unexpected failure in the four steps is logged and reported as a miss, which the
            // caller treats the same as no match.
            log("✗ fetch FAILED: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
    }

    // ============================================================================
    // 内部辅助
    // ============================================================================

    /**
     * 把业务字段填装为上报 map；{@code upType=13} 时附带 ads_click_cnt / backend_count。
     */
    @NonNull
    private static HashMap<String, Object> buildReportMap(@Nullable CiBusinessFields f, int upType) {
        // With f null every string entry is built from nullSafeStr(null), so the key set is
        // identical on hit and miss.
        HashMap<String, Object> m = new HashMap<>();
        m.put("click_url",       BseUtils.nullSafeStr(f == null ? null : f.clickUrl));
        m.put("creative_url",    BseUtils.nullSafeStr(f == null ? null : f.creativeUrl));
        m.put("creative_type",   BseUtils.nullSafeStr(f == null ? null : f.creativeType));
        m.put("redirect_appid",  BseUtils.nullSafeStr(f == null ? null : f.redirectAppid));
        m.put("dsp",             BseUtils.nullSafeStr(f == null ? null : f.dsp));
        m.put("redirect_type",   BseUtils.nullSafeStr(f == null ? null : f.redirectType));

        // The two count keys are added only for the click report type; extractFields always sets
        // both counts to 0, so the values are 0 on hit and miss alike.
        if (upType == AdapterBase.REPORT_TYPE_CLICK) {
            m.put("ads_click_cnt",   f == null ? 0 : f.adsClickCnt);
            m.put("backend_count",   f == null ? 0 : f.backendCount);
        }

        log(m.toString());
        return m;
    }

    /**
     * 从 {@code d.J} 收集候选 CI，再用 MaxAd 的 adUnitId / creativeId / networkPlacement / format 过滤。
     *
     * @return 命中的 CI 列表（cid 精确命中优先，同档按 prefetchTimestamp 降序）；无命中返回空列表
     */
    @NonNull
    private static List<Object> collectAndMatch(@NonNull Object discovery, @NonNull MaxAd maxAd) {
        // CreativeInfo is looked up here on its own; if the class cannot be loaded the caller
        // receives an empty list and Step 4 reports no hit.
        Class<?> ciBaseClass;
        try {
            ciBaseClass = Class.forName("com.safedk.android.analytics.brandsafety.creatives.infos.CreativeInfo");
        } catch (Throwable e) {
            return new ArrayList<>();
        }

        // 1) 收集候选 CI，按对象身份去重
        log("║   ──── Step 4a: 只取基类 d.J (protected Map<String, CreativeInfo> J) ────");
        // Keyed by System.identityHashCode, so an object stored under more than one key in J is
        // checked once, while insertion order keeps J's iteration order.
        Map<Integer, Object> ciMap = new LinkedHashMap<>();

        // The discovery's simple class name is only a label for the log lines inside
        // collectFromBaseEMap.
        for (Object ci : collectFromBaseEMap(discovery, ciBaseClass, discovery.getClass().getSimpleName(), TAG).values()) {
            ciMap.put(System.identityHashCode(ci), ci);
        }

        log("║   ──── 候选 CI (来自 d.J) 总数 = " + ciMap.size() + " ────");

        // 2) 用 MaxAd 字段过滤
        String adUnitId   = maxAd.getAdUnitId();
        String adCreative = maxAd.getCreativeId();
        String adZoneId   = maxAd.getNetworkPlacement();
        // A null MaxAd format leaves adFormat null, and formatEquals then fails every format
        // comparison, so only the adUnitId tier, a zone id match with empty CI format, or a
        // creative id match can hit.
        String adFormat   = maxAd.getFormat() != null ? maxAd.getFormat().getLabel() : null;

        log("║   ──── Step 4b: join 过滤 (adUnitId=" + adUnitId
                + " adCid=" + adCreative + " adPid=" + adZoneId
                + " adFormat=" + adFormat + ") ────");

        List<Object> hits = new ArrayList<>();
        // Each candidate is tested independently; the first reason found is logged but not kept,
        // since ranking happens in the sort below.
        for (Object ci : ciMap.values()) {
            String matchReason = matchReason(ci, adUnitId, adCreative, adZoneId, adFormat);
            if (matchReason != null) {
                hits.add(ci);
                log("║     ✓ HIT    by=" + matchReason);
            } else {
                log("║     ✗ SKIP ");
            }
        }

        // 3) 排序：cid 精确命中 > 无；同档 prefetchTimestamp 降序
        // The sort is what makes hits.get(0) the best CI. An exact network creative_id match
        // outranks everything else. Ties are broken newest prefetch first, and a missing or
        // unreadable timestamp reads as 0, so it sorts last.
        Collections.sort(hits, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                // The creative id is read again on each comparison; with an empty adCreative both
                // flags are false and ordering falls entirely to the timestamps.
                boolean aCredHit = !TextUtils.isEmpty(adCreative) && adCreative.equals(ciStr(a, CI_FIELD_CREATIVE_ID));
                boolean bCredHit = !TextUtils.isEmpty(adCreative) && adCreative.equals(ciStr(b, CI_FIELD_CREATIVE_ID));
                if (aCredHit != bCredHit) return aCredHit ? -1 : 1;
                long ta = prefetchTimestampOf(a);
                long tb = prefetchTimestampOf(b);
                // Arguments are swapped for newest first: ta=100, tb=200 gives a positive result,
                // so b sorts before a.
                return Long.compare(tb, ta);   // 降序
            }
        });
        // Collections.sort is stable, so records with equal rank and timestamp stay in J's
        // iteration order.
        return hits;
    }

    /**
     * 反射读取 discovery 基类 {@code d} 的 {@code J} 字段（Map），收集其中属于 {@code ciClass} 的条目。
     *
     * @param discovery 广告网络 discovery 实例
     * @param ciClass   CreativeInfo 基类
     * @param dName     日志中显示的 discovery 名
     * @param source    日志 tag
     * @return 收集到的条目（key=ad_id）；任一步失败返回已收集的部分（通常为空）
     */
    @NonNull
    private static LinkedHashMap<Object, Object> collectFromBaseEMap(@NonNull Object discovery,
                                                                   @NonNull Class<?> ciClass,
                                                                   @Nullable Object dName,
                                                                   @NonNull String source) {
        // Returned on every path, including early exits and caught failures, so callers never get
        // null.
        LinkedHashMap<Object, Object> existing = new LinkedHashMap<>();
        // J 字段声明在基类 d，需要从 d 上 getDeclaredField
        Class<?> dClass;
        try {
            // The class d is loaded by name; if it is absent nothing is collected and the caller
            // sees zero candidates.
            dClass = Class.forName("com.safedk.android.analytics.brandsafety.creatives.discoveries.d");
        } catch (Throwable t) {
            log(source, "║   ┃    · 反射 " + dName + " @ d.J 跳过：基类 d 未加载(" + t.getClass().getSimpleName() + ")");
            return existing;
        }
        // Only instances of d carry J, so other discovery types are skipped rather than reflected
        // on.
        if (!dClass.isInstance(discovery)) {
            log(source, "║   ┃    · 反射 " + dName + " @ d.J 跳过：" + discovery.getClass().getSimpleName() + " 非 d 子类(无 J)");
            return existing;
        }
        try {
            String targetField = "J";
            // getDeclaredField does not search superclasses, so it must be called on d itself;
            // called on the discovery's own subclass it would throw NoSuchFieldException.
            Field jField = dClass.getDeclaredField(targetField);
            // Lifts the access check; without it get on a non-public field throws
            // IllegalAccessException.
            jField.setAccessible(true);
            Object jValue = jField.get(discovery);
            // Anything other than a Map, including null, is logged with its actual type and yields
            // no candidates.
            if (jValue instanceof Map) {
                int hits = 0;
                Map<?, ?> ciByAdId = (Map<?, ?>) jValue;
                for (Map.Entry<?, ?> e : ciByAdId.entrySet()) {
                    Object v = e.getValue();
                    // Values that are not CreativeInfo instances, null included, are skipped; for
                    // a map of 5 entries holding 3 CreativeInfo values, hits ends as 3.
                    if (ciClass.isInstance(v)) {
                        // Keys are kept as they appear in J; the caller only uses the values.
                        existing.put(e.getKey(), v);
                        hits++;
                    }
                }
                log(source, "║   ┃    · 反射 " + dName + " @ d." + targetField
                        + " (getDeclaredField(\"" + targetField + "\")→get(discovery))  size=" + ciByAdId.size()
                        + "  ci_in_map=" + hits + "  (key=ad_id, 已按 ad_id 去重+最新覆盖)" );
            } else {
                log(source, "║   ┃    · 反射 " + dName + " @ d." + targetField + "：" + targetField + " 非 Map(实际 "
                        + (jValue == null ? "null" : jValue.getClass().getSimpleName()) + ")");
            }
        } catch (NoSuchFieldException e) {
            // A missing J is logged separately from other failures so the two cases can be told
            // apart in the log.
            log(source, "║   ┃    · 反射 " + dName + " @ d.J 失败：字段 " + "J" + " 不存在(R8 可能改名)");
        } catch (Throwable t) {
            log(source, "║   ┃    · 反射 " + dName + " @ d.J 失败：" + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
        return existing;
    }

    /**
     * 用 MaxAd 的 adUnitId / adCid / adPid / adFormat 匹配一条候选 CI。
     *
     * @return 命中原因；不命中返回 null
     *   CI 带 aU：adUnitId == aU 且 adPid == K → "tier0 adUnitId+zone_id"，否则 null
     *   BidMachine/Amazon：formatEquals(aE, adFormat) → "bidmachine/amazon aE+format"
     *   其余：adPid == K 时按 aE 为空 / cid 与 format 是否相等给出原因
     */
    @Nullable
    private static String matchReason(Object ci, String adUnitId, String adCid, String adPid, String adFormat) {
        try {
            // Three fields are read up front because they pick the tier; the creative id and
            // format are read only inside the zone id tier.
            String ciAdUnitId   = ciStr(ci, CI_FIELD_AD_UNIT_ID);
            String ciZoneId      = ciStr(ci, CI_FIELD_ZONE_ID);
            String ciNet   = ciStr(ci, CI_FIELD_NETWORK);

            // 主键：CI 带 aU 时只认 adUnitId + zone_id
            if (TextUtils.isEmpty(ciAdUnitId)) {
                // doNothing
            } else {
                // Both sides must be non-empty and equal on adUnitId and on zone id; any mismatch
                // returns null at once without trying the looser tiers.
                if (!TextUtils.isEmpty(adUnitId) && adUnitId.equals(ciAdUnitId)
                        && !TextUtils.isEmpty(adPid) && adPid.equals(ciZoneId)) {
                    return "tier0 adUnitId+zone_id";
                }
                return null;
            }

            // BidMachine / Amazon：只比 format
            String prefix = NETWORK_BIDMACHINE.equals(ciNet) || NETWORK_AMAZON.equals(ciNet)
                            ? (NETWORK_AMAZON.equals(ciNet) ? "amazon" : "bidmachine") : "zone_id";
            // For BidMachine or Amazon records only format is compared: aa "io.bidmachine" with aE
            // "REWARDED" and adFormat "REWARD" both canonicalise to REWARD and return "bidmachine
            // aE+format".
            if (NETWORK_BIDMACHINE.equals(ciNet) || NETWORK_AMAZON.equals(ciNet)) {
                if (formatEquals(ciStr(ci, CI_FIELD_AD_FORMAT), adFormat)) return prefix + " aE+format";
                return null;
            }

            // 其余网络：zone_id(K) 相等后再细分 cid / format
            if (!TextUtils.isEmpty(adPid) && adPid.equals(ciZoneId)) {
                String ciFmt = ciStr(ci, CI_FIELD_AD_FORMAT);
                // An empty CI format is accepted on zone id alone, since there is nothing to
                // compare the ad format with.
                if (TextUtils.isEmpty(ciFmt)) return "zone_id (CI无format)";
                String ciCreativeId= ciStr(ci, CI_FIELD_CREATIVE_ID);
                boolean cidEq  = !TextUtils.isEmpty(adCid) && adCid.equals(ciCreativeId);
                boolean fmtEq  = formatEquals(ciFmt, adFormat);
                // With K matching, equal creative id and format gives "zone_id+cid+format",
                // creative id alone "zone_id+cid", format alone "zone_id+format"; neither falls
                // through to null.
                if (cidEq && fmtEq) return "zone_id+cid+format";
                if (cidEq)          return "zone_id+cid";
                if (fmtEq)          return "zone_id+format";
            }
        } catch (Throwable ignored) { }
        // Reached when no tier accepted the record or a field read threw.
        return null;
    }

    /** 给 CI 标来源网络名：优先取子类名前缀（去掉 "CreativeInfo"），否则读 aa 字段。 */
    @NonNull
    private static String networkOfCi(@NonNull Object ci) {
        String clsName = ci.getClass().getSimpleName();
        // 12 is the length of "CreativeInfo"; requiring a longer name keeps the prefix non-empty,
        // so "FooCreativeInfo" gives "Foo" while the base class itself falls back to the aa field.
        if (clsName.endsWith("CreativeInfo") && clsName.length() > 12) {
            return clsName.substring(0, clsName.length() - 12);
        }
        String net = ciStr(ci, CI_FIELD_NETWORK);
        return TextUtils.isEmpty(net) ? "未知(基类CreativeInfo)" : net;
    }

    /** 读 CI 的 long 字段：有基类时从基类读，否则沿继承链查找。 */
    private static long ciLong(Object ci, String fieldName) {
        // With the base class loaded the field is read from CreativeInfo itself, otherwise the
        // lookup walks the record's class chain; both readers live in BseUtils.
        Class<?> base = ciBaseClass();
        return base != null
                ? BseUtils.readLongFieldFromBase(ci, base, fieldName)
                : BseUtils.readLongFieldChain(ci, fieldName);
    }

    private static long prefetchTimestampOf(Object ci) {
        // Any read failure becomes 0, which puts that record last among candidates of the same
        // creative id rank.
        try { return ciLong(ci, CI_FIELD_PREFETCH_TS); } catch (Throwable t) { return 0L; }
    }

    /**
     * 从 CI 提取业务字段并截断。
     *
     * <p>dsp 优先取 {@code ad.getDspName()}，为空时用 buyer_id；redirect_appid 优先取 click_url 中的
     * 商店包名，其次用 M 字段，都为空时取 click_url 的 host。</p>
     *
     * @param ci     CI 实例
     * @param maxAd  MaxAd
     */
    @NonNull
    private static CiBusinessFields extractFields(@NonNull Object ci, @NonNull MaxAd maxAd) {
        // Each raw field is read once and logged before the fallbacks below change what is
        // reported.
        String clickUrl = ciStr(ci, CI_FIELD_CLICK_URL);
        String videoUrl = ciStr(ci, CI_FIELD_VIDEO_URL);
        String downstream = ciStr(ci, CI_FIELD_DOWNSTREAM);
        String buyerId = ciStr(ci, CI_FIELD_BUYER_ID);
        String appPackage = ciStr(ci, CI_FIELD_PACKAGE);
        String ciCid = ciStr(ci, CI_FIELD_CREATIVE_ID);
        log("║");
        log("║  ── 原始字段(CI 字段反射) ──");
        log("║    ad  (click_url)         = " + clickUrl);
        log("║    J   (video_url)         = " + videoUrl);
        log("║    F   (downstream_struct) = " + downstream);
        log("║    ar  (buyer_id)          = " + buyerId);
        log("║    M   (app_package_name)  = " + appPackage);
        log("║    ac  (creative_id)       = " + ciCid);
        CiBusinessFields out = new CiBusinessFields();
        out.clickUrl = clickUrl;
        out.creativeIdThird = ciCid;
        // dsp: getDspName() 优先，空则用 buyer_id
        if (!TextUtils.isEmpty(maxAd.getDspName())) {
            out.dsp = maxAd.getDspName();
        } else if (!TextUtils.isEmpty(buyerId)) {
            out.dsp = buyerId;
        }
        // redirect_appid: click_url 中的商店包名优先，空则用 M
        String currentStorePkg = BseUtils.extractPlayStorePackage(clickUrl);
        // A store package parsed from click_url wins over the record's M field; M is used only
        // when parsing yields an empty value.
        out.redirectAppid = !TextUtils.isEmpty(currentStorePkg) ? currentStorePkg : appPackage;
        out.creativeType = downstream;
        out.creativeUrl = videoUrl;

        // Neither count is available from the record, so both are reported as 0.
        out.adsClickCnt  = 0;
        out.backendCount  = 0;
        // Computed from click_url first, then overwritten with "1" whenever a redirect package was
        // found below.
        out.redirectType = BseUtils.mapRedirectType(clickUrl);
        // 取不到包名时回退到 click_url 的 host；取到包名时跳转类型固定为 "1"
        if (TextUtils.isEmpty(out.redirectAppid)) {
            // With no package the host of click_url stands in, and redirectType keeps the value
            // mapRedirectType gave.
            out.redirectAppid = BseUtils.getHttpHost(clickUrl);
        } else {
            out.redirectType = "1";
        }

        // Clipping runs after every fallback, so a host used as redirectAppid or the forced "1" is
        // clipped too.
        out.clickUrl        = BseUtils.clip(out.clickUrl);
        out.creativeIdThird = BseUtils.clip(out.creativeIdThird);
        out.dsp               = BseUtils.clip(out.dsp);
        out.redirectAppid   = BseUtils.clip(out.redirectAppid);
        out.creativeUrl      = BseUtils.clip(out.creativeUrl);
        out.redirectType    = BseUtils.clip(out.redirectType);
        out.creativeType     = BseUtils.clip(out.creativeType);
        return out;
    }

    /**
     * 归一化后忽略大小写比较两个 format 串；任一为 null 时返回 false。
     */
    private static boolean formatEquals(String a, String b) {
        // Null on either side counts as no match, which is how a MaxAd without a format fails
        // every format test.
        if (a == null || b == null) {
            return false;
        }
        // Both sides are canonicalised before a case-insensitive compare: "rewarded" vs "Reward"
        // becomes "REWARD" vs "Reward", which is equal.
        return canonFormat(a).equalsIgnoreCase(canonFormat(b));
    }

    /** format 归一化：REWARDED → REWARD，LEADER → BANNER，其余原样返回。 */
    private static String canonFormat(String format) {
        // Matching ignores case, but the replacement is upper case; the later equalsIgnoreCase
        // makes that harmless.
        if ("REWARDED".equalsIgnoreCase(format))    return "REWARD";
        if ("LEADER".equalsIgnoreCase(format))  return "BANNER";
        return format;
    }

    // ============================================================================
    // 反射工具
    // ============================================================================

    /** CreativeInfo 类的反射句柄缓存。 */
    private static Class<?> ciBaseClass() {
        // Local copy of the volatile field so the check and the return see the same value; a
        // concurrent first call may run Class.forName twice, with the last write kept.
        Class<?> c = sCiBaseClass;
        if (c == null) {
            // A failed load stores null, so the next call tries Class.forName again instead of
            // remembering the failure.
            try { c = Class.forName(CI_CLASS); } catch (Throwable t) { c = null; }
            sCiBaseClass = c;
        }
        return c;
    }

    /**
     * CreativeInfo 基类字段名的说明标注（供字段 dump 使用）；未知字段返回空串。
     */
    @NonNull
    private static String ciBaseFieldLabel(@NonNull String fn) {
        // Called only from the field dump for fields declared directly on a class named
        // CreativeInfo; an empty result makes the dump print no label.
        switch (fn) {
            // ---------- 键 / 标识 ----------
            case "Y":  return "ad_id SafeDK内部素材ID = 本条在 J 表的 key(getter L())";
            case "ae": return "contentHashCode 内容哈希(getter S())";
            // ---------- 网络 / 归因 ----------
            case "aa": return "network/SDK 包名 ★匹配(BidMachine/Amazon 判定)";
            case "ar": return "buyer_id 买方ID → dsp 兜底 ★提取";
            case "aW": return "渲染对象类名(com.inmobi.media.Ya/J7 等)";
            case "bb": return "内部 bool(6.12.8 起；6.8.0 这里曾是 ad_domain String)";
            case "aX": return "ad_domain 广告主域名 ☆隐性映射(当前未启用)";
            case "N":  return "追踪/上报事件URL集合(VAST: impression/click/complete/quartile 等；或 rtb iurl)";
            case "aB": return "视频贴片类型/位置(如 preroll；仅视频素材)";
            case "F":  return "downstream_struct 素材结构 → creative_type ★提取";
            case "J":  return "video_url 素材视频直链 → creative_url ★提取";
            case "E":  return "广告类型 AdType(BANNER/INTERSTITIAL/REWARD…)";
            case "Q":  return "投放 SDK 版本号";
            case "az": return "关联的广告 View(transient，预取期为 null)";
            case "P":  return "素材资源/资产集合(图片/JS/CSS URL + native 文本资产 text:标题/副标题/CTA，HashSet)";
            case "ah": return "匹配方式(exact_resource/exact_ad_object 等)";
            case "ai": return "匹配/调试串(记录匹配来源、时间、渲染对象)";
            // ---------- 匹配 join 主键 ----------
            case "K":  return "zone_id 子平台广告位ID ★匹配";
            case "aU": return "adUnitId 聚合ID(仅 AppLovin 自家写) ★匹配 tier0";
            case "ac": return "网络级 creative_id → creative_id_third ★提取+匹配";
            case "aE": return "ad_format_type 广告格式 ★匹配";
            // ---------- 时间 / 上报 ----------
            case "ab": return "prefetchTimestamp 预取时间戳(long) ★排序";
            case "bf": return "预取标记+时间(尾部 |pre 表示预取)";
            case "ad": return "click_url 点击链接 ★提取";
            case "aZ": return "lastAccessTime 最近访问时间(long，getter ac())";
            case "aD": return "event_id 本次曝光事件ID";
            case "R": return "过期时间 expirationTimestamp(java.sql.Timestamp，getter ab())";
            case "M":  return "app_package_name 被导量包名 → redirect_appid 兜底 ★提取";
            case "aY": return "HashSet(6.12.8 起；6.8.0 这里曾是 adUnitId)";
            case "aV": return "渲染对象短 hash(与 ai 里 o=…;hash 一致)";
            default:   return "";
        }
    }

    /** 读 CI 的 String 字段：有基类时从基类读，否则沿继承链查找。 */
    private static String ciStr(Object ci, String simpleName) {
        // Same base-or-chain choice as ciLong; every String field read in this class goes through
        // here.
        Class<?> base = ciBaseClass();
        return base != null
                ? BseUtils.readStringFieldFromBase(ci, base, simpleName)
                : BseUtils.readStringFieldChain(ci, simpleName);
    }

    /**
     * Reads the static field q of the class named by CIM_CLASS, hence get(null); a null or empty
     * name, a non-Map value or a missing key all answer null, and a found value is returned via
     * toString().
     */
    @Nullable
    private static String translateToPackage(String enumName) {
        if (TextUtils.isEmpty(enumName)) return null;
        try {
            Class<?> mgr = Class.forName(CIM_CLASS);
            Field qField = mgr.getDeclaredField("q");
            qField.setAccessible(true);
            Object obj = qField.get(null);
            if (!(obj instanceof Map)) return null;
            Object pkgObj = ((Map<?, ?>) obj).get(enumName);
            return pkgObj == null ? null : pkgObj.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Reads the static adNetworkDiscoveries map the same way as q; the value for pkg is returned
     * as it is, null when absent or on any reflection failure.
     */
    @Nullable
    private static Object getDiscovery(@NonNull String pkg) {
        try {
            Class<?> mgr = Class.forName(CIM_CLASS);
            Field dField = mgr.getDeclaredField("adNetworkDiscoveries");
            dField.setAccessible(true);
            Object obj = dField.get(null);
            if (!(obj instanceof Map)) return null;
            return ((Map<?, ?>) obj).get(pkg);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * getMethod only finds public methods, inherited ones included; a return value that is not a
     * String fails the cast and is caught, giving null.
     */
    @Nullable
    private static String getSafedkInternalName(@NonNull MaxAd maxAd) {
        try {
            Method enumMethod = maxAd.getClass().getMethod("c");
            return (String) enumMethod.invoke(maxAd);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 调试用：把一条 CI 沿继承链的所有实例字段逐行输出（值超过 300 字符截断）。
     */
    private static void dumpCreativeInfoAllFields(@Nullable Object adId, @Nullable Object ci, @NonNull String source) {
        // Walks the record's class chain up to Object, skipping static and synthetic fields, and
        // logs everything as one message so the lines stay together.
        try {
            if (ci == null) {
                log(source, "║   ┃    · [字段DUMP] key(ad_id)=" + adId + "  ci=null");
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("║   ┃    · [字段DUMP] key(ad_id)=");
            sb.append(adId);
            sb.append("  网络=");
            sb.append(networkOfCi(ci));
            sb.append("  类=");
            sb.append(ci.getClass().getSimpleName());
            for (Class<?> c = ci.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                        continue;
                    }
                    String value;
                    try {
                        field.setAccessible(true);
                        Object v = field.get(ci);
                        value = v == null ? "null" : String.valueOf(v);
                        // Long values are cut to 300 characters plus their length: a 450-character
                        // value logs its first 300 characters followed by "…(len=450)".
                        if (value.length() > 300) {
                            value = value.substring(0, 300) + "…(len=" + value.length() + ")";
                        }
                    } catch (Throwable t) {
                        // A field that cannot be read is marked inline, so one failure does not
                        // drop the rest of the dump.
                        value = "<读取失败:" + t.getClass().getSimpleName() + ">";
                    }
                    String clsName = c.getSimpleName();
                    String label;
                    // Labels depend on the declaring class: fields of CreativeInfo itself get
                    // ciBaseFieldLabel, fields of classes ending in CreativeInfo get a fixed note,
                    // and all others get none.
                    if ("CreativeInfo".equals(clsName)) {
                        label = ciBaseFieldLabel(field.getName());
                    } else if (clsName.endsWith("CreativeInfo")) {
                        label = "子类自有字段(我们读基类,不读此)";
                    } else {
                        label = "";
                    }
                    sb.append("\n║   ┃        ");
                    sb.append(clsName);
                    sb.append('.');
                    sb.append(field.getName());
                    if (!label.isEmpty()) {
                        sb.append('（');
                        sb.append(label);
                        sb.append('）');
                    }
                    sb.append(" = ");
                    sb.append(value);
                }
            }
            log(source, sb.toString());
        } catch (Throwable t) {
            log(source, "║   ┃    · [字段DUMP] 失败：" + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /** 默认 TAG=MaxCIFetcher。 */
    private static void log(String msg) {
        // Every message without an explicit tag goes out under TAG.
        log(TAG, msg);
    }

    /**
     * 以 "tag | msg" 形式输出调试日志。
     *
     * @param tag 日志 tag
     */
    private static void log(String tag, String msg) {
        // All output of this class passes through here as "tag | msg".
        com.jh.utils.LogUtil.LogDByDebug(tag + " | " + msg);
    }

    // ============================================================================
    // 结果值对象
    // ============================================================================

    /**
     * CreativeInfo 素材业务字段结果（9 字段）。
     */
    public static final class CiBusinessFields {
        /** 点击链接。 */
        @Nullable public String clickUrl;
        /** 网络级 creative_id。 */
        @Nullable public String creativeIdThird;
        /** 投放方（getDspName 或 buyer_id）。 */
        @Nullable public String dsp;
        /** 跳转包名（取不到时为 click_url 的 host）。 */
        @Nullable public String redirectAppid;
        /** 素材结构（downstream_struct）。 */
        @Nullable public String creativeType;
        /** 素材视频 url。 */
        @Nullable public String creativeUrl;
        /** ads_click_cnt。 */
        public int adsClickCnt;
        /** backend_count。 */
        public int backendCount;
        /** 点击后跳转类型。 */
        @Nullable public String redirectType;

        /**
         * Lists all nine fields under their report names, including creative_id_third, which
         * buildReportMap does not put in the report map.
         */
        @Override
        public String toString() {
            return "CiBusinessFields{"
                    + "click_url=" + clickUrl
                    + ", creative_id_third=" + creativeIdThird
                    + ", dsp=" + dsp
                    + ", redirect_appid=" + redirectAppid
                    + ", creative_type=" + creativeType
                    + ", creative_url=" + creativeUrl
                    + ", ads_click_cnt=" + adsClickCnt
                    + ", backend_count=" + backendCount
                    + ", redirect_type=" + redirectType
                    + "}";
        }
    }



}
