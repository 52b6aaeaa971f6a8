/*
 * Measures how much disk space the app's internal data directory and its external app-specific
 * directory take up. It reports a categorized breakdown as one "app_storage" statistics event, at
 * most once per day outside test mode. run() passes a chain of gates (context, build flag, online
 * switch, launch state, user sampling, last-report day) before scan() walks each root. fillSizes()
 * sums on-disk block sizes recursively and caches them per path, scanRoot() sorts top-level
 * children into cache, files and other buckets, and classifyFolder() tags game and ad folders by
 * name keywords. toEventMap() then turns the totals into whole megabytes and adds up to three
 * ranked rows of the largest entries per bucket.
 */
package com.common.tasks;

import android.content.Context;
import android.system.Os;
import android.system.StructStat;
import android.text.TextUtils;

import com.common.common.AppConfig;
import com.common.common.KeyboardUtil;
import com.common.common.UserApp;
import com.common.common.utils.LaunchStats;
import com.common.common.utils.LogUtil;
import com.common.common.utils.MaxSdkManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StringUtils;
import com.common.tasker.BaseTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.statistics.StatisticFilter;
import app.statistics.StatisticHelper;

import org.json.JSONArray;

/**
 * 每天启动时上报，app存储 (功能独立开关 appStorageEnable)
 */
public class AppStorageTask extends BaseTask {

    private final String TAG = "AppStorage";
    // 线上配置一级开关
    private final String ONLINE_ENABLE = "app_storage_enable";
    // 线上配置采样比例开关
    private final String ONLINE_RATIO = "app_storage_ratio";
    // 上次上报日期, 用于决定是否每天只上报一次
    private final String SP_KEY_LAST_REPORT_DAY = "app_storage_last_day";
    /**
     * Matched only by exact, case-insensitive equality with a whole folder name, after
     * splitKeywords trims and lowercases each entry.
     */
    private final String DEFAULT_ADS_FULL_NAME = "mb,al";
    /**
     * Matched as substrings of the lowercased folder name; splitKeywords drops the repeated
     * applovin entry and lowercases mixed-case ones such as Admob, and isAdsFolder skips the unity
     * entry.
     */
    private final String DEFAULT_ADS = "meta,adnw-,advanta,inneractive,ttopenadsdk,tt_,mdtb_web,flute-cache,inner_internal_resouce,inner_custom_resouce," +
            "adxcache,five_corp,pob_,mobileads-,supersonic,liftoff,applovin,jsbdownloadcache,Admob,applovin,Amazon,bidmachine,bigo,chartboost,facebook,fyb,fyber,hybid," +
            "inmobi,ironsource,line,mintegral,moloco,mytarget,ogury,pangle,pubmatic,tradplus,unity,vungle,yandex,zmaticoo,Columbus,kidoz,kwai,Taurusx,YSO,Bluex,serafino";

    /**
     * Substring keywords for game folders; classifyFolder tests these before the ad lists, so a
     * name containing unity counts as game unless it also looks like a Unity Ads folder.
     */
    private final String DEFAULT_GAME = "proj_,il2cpp,unity,LocalFile,gamecaches,gameres,subpackages";
    // 默认上报开关,默认为上报
    private final int DEFAULT_ENABLE = 1;
    // 默认采样比例, 默认全量
    private final int DEFAULT_RATIO = 1;
    // 默认字节换算实际大小. 1mb=1024*1024b
    private static final long BYTES_PER_MB = 1048576L;
    /**
     * Unit of StructStat.st_blocks; getFileSize multiplies by it, so 8 blocks give 4096 bytes.
     */
    private static final long STAT_BLOCK_BYTES = 512L;

    /**
     * Regex of characters removed from reported names: anything other than ASCII letters, digits,
     * dot, underscore, hyphen and CJK ideographs in the U+4E00 to U+9FA5 range.
     */
    private static final String EVENT_NAME_STRIP = "[^a-zA-Z0-9._\\-\\u4e00-\\u9fa5]";
    /**
     * Cleaned names longer than this are cut to their first 50 characters.
     */
    private static final int MAX_EVENT_NAME_LEN = 50;

