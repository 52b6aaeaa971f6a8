package com.common.common.workmanager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import threadinfo.ThreadInfoListener;

/**
 * The framework's worker threads: a shared pool and named single-thread executors. In debug
 * builds each thread's start is logged and reported to the listener.
 */
public class TaskManager {
    private static boolean debug;
    private static String processTag = "0";
    private static ThreadInfoListener listener;
    private static ExecutorService executor;

    public static void init(boolean isDebug, String tag, ThreadInfoListener infoListener) {
        debug = isDebug;
        processTag = tag;
        listener = infoListener;
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(factory("cmwm-pool"));
        }
        return executor;
    }

    public static ExecutorService createExecutor(String name) {
        return Executors.newSingleThreadExecutor(factory(name));
    }

    /** A named single-thread executor for delayed tasks. */
    public static ScheduledExecutorService getScheduledExecutor(String name) {
        return Executors.newSingleThreadScheduledExecutor(factory(name));
    }

    public static void runTask(NamedTask task) {
        getExecutor().execute(task);
    }

    public static Future<?> submit(NamedTask task) {
        return getExecutor().submit(task);
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                report(thread);
                return thread;
            }
        };
    }

    private static void report(Thread thread) {
        if (!debug || listener == null) {
            return;
        }
        listener.onLog("COM-TaskManager", "new thread " + thread.getName());
        HashMap<String, Object> info = new HashMap<>();
        info.put("thread_name", thread.getName());
        info.put("process", processTag);
        listener.onThreadInfo(info);
    }
}
