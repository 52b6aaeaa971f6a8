/*
 * Turns one online-config value into an ordered set of ids. It reads the value afresh on every
 * call and caches nothing.
 */
package com.jh.sdk;

import android.text.TextUtils;

import com.common.common.KeyboardUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/** The ad SDKs' settings from the online config: the AdVanta ad ids ("advanta_ids", comma-separated). */
public class SdkConfigManager {
    private static final SdkConfigManager instance = new SdkConfigManager();

    public static SdkConfigManager getInstance() {
        return instance;
    }

    public Set<String> getAdVantaSet() {
        Set<String> ids = new LinkedHashSet<>();
        String value = KeyboardUtil.getOnlineConfigParams("advanta_ids");
        // A missing or empty value gives an empty set, not null.
        if (!TextUtils.isEmpty(value)) {
            for (String id : value.split(",")) {
                // Pieces are trimmed, blanks dropped and repeats merged in first order: " a, b,,a"
                // gives [a, b].
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }
}
