/*
 * Static facade over the GDPR provider found through ServiceLocator, used for consent dialogs,
 * consent state and data-collection checks. Every method looks the provider up again on each call
 * rather than caching it. When no provider is registered, each method falls back to a fixed answer
 * or does nothing instead of failing.
 */
package app.privacy;

import android.content.Context;

import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import servicelocator.ServiceLocator;

public class GdprHelper {
    public static void showGdprInLauncher(Context context, final NewGDPRDelegate delegate) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        if (provider == null) {
            // With no provider the delegate still completes, with fixed codes -1 and 1, so callers
            // waiting on the launcher dialog are not left hanging.
            if (delegate != null) {
                delegate.onComplete(-1, 1, "");
            }
        } else {
            provider.showGDPRInLauncher(context, delegate);
        }
    }

    public static boolean isLocationInEeaOrUnknown() {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        // With no provider, the location is treated as outside the EEA.
        return provider == null ? false : provider.locationInEeaOrUnknown();
    }

    public static void setUmpListener(UmpResultListener listener) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        if (provider != null) {
            provider.setUmpResultListener(listener);
        }
    }

    public static boolean isUseUmp() {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        // Without a provider, UMP use is reported as true.
        return provider == null ? true : provider.isUseUmp();
    }

    public static boolean isGdprConsentSatisfied() {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        // A missing provider counts as consent not satisfied.
        return provider == null ? false : provider.isSatisfiedGDPREngagement();
    }

    public static boolean isPersonalAdsAllowed(Context context) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        // Personalised ads are allowed when no provider is registered.
        return provider == null ? true : provider.isAllowShowPersonalAds(context);
    }

    public static void showGdprInApp(Context context, int gdprIndex, String iabVendor, final NewGDPRDelegate delegate) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        if (provider == null) {
            // Same fallback completion as the launcher path: codes -1 and 1 go to the delegate if
            // one is given.
            if (delegate != null) {
                delegate.onComplete(-1, 1, "");
            }
        } else {
            provider.showGDPRInApp(context, gdprIndex, iabVendor, delegate);
        }
    }

    public static int getGdprStateCode(Context context) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        // State code 0 is returned when no provider exists.
        return provider == null ? 0 : provider.getGDPRStateCode(context);
    }

    public static boolean canCollectData(Context context) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        // Data collection is permitted by default without a provider.
        return provider == null ? true : provider.canCollectDataInEEA(context);
    }

    public static void initGdpr(Context context) {
        GDPRProvider provider = ServiceLocator.getInstance().getService(GDPRProvider.class);
        if (provider != null) {
            provider.init(context);
        }
    }
}
