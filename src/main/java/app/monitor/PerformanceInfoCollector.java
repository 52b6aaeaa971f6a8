/*
 * Builds a map of process and device metrics to attach to a monitoring event. A single instance is
 * shared, created from the first OptionConfig passed in. Each collectInfo call measures fresh
 * memory, storage, time zone and app state values. It then merges a thread description captured
 * once, the once-computed constants from getConstantinfo, and any extra parameters from the
 * config's data extension. The two cached maps are filled lazily under the instance lock and then
 * reused by every later call.
 */
package app.monitor;

import apm.AppStateTracker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.ArrayMap;

import com.common.apm.interfaces.EventDataExtInterface;
import com.common.apm.option.OptionConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.TimeZone;

import util.SystemInfoUtil;
import util.ThreadInfoUtil;

public final class PerformanceInfoCollector {

    private static final String KEY_ERROR_PROCESS_THREAD = "error_process_thread";
    private static final String KEY_APM_VERSION = "apm_version";
    private static final String KEY_RUNNING_CPU_ABI = "runing_cpu_abi";
    private static final String KEY_PROCESS_STARTUP_ID = "process_startup_id";
    private static final String KEY_OS_VERSION = "_os_version";
    private static final String KEY_MEMORY_SIZE = "_memory_size";
    private static final String KEY_CPU_ABI = "_cpu_abi";
    private static final String KEY_TIME_ZONE = "zone";
    private static final String KEY_DEVICE_AVAIL_MEMORY_SIZE = "device_avail_memory_size";
    private static final String KEY_AVAIL_STORAGE_SIZE = "avail_storage_size";
    private static final String KEY_AVAIL_SDCARD_SIZE = "avail_sdcard_size";
    private static final String KEY_JVM_MAX_MEMORY_SIZE = "jvm_max_memory_size";
    private static final String KEY_JVM_ALLOCATION_MEMORY_SIZE = "jvm_allocation_memory_size";
    private static final String KEY_JAVA_HEAP_MEMORY_SIZE = "java_heap_memory_size";
    private static final String KEY_PSS_MEMORY_SIZE = "pss_memory_size";
    private static final String KEY_VSS_MEMORY_SIZE = "vss_memory_size";
    private static final String KEY_APP_FOREGROUND = "app_foreground";
    private static final String KEY_APP_DURATION = "app_duration";
    /**
     * Initial capacities of the per-call map and the constant map; ArrayMap grows past them if
     * more keys are added.
     */
    private static final int NUM_INFO = 35;
    private static final int NUM_CONSTANT_INFO = 10;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile PerformanceInfoCollector instance;
    public ArrayMap infoCache;
    public ArrayMap threadInfo;
    public final OptionConfig config;

    public PerformanceInfoCollector(OptionConfig config) {
        this.config = config;
    }