    // 递归性能保护
    private final int MAX_DEPTH = 20;
    /**
     * Cap on files whose size fillSizes computes for one instance; once reached, any path not
     * already cached contributes 0 bytes.
     */
    private final int MAX_FILES = 200_000;

    // TOP3 常量，确保所有大榜单都只报最大的三个
    private static final int TOP_COUNT = 3;

    // 目录缓存
    private final Map<String, Long> sizeCache = new HashMap<>();
    // 已归类的目录，避免重复统计
    private final Set<String> visitedDirs = new HashSet<>();
    /**
     * Lowercased substring keywords for ad folders, filled from DEFAULT_ADS inside run just before
     * scanning.
     */
    private final List<String> adsKeywords = new ArrayList<>();
    /**
     * Lowercased whole-name ad keywords from DEFAULT_ADS_FULL_NAME.
     */
    private final List<String> adsFullNameKeywords = new ArrayList<>();
    /**
     * When scan is called without run, these three lists are empty and classifyFolder recognises
     * only Unity Ads-named folders, as ads.
     */
    private final List<String> gameKeywords = new ArrayList<>();

    /**
     * Counts regular files sized by fillSizes and is compared against MAX_FILES; cache hits do not
     * increase it.
     */
    private int visitedFiles;

    /**
     * Applies the gates in order and returns at the first that fails, except that in test mode the
     * sampling and once-per-day gates only log and fall through. The day is marked only after
     * trackEventSync returns, so an exception during scanning or tracking leaves the day unmarked
     * and a later run tries again.
     */
    @Override
    public void run() {
        Context c = UserApp.curApp();
        if (c == null) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "skip: context is null");
            return;
        }
        // 成品包默认为关闭，打包控制
        if (!isSwitchEnable()) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "skip: 打包控制开关没开");
            return;
        }
        if (!isOnlineConfigEnable()) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "skip: 在线参数关闭了该功能");
            return;
        }
        // 第一次启动不上报
        if (LaunchStats.getInstance().isReady()) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "skip: 第一次启动不上报");
            return;
        }
        // 用户总体数据上报频控
        if (!hitSample()) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "skip: 用户被频控了");
            // In test mode a user outside the sample still continues to the next gate.
            if (!isTestMode())
                return;
            else if (LogUtil.isDebug())
                LogUtil.log(TAG, "测试模式不频控用户");
        }
        // 单次运行也限制每天只上报一次
        if (hasReportedToday()) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "skip: 今天已经上报过了");
            if (!isTestMode())
                return;
            else if (LogUtil.isDebug())
                LogUtil.log(TAG, "测试模式不屏蔽上报");
        }
        // The keyword lists are loaded here rather than at construction, so classification inside
        // scan depends on this step running first.
        try {
            adsKeywords.addAll(splitKeywords(DEFAULT_ADS));
            adsFullNameKeywords.addAll(splitKeywords(DEFAULT_ADS_FULL_NAME));
            gameKeywords.addAll(splitKeywords(DEFAULT_GAME));

            long start = System.currentTimeMillis();
            AppStorageResult r = scan(c);
            logSummary(r);
            // Sends the map built by toEventMap synchronously; the final argument is passed to
            // StatisticHelper as-is.
            StatisticHelper.trackEventSync("app_storage", toEventMap(r), 1);
            markReportedToday();
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "耗时ms: " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            // Exceptions from scanning or tracking are logged even outside debug and swallowed, so
            // they do not propagate out of run.
            LogUtil.log(TAG, "异常: " + e.getMessage());
        }
    }

    // APP存储扫描
    public AppStorageResult scan(Context c) {
        // A null context yields an all-zero result with empty lists.
        AppStorageResult result = new AppStorageResult();
        if (c == null)
            return result;
        // Root paths already handled in this call; the external cache and files directories
        // normally share one parent, which would otherwise be counted twice in totalBytes.
        Set<String> scanned = new HashSet<>();
        for (File root : collectRoots(c)) {
            if (root == null || !root.exists())
                continue;
            String key = keyOf(root);
            if (TextUtils.isEmpty(key) || !scanned.add(key))
                continue;
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "扫描到根目录: " + root.getAbsolutePath());

            // Sizing the whole root fills sizeCache for every path under it, so the later
            // per-child fillSizes calls in scanRoot and classifyFolder become cache lookups.
            long rootBytes = fillSizes(root, 0);
            result.totalBytes += rootBytes;
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "目录大小: " + "mb=" + toMb(rootBytes));
            scanRoot(root, result);
        }
        // 游戏、广告是分类扫描结果，不参与 app_other 差集。
        result.gameBytes = sumBytes(result.gameFolders);
        result.adsBytes = sumBytes(result.adsFolders);
        // data and db totals sum only the individual files directly inside shared_prefs and
        // databases, not whole subtrees.
        result.dataBytes = sumBytes(result.dataFiles);
        result.dbBytes = sumBytes(result.dbFiles);
        // Example: total 100 MB, cache 30, files 40, db 5 and data 1 leave app_other at 24 MB;
        // game and ad bytes are not subtracted because their folders are found inside the other
        // buckets' directories.
        result.appOtherBytes = result.totalBytes
                - result.cacheBytes
                - result.filesBytes
                - result.dbBytes
                - result.dataBytes;
        // A negative difference is reported as 0.
        if (result.appOtherBytes < 0)
            result.appOtherBytes = 0;
        return result;
    }

    /**
     * Roots in order: the internal dataDir, then the parents of the external cache and external
     * files directories; null directories are skipped by addExternalParents and nonexistent ones
     * by scan.
     */
    private List<File> collectRoots(Context c) {
        List<File> roots = new ArrayList<>();
        if (c.getApplicationInfo() != null && c.getApplicationInfo().dataDir != null)
            roots.add(new File(c.getApplicationInfo().dataDir));
        addExternalParents(roots, safeExternalCacheDir(c));
        addExternalParents(roots, safeExternalFilesDir(c));
        return roots;
    }

    /**
     * Adds the parent so sibling folders next to the external cache and files directories are
     * scanned too; uses the directory itself when it has no parent.
     */
    private void addExternalParents(List<File> roots, File dir) {
        if (dir == null)
            return;
        File parent = dir.getParentFile();
        roots.add(parent != null ? parent : dir);
    }

    /**
     * Any exception from getExternalCacheDir yields null, and that root is then skipped.
     */
    private File safeExternalCacheDir(Context c) {
        try {
            return c.getExternalCacheDir();
        } catch (Exception e) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "getExternalCacheDirs fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * Any exception from getExternalFilesDir yields null, and that root is then skipped.
     */
    private File safeExternalFilesDir(Context c) {
        try {
            return c.getExternalFilesDir(null);
        } catch (Exception e) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "getExternalFilesDirs fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * Buckets each direct child of a root by case-insensitive name: cache and code_cache add to
     * cacheBytes, files adds to filesBytes, and shared_prefs, databases and any other directory
     * become app_other entries. Cache and files have their direct subfolders listed and
     * classified, while the other directories are classified as a whole. Plain files at root level
     * are only logged and reach appOtherBytes through the difference in scan.
     */
    private void scanRoot(File root, AppStorageResult result) {
        File[] children = listFilesSafe(root);
        if (children == null)
            return;
        for (File child : children) {
            if (child == null)
                continue;
            String name = child.getName();
            String path = child.getAbsolutePath();
            // cache/files 才进入常用目录统计，广告、游戏、data、db 独立分类统计。
            long size = fillSizes(child, 0);
            if (child.isDirectory()) {
                // cache 中递归统计直接目录大小，并统计 cache 中可分类数据
                if (isCacheName(name)) {
                    result.cacheBytes += size;
                    if (LogUtil.isDebug())
                        LogUtil.log(TAG, (isCodeCacheName(name) ? "code_cache dir: " : "cache dir: ") + path + " mb=" + toMb(size));
                    collectSubFolders(child, result.cacheFolders, "cache-child");
                    classifyChildren(child, result);
                } else if (isFilesName(name)) {
                    // files 只统计第一层目录大小，并统计 files 中可分类数据
                    result.filesBytes += size;
                    if (LogUtil.isDebug())
                        LogUtil.log(TAG, "files dir: " + path + " bytes=" + size + " mb=" + toMb(size));
                    collectSubFolders(child, result.filesFolders, "files-child");
                    classifyChildren(child, result);
                } else if (isSharedPrefsName(name)) {
                    result.appOtherFolders.add(new NamedSize(name, path, size));
                    if (LogUtil.isDebug())
                        LogUtil.log(TAG, "shared_prefs dir: " + path + " bytes=" + size + " mb=" + toMb(size));
                    // Individual files directly in shared_prefs feed dataFiles; subdirectories are
                    // not descended into.
                    collectFiles(child, result.dataFiles, "data-file");
                    classifyFolder(child, result);
                } else if (isDatabasesName(name)) {
                    result.appOtherFolders.add(new NamedSize(name, path, size));
                    if (LogUtil.isDebug())
                        LogUtil.log(TAG, "databases dir: " + path + " bytes=" + size + " mb=" + toMb(size));
                    // Individual files directly in databases feed dbFiles; subdirectories are not
                    // descended into.
                    collectFiles(child, result.dbFiles, "db-file");
                    classifyFolder(child, result);
                } else {
                    result.appOtherFolders.add(new NamedSize(name, path, size));
                    if (LogUtil.isDebug())
                        LogUtil.log(TAG, "app_other dir: " + path + " bytes=" + size + " mb=" + toMb(size));
                    classifyFolder(child, result);
                }
            } else {
                if (LogUtil.isDebug())
                    LogUtil.log(TAG, "app_other file: " + path + " bytes=" + size + " mb=" + toMb(size));
            }
        }
    }

    private boolean isSharedPrefsName(String rawName) {
        return "shared_prefs".equalsIgnoreCase(rawName);
    }

    private static boolean isFilesName(String rawName) {
        return "files".equalsIgnoreCase(rawName);
    }

    private boolean isDatabasesName(String rawName) {
        return "databases".equalsIgnoreCase(rawName);
    }

    /**
     * Records each regular file directly inside dir with its full size.
     */
    private void collectFiles(File dir, List<NamedSize> out, String source) {
        File[] children = listFilesSafe(dir);
        if (children == null)
            return;
        for (File child : children) {
            if (child == null || !child.isFile())
                continue;
            long size = fillSizes(child, 0);
            out.add(new NamedSize(child.getName(), child.getAbsolutePath(), size));
        }
    }

    private static boolean isCacheName(String rawName) {
        return "cache".equalsIgnoreCase(rawName) || isCodeCacheName(rawName);
    }

    private static boolean isCodeCacheName(String rawName) {
        return "code_cache".equalsIgnoreCase(rawName);
    }

    /**
     * Classifies each direct subdirectory, so game and ad folders are found one level below cache
     * and files but not deeper.
     */
    private void classifyChildren(File dir, AppStorageResult result) {
        File[] children = listFilesSafe(dir);
        if (children == null)
            return;
        for (File child : children) {
            if (child == null || !child.isDirectory())
                continue;
            classifyFolder(child, result);
        }
    }

    /**
     * visitedDirs lets each directory path be classified at most once per instance, so a folder
     * reached twice is not listed twice. Game keywords are tested first, so a name matching both
     * lists counts only as game; names matching neither are ignored.
     */
    private void classifyFolder(File dir, AppStorageResult result) {
        if (dir == null || !dir.isDirectory())
            return;
        String key = keyOf(dir);
        if (TextUtils.isEmpty(key) || !visitedDirs.add(key))
            return;

        String name = dir.getName();
        long size = fillSizes(dir, 0);
        if (isGameFolder(name)) {
            result.gameFolders.add(new NamedSize(name, dir.getAbsolutePath(), size));
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "game dir: " + dir.getAbsolutePath() + " bytes=" + size + " mb=" + toMb(size));
        } else if (isAdsFolder(name)) {
            result.adsFolders.add(new NamedSize(name, dir.getAbsolutePath(), size));
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "ads dir: " + dir.getAbsolutePath() + " bytes=" + size + " mb=" + toMb(size));
        }
    }

    /**
     * Example: UnityAds matches through isUnityAdsFolder, MB matches only as the whole name, and
     * com.applovin.sdk matches the substring applovin.
     */
    public boolean isAdsFolder(String name) {
        if (TextUtils.isEmpty(name))
            return false;
        String n = name.toLowerCase(Locale.ENGLISH);
        if (isUnityAdsFolder(n))
            return true;
        for (String item : adsFullNameKeywords) {
            if (item.equals(n))
                return true;
        }
        for (String kw : adsKeywords) {
            if ("unity".equals(kw))
                continue;
            if (n.contains(kw))
                return true;
        }
        return false;
    }

    /**
     * Example: il2cpp_cache matches il2cpp, while unity_ads_cache returns false before any keyword
     * is tested and is left to isAdsFolder.
     */
    public boolean isGameFolder(String name) {
        if (TextUtils.isEmpty(name))
            return false;
        String n = name.toLowerCase(Locale.ENGLISH);
        if (isUnityAdsFolder(n))
            return false;
        for (String kw : gameKeywords) {
            if (n.contains(kw))
                return true;
        }
        return false;
    }

    /**
     * Expects a name that is already lowercased.
     */
    static boolean isUnityAdsFolder(String n) {
        return n.contains("unityads") || n.contains("unity-ads") || n.contains("unity_ads");
    }

    /**
     * Lists each direct subdirectory with its full recursive size, used only for the top-three
     * rankings; the bucket totals come from the parent's size.
     */
    private void collectSubFolders(File dir, List<NamedSize> out, String source) {
        File[] children = listFilesSafe(dir);
        if (children == null)
            return;
        for (File child : children) {
            if (child == null || !child.isDirectory())
                continue;
            long size = fillSizes(child, 0);
            out.add(new NamedSize(child.getName(), child.getAbsolutePath(), size));
        }
    }

