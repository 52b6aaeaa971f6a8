/*
 * init looks up the MIIT provider and has it set up its identifiers with the given context, and
 * getOaid reads the OAID from it. getOaid returns null before init or when there is no provider.
 */
package app.sdk.bridge;

import android.content.Context;

import com.common.route.miit.MiitProvider;

import servicelocator.ServiceLocator;

public class MiitBridge {

    private static MiitProvider miitProvider;

    public static void init(Context context) {
        miitProvider = ServiceLocator.getInstance().getService(MiitProvider.class);
        if (miitProvider != null) {
            miitProvider.initIds(context);
        }
    }

    public static String getOaid() {
        if (miitProvider != null) {
            return miitProvider.getOAID();
        }
        return null;
    }
}