    /**
     * Only the first call's config is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static PerformanceInfoCollector getInstance(OptionConfig config) {
        if (instance == null) {
            synchronized (PerformanceInfoCollector.class) {
                if (instance == null) {
                    instance = new PerformanceInfoCollector(config);
                }
            }
        }
        return instance;
    }


    public final ArrayMap collectInfo() {
        // Synchronized, so the thread recorded is whichever thread first takes the lock here.
        synchronized (this) {
            if (threadInfo == null) {
                Context ctx = config.getContext();
                ArrayMap newThreadInfo = new ArrayMap<>(2);
                // 发生异常时的线程信息
                Thread thread = Thread.currentThread();
                newThreadInfo.put(KEY_ERROR_PROCESS_THREAD, ThreadInfoUtil.getProcessThreadInfo(ctx, thread));
                threadInfo = newThreadInfo;
            }
        }

        // Called before the per-call values are gathered so the constants are cached on first use;
        // their keys are merged in later.
        ArrayMap constantinfo = getConstantinfo();
        Context context = config.getContext();
        ArrayMap info = new ArrayMap<>(NUM_INFO);
        long totalMemory = Runtime.getRuntime().totalMemory();
        // Byte counts are divided by 1048576 and truncated to whole MB, e.g. 268435456 bytes
        // becomes 256.
        info.put(KEY_JVM_MAX_MEMORY_SIZE, (int) (Runtime.getRuntime().maxMemory() / 1048576L));
        info.put(KEY_JVM_ALLOCATION_MEMORY_SIZE, (int) (totalMemory / 1048576L));

        // Heap in use is the JVM's currently allocated size minus its free part, not the maximum.
        long javaheap = totalMemory
                - Runtime.getRuntime().freeMemory();
        info.put(KEY_JAVA_HEAP_MEMORY_SIZE, (int) (javaheap / 1048576L));

        // Pss内存
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        // getTotalPss returns KB, so dividing by 1024 gives whole MB.
        info.put(KEY_PSS_MEMORY_SIZE, memInfo.getTotalPss() / 1024);
        Debug.MemoryInfo memInfo_vss = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo_vss);
        // The VSS value is PSS plus shared dirty memory, both in KB, converted to MB the same way.
        info.put(KEY_VSS_MEMORY_SIZE,
                (memInfo_vss.getTotalPss() + memInfo_vss.getTotalSharedDirty()) / 1024);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        info.put(KEY_DEVICE_AVAIL_MEMORY_SIZE, (int) (memoryInfo.availMem / 1048576L));

        // 磁盘存储
        File rootDir = Environment.getDataDirectory();
        StatFs fs = new StatFs(rootDir.getPath());
        // -1 is kept if the StatFs getters throw; -1 / 1048576 truncates to 0, so a failed read is
        // reported as 0 MB.
        long availBytes = -1;
        try {
            long blockSizeLong = fs.getBlockSizeLong();
            long availableBlocksLong = fs.getAvailableBlocksLong();
            availBytes = availableBlocksLong * blockSizeLong;
        } catch (Throwable ignored) {
        }
        info.put(KEY_AVAIL_STORAGE_SIZE, (int) (availBytes / 1048576L));

        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sdcardFs = new StatFs(sdcardDir.getPath());
        long availableSize = -1;
        try {
            long blockSizeLong = sdcardFs.getBlockSizeLong();
            long availableBlocksLong = sdcardFs.getAvailableBlocksLong();
            availableSize = availableBlocksLong * blockSizeLong;
        } catch (Throwable ignored) {
        }
        info.put(KEY_AVAIL_SDCARD_SIZE, (int) (availableSize / 1048576L));

        // The literal is used only if getDisplayName throws an AssertionError; otherwise the
        // device's short, non-daylight name is stored.
        String tz = "GMT+08:00";
        try {
            tz = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (AssertionError error) {
            error.printStackTrace();
        }
        info.put(KEY_TIME_ZONE, tz);
        info.put(KEY_APP_FOREGROUND, AppStateTracker.getInstance().isForeground);
        // Seconds since the tracker's recorded start, truncated, e.g. 125400 ms elapsed gives 125.
        info.put(KEY_APP_DURATION,
                (int) ((SystemClock.elapsedRealtime() - AppStateTracker.getInstance().startElapsedTime) / 1000L));
        // Merge order matters: thread info, then constants, then extension parameters. A later map
        // overwrites an earlier value for the same key, so extensions can override anything.
        info.putAll(threadInfo); // 发生异常时的线程信息
        info.putAll(constantinfo);
        EventDataExtInterface dataExt = config.getDataExtInterface();
        if (dataExt != null) {
            ArrayMap<String, Object> extraInfo = dataExt.getEventParams();
            if (extraInfo != null) {
                info.putAll(extraInfo);
            }
        }
        return info;
    }

    /**
     * Runs the costly lookups (reflection and a shell command) only on the first call; later calls
     * return the same map under the same lock.
     */
    private ArrayMap getConstantinfo() {
        synchronized (this) {
            if (infoCache == null) {
                infoCache = new ArrayMap<>(NUM_CONSTANT_INFO);
                Context context = config.getContext();
                infoCache.put(KEY_APM_VERSION, config.getSDKVersion());

                // ABI the app process actually runs with, read from the hidden ApplicationInfo field
                String runningCpuAbi = "unKnow";
                // Any listed exception leaves "unKnow" in place; a non-String field value does
                // too.
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), 0);
                    Field abiField = ApplicationInfo.class.getDeclaredField("primaryCpuAbi");
                    abiField.setAccessible(true);
                    Object abiValue = abiField.get(applicationInfo);
                    if (abiValue instanceof String) {
                        runningCpuAbi = (String) abiValue;
                    }
                } catch (PackageManager.NameNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                    e.printStackTrace();
                }
                infoCache.put(KEY_RUNNING_CPU_ABI, runningCpuAbi);

                infoCache.put(KEY_PROCESS_STARTUP_ID, String.valueOf(android.os.Process.myPid()));
                infoCache.put(KEY_OS_VERSION, SystemInfoUtil.getOsVersion());
                infoCache.put(KEY_MEMORY_SIZE,
                        (int) (SystemInfoUtil.getTotalMemory(context) / (1024 * 1024)));

                // CPU ABI reported by the system property
                String cpuAbi = "unKnow";
                // readLine returns the first output line of getprop, or null if the command
                // printed nothing, and that value is stored as is.
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        cpuAbi = reader.readLine();
                    }
                } catch (IOException ignored) {
                } finally {
                    // The child process is destroyed whether or not reading succeeded.
                    if (process != null) {
                        process.destroy();
                    }
                }
                infoCache.put(KEY_CPU_ABI, cpuAbi);
            }
            return infoCache;
        }
    }
}