//    递归计算目录 / 文件大小
    private long fillSizes(File file, int depth) {
        // Results are cached by absolute path, so the first size computed for a path is reused by
        // later calls at any depth. A directory's size is its own blocks plus its children's; at
        // MAX_DEPTH a directory counts and is cached as 0. Example: a directory of 4096 bytes
        // holding two files of 8192 bytes each totals 20480.
        long total = 0;
        if (file == null || !file.exists())
            return total;
        String key = keyOf(file);
        Long cached = sizeCache.get(key);
        if (cached != null)
            return cached;
        // Tested before the file check, so past the cap even directories return 0 without being
        // listed, and the 0 is not cached.
        if (visitedFiles >= MAX_FILES)
            return 0;

        if (file.isFile()) {
            visitedFiles++;
            total = getFileSize(file);
            sizeCache.put(key, total);
        } else if (depth >= MAX_DEPTH) {
            sizeCache.put(key, 0L);
            return 0;
        } else {
//            目录
            total += getFileSize(file);
            File[] files = listFilesSafe(file);
            if (files != null) {
                for (File f : files) {
                    total += fillSizes(f, depth + 1);
                }
            }
            sizeCache.put(key, total);
        }
        return total;
    }

    // 文件或目录自身占用的大小
    private long getFileSize(File file) {
        // lstat measures a symbolic link as the link itself rather than its target.
        long total = 0;
        try {
//            blocks* 512 > length 以解决某些目录大小为 0 的情况
            StructStat lStat = Os.lstat(file.getAbsolutePath());
            if (lStat != null && lStat.st_blocks > 0) {
                return lStat.st_blocks * STAT_BLOCK_BYTES;
            }
        } catch (Exception ignored) {
        }
        // Fallback when lstat throws or reports zero blocks: file length for regular files, 0 for
        // directories.
        return file.isFile() ? Math.max(0L, file.length()) : total;
    }

    /**
     * Returns null on an exception as well as whenever listFiles returns null, as it does for
     * non-directories or unreadable paths.
     */
    private File[] listFilesSafe(File dir) {
        try {
            return dir.listFiles();
        } catch (Exception e) {
            if (LogUtil.isDebug())
                LogUtil.log(TAG, "listFiles fail: " + dir + ", " + e.getMessage());
            return null;
        }
    }

    /**
     * Absolute rather than canonical path, so two different paths to the same file are keyed
     * separately.
     */
    private String keyOf(File file) {
        return file.getAbsolutePath();
    }

    /**
     * Any nonzero value enables the feature; DEFAULT_ENABLE is passed to parseInt as the fallback.
     */
    private boolean isOnlineConfigEnable() {
        String online = KeyboardUtil.getOnlineConfigParams(ONLINE_ENABLE);
        int enable = StringUtils.parseInt(online, DEFAULT_ENABLE);
        if (LogUtil.isDebug())
            LogUtil.log(TAG, "在线参数" + ONLINE_ENABLE + "=" + enable);
        return enable != 0;
    }

    /**
     * Build-time switch read from AppConfig, false unless configured.
     */
    private boolean isSwitchEnable() {
        return AppConfig.getBoolean("appStorageEnable", false);
    }

    // 采样用户
    private boolean hitSample() {
        // A ratio of 0 or less excludes every user; otherwise a user passes when userRatio is at
        // most ratio. Example: ratio 10 passes userRatio 7 and rejects 12.
        String online = KeyboardUtil.getOnlineConfigParams(ONLINE_RATIO);
        int ratio = StringUtils.parseInt(online, DEFAULT_RATIO);
        int userRatio = StatisticFilter.getInstance().getUserRatio();
        if (LogUtil.isDebug())
            LogUtil.log(TAG, "过滤用户" + ONLINE_RATIO + "=" + ratio + ", userRatio=" + userRatio);
        if (ratio <= 0) {
            return false;
        }
        boolean isvalidUser = userRatio <= ratio;
        if (LogUtil.isDebug())
            LogUtil.log(TAG, "是频控有效用户:" + isvalidUser);
        return isvalidUser;
    }

    // 测试模式
    private boolean isTestMode() {
        return MaxSdkManager.isTestMode();
    }

    /**
     * Plain string equality between today's value and the day stored by markReportedToday.
     */
    private boolean hasReportedToday() {
        String today = StringUtils.getToday();
        String last = SharedPreferencesUtil.getInstance().getString(SP_KEY_LAST_REPORT_DAY, "");
        if (LogUtil.isDebug())
            LogUtil.log(TAG, "最后上报时间" + last + ", today=" + today);
        return TextUtils.equals(today, last);
    }

    private void markReportedToday() {
        SharedPreferencesUtil.getInstance().setString(SP_KEY_LAST_REPORT_DAY, StringUtils.getToday());
    }


