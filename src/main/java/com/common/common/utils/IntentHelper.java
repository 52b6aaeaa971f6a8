/*
 * One shared instance keeps intent extras keyed by action, remembers the current page name and
 * clears cache folders. handleIntent copies each extra into a new map stored under the action,
 * replacing any earlier map for that action, and getExtras reads it back. clearCache empties the
 * internal and external cache folders depth-first.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the extras of the intents the app was started with, the current page, and clears the
 * app's cache.
 */
public class IntentHelper {
    private static final IntentHelper instance = new IntentHelper();
    private final Map<String, Map<String, Object>> extras = new HashMap<>();
    private String currentPage = "";

    public static IntentHelper getInstance() {
        return instance;
    }

    /** Keeps the intent's extras under its action. */
    public void handleIntent(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        // String.valueOf turns a null action into the key "null", so all intents without an action
        // share one entry.
        extras.put(String.valueOf(intent.getAction()), map);
    }

    public Map<String, Object> getExtras(String action) {
        Map<String, Object> map = extras.get(action);
        // A missing action yields a fresh empty map that is not stored, so writing to it changes
        // nothing kept here.
        return map == null ? new HashMap<String, Object>() : map;
    }

    public void setCurrentPage(String page) {
        currentPage = page == null ? "" : page;
    }

    public String getChannelName() {
        return ChannelUtil.getInstance().getChannel();
    }

    /** Deletes everything in the app's cache folders. */
    public void clearCache(Context context) {
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A directory's children are deleted first because File.delete fails on a
                // non-empty directory. A failed delete is only logged and the walk goes on.
                deleteContents(child);
            }
            if (!child.delete()) {
                LogUtil.d("COM-IntentHelper", "not deleted: " + child);
            }
        }
    }
}
