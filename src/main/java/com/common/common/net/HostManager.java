package com.common.common.net;

/**
 * Base URLs of the SDK's servers by service name. Their hosts are placeholders under ".example",
 * which the request queue sends to the configured server (see com.android.volley.VolleySingleton).
 */
public class HostManager {
    private static final HostManager INSTANCE = new HostManager();

    public static HostManager getInstance() {
        return INSTANCE;
    }

    public String getHost(String name) {
        return "https://" + name + ".example";
    }
}
