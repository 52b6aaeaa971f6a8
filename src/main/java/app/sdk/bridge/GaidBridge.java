/*
 * init looks up the GAID provider once, starts it and keeps it in a static field. getGaid returns
 * null until init has found a provider.
 */
package app.sdk.bridge;

import com.common.route.gaid.GaidProvider;

import servicelocator.ServiceLocator;

public class GaidBridge {
    private static GaidProvider gaidProvider;

    public static void init() {
        gaidProvider = ServiceLocator.getInstance().getService(GaidProvider.class);
        if (gaidProvider != null) {
            gaidProvider.initGaid();
        }
    }

    public static String getGaid() {
        if (gaidProvider != null) {
            return gaidProvider.getGAID();
        }
        return null;
    }

}