//    目录归类上报
    public HashMap<String, Object> toEventMap(AppStorageResult r) {
        // All sizes are whole megabytes truncated by toMb, so anything under 1 MB reports as 0;
        // storage_des_json holds the list of maps from toDesJsonList, not a JSON string.
        HashMap<String, Object> m = new HashMap<>(9);
        m.put("total_size", toMb(r.totalBytes));
        m.put("cache_size", toMb(r.cacheBytes));
        m.put("files_size", toMb(r.filesBytes));
        m.put("app_other_size", toMb(r.appOtherBytes));
        m.put("game_cache_size", toMb(r.gameBytes));
        m.put("ad_cache_size", toMb(r.adsBytes));
        m.put("data_files_size", toMb(r.dataBytes));
        m.put("db_size", toMb(r.dbBytes));
        m.put("storage_des_json", toDesJsonList(r));
        return m;
    }

    /**
     * Builds one row per rank, at most three, where row i holds the i-th largest entry of every
     * bucket. Example: with 2 cache folders and 3 files folders, 3 rows are built and row 2 gets
     * cache_size 0 and an empty cache_name. An exception stops building and returns the rows made
     * so far.
     */
    public List<Map<String, Object>> toDesJsonList(AppStorageResult r) {
        List<Map<String, Object>> items = new ArrayList<>(TOP_COUNT);
        try {
            List<NamedSize> cacheTop = top3(r.cacheFolders);
            List<NamedSize> filesTop = top3(r.filesFolders);
            List<NamedSize> appOtherTop = top3(r.appOtherFolders);
            List<NamedSize> gameTop = top3(r.gameFolders);
            List<NamedSize> adsTop = top3(r.adsFolders);
            List<NamedSize> dataTop = top3(r.dataFiles);
            List<NamedSize> dbTop = top3(r.dbFiles);
            int count = Math.max(cacheTop.size(), filesTop.size());
            count = Math.max(count, appOtherTop.size());
            count = Math.max(count, gameTop.size());
            count = Math.max(count, adsTop.size());
            count = Math.max(count, dataTop.size());
            count = Math.max(count, dbTop.size());
            if (count > TOP_COUNT)
                count = TOP_COUNT;
            for (int i = 0; i < count; i++) {
                Map<String, Object> item = new LinkedHashMap<>();
                putRankItem(item, "cache_size", "cache_name", cacheTop, i);
                putRankItem(item, "files_size", "files_name", filesTop, i);
                putRankItem(item, "app_other_size", "app_other_name", appOtherTop, i);
                putRankItem(item, "game_cache_size", "game_cache_name", gameTop, i);
                putRankItem(item, "ad_cache_size", "ad_cache_name", adsTop, i);
                putRankItem(item, "data_files_size", "data_files_name", dataTop, i);
                putRankItem(item, "db_size", "db_name", dbTop, i);
                items.add(item);
            }
        } catch (Exception e) {
        }
        return items;
    }

    /**
     * Missing ranks get size 0 and an empty name, so every row carries the same fourteen keys.
     */
    private void putRankItem(Map<String, Object> item, String sizeKey, String nameKey, List<NamedSize> list, int index) {
        if (index < list.size()) {
            NamedSize ns = list.get(index);
            item.put(sizeKey, toMb(ns.bytes));
            item.put(nameKey, sanitizeName(ns.name));
            return;
        }
        item.put(sizeKey, 0);
        item.put(nameKey, "");
    }

    /**
     * Example: my file(1).db becomes myfile1.db, and a name of 60 allowed characters is cut to 50.
     */
    static String sanitizeName(String name) {
        if (TextUtils.isEmpty(name))
            return "";
        String cleaned = name.replaceAll(EVENT_NAME_STRIP, "");
        if (cleaned.length() <= MAX_EVENT_NAME_LEN)
            return cleaned;
        return cleaned.substring(0, MAX_EVENT_NAME_LEN);
    }

    // 只选出三个最大的
    List<NamedSize> top3(List<NamedSize> list) {
        // Sorts a copy in descending byte order, leaving the caller's list unchanged;
        // Collections.sort is stable, so equal sizes keep their insertion order. The result may be
        // a subList view of that copy or an immutable empty list.
        if (list == null || list.isEmpty())
            return Collections.emptyList();
        List<NamedSize> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<NamedSize>() {
            public int compare(NamedSize a, NamedSize b) {
                return Long.compare(b.bytes, a.bytes);
            }
        });
        if (sorted.size() > TOP_COUNT)
            return sorted.subList(0, TOP_COUNT);
        return sorted;
    }

    /**
     * Truncating division: 3,145,728 bytes give 3 and 1,048,575 bytes give 0.
     */
    public int toMb(long bytes) {
        if (bytes <= 0L)
            return 0;
        return (int) (bytes / BYTES_PER_MB);
    }

    private static long sumBytes(List<NamedSize> list) {
        long total = 0;
        for (NamedSize item : list)
            total += item.bytes;
        return total;
    }

    /**
     * Debug-only dump of the byte totals, each bucket's top three and the JSON form of the ranked
     * rows.
     */
    private void logSummary(AppStorageResult r) {
        if (!LogUtil.isDebug())
            return;
        LogUtil.log(TAG, "总计" + " total_size=" + r.totalBytes + "(" + toMb(r.totalBytes) + "MB)"
                + " cache_size=" + r.cacheBytes + "(" + toMb(r.cacheBytes) + "MB)"
                + " files_size=" + r.filesBytes + "(" + toMb(r.filesBytes) + "MB)"
                + " app_other_size=" + r.appOtherBytes + "(" + toMb(r.appOtherBytes) + "MB)"
                + " game_cache_size=" + r.gameBytes + "(" + toMb(r.gameBytes) + "MB)"
                + " ad_cache_size=" + r.adsBytes + "(" + toMb(r.adsBytes) + "MB)"
                + " data_files_size=" + r.dataBytes + "(" + toMb(r.dataBytes) + "MB)"
                + " db_size=" + r.dbBytes + "(" + toMb(r.dbBytes) + "MB)");
        logTop("cache", r.cacheFolders);
        logTop("files", r.filesFolders);
        logTop("app_other", r.appOtherFolders);
        logTop("game", r.gameFolders);
        logTop("ads", r.adsFolders);
        logTop("data", r.dataFiles);
        logTop("db", r.dbFiles);
        LogUtil.log(TAG, "storage_des_json=" + new JSONArray(toDesJsonList(r)).toString());
    }

    private void logTop(String name, List<NamedSize> list) {
        if (!LogUtil.isDebug())
            return;
        List<NamedSize> top = top3(list);
        if (top.isEmpty()) {
            LogUtil.log(TAG, "top3 " + name + ": empty");
            return;
        }
        for (int i = 0; i < top.size(); i++) {
            NamedSize item = top.get(i);
            LogUtil.log(TAG, "top3 " + name + "[" + i + "] name=" + item.name + " path=" + item.path + " bytes=" + item.bytes + " mb=" + toMb(item.bytes));
        }
    }

    /**
     * Trims and lowercases each entry; values shorter than two characters or already present are
     * dropped.
     */
    private void addKeyword(List<String> out, String raw) {
        if (TextUtils.isEmpty(raw))
            return;
        String value = raw.trim().toLowerCase(Locale.ENGLISH);
        if (value.length() < 2 || out.contains(value))
            return;
        out.add(value);
    }

    /**
     * Example: "a, b,Unity,unity" yields unity once, because a and b are too short and the second
     * unity is a duplicate.
     */
    private List<String> splitKeywords(String raw) {
        List<String> out = new ArrayList<>();
        if (TextUtils.isEmpty(raw))
            return out;
        String[] values = raw.split(",");
        for (String value : values)
            addKeyword(out, value);
        return out;
    }


    /**
     * scan fills it, deriving gameBytes, adsBytes, dataBytes, dbBytes and appOtherBytes only after
     * all roots are walked.
     */
    public static class AppStorageResult {
        final List<NamedSize> cacheFolders = new ArrayList<>(10);
        final List<NamedSize> filesFolders = new ArrayList<>(10);
        final List<NamedSize> appOtherFolders = new ArrayList<>(10);
        final List<NamedSize> gameFolders = new ArrayList<>(10);
        final List<NamedSize> adsFolders = new ArrayList<>(10);
        final List<NamedSize> dataFiles = new ArrayList<>(10);
        final List<NamedSize> dbFiles = new ArrayList<>(10);

        /**
         * Sum of each distinct scanned root's full size.
         */
        long totalBytes;
        long cacheBytes;
        long filesBytes;
        long appOtherBytes;
        long gameBytes;
        long adsBytes;
        long dataBytes;
        long dbBytes;
    }

    /**
     * Immutable triple of display name, absolute path and size in bytes.
     */
    public static class NamedSize {
        final String name;
        final String path;
        final long bytes;

        NamedSize(String name, String path, long bytes) {
            this.name = name;
            this.path = path;
            this.bytes = bytes;
        }
    }
}
