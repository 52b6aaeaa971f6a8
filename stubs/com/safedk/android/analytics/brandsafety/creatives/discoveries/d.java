package com.safedk.android.analytics.brandsafety.creatives.discoveries;

import com.safedk.android.analytics.brandsafety.creatives.infos.CreativeInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for SafeDK's discovery of one ad SDK (the instrumented build names the class d): the
 * creatives it saw, by SafeDK's ad id (field J).
 */
public class d {
    private final Map<String, CreativeInfo> J = new ConcurrentHashMap<>();

    public void addCreativeInfo(CreativeInfo info) {
        J.put(info.getAdId(), info);
    }
}
