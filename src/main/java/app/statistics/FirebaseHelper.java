/*
 * Static facade over FirebaseProvider and FCMProvider from ServiceLocator. It covers analytics
 * events, user properties, consent, instance-id reporting and push messages. The FirebaseProvider
 * is looked up lazily and cached, while FCMProvider is looked up fresh on each call. There is no
 * initialization gate: each call goes through when a provider exists and does nothing otherwise.
 */
package app.statistics;

import android.content.Context;
import android.os.Bundle;

import com.common.route.statistic.firebase.FCMProvider;
import com.common.route.statistic.firebase.FirebaseProvider;

import java.util.Map;

import servicelocator.ServiceLocator;

public class FirebaseHelper {
    /**
     * Cached after the first lookup that finds a service; a null result is retried on the next
     * call.
     */
    private static FirebaseProvider provider;

    public static void setDmaConsent() {
        FirebaseProvider f = getProvider();
        if (null != f) {
            f.setDMAConsent();
        }
    }

    private static FirebaseProvider getProvider() {
        if (null == provider) {
            provider = ServiceLocator.getInstance().getService(FirebaseProvider.class);
        }
        return provider;
    }

    public static void logEventBundle(String event, Bundle bundle) {
        FirebaseProvider p = getProvider();
        if (null != p) {
            p.onEventBundle(event, bundle);
        }
    }

    public static void logEventMap(String event, Map<String, Object> map) {
        FirebaseProvider p = getProvider();
        if (null != p) {
            p.onEventMap(event, map);
        }
    }


    /**
     * Packs the ad revenue into a Bundle and sends it through logEventBundle under the caller's
     * event name. The float price is widened to double, so 1.5f becomes 1.5, while 0.1f becomes
     * about 0.10000000149. platform is sent as its decimal string, so 3 becomes "3", and
     * netPrecision stays an int.
     */
    public static void logAdRevenue(String eventName, float price, int platform, String adFormat, String mediationSource, int netPrecision) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", (double) price);
        bundle.putString("ad_platform", String.valueOf(platform));
        bundle.putString("ad_source", mediationSource);
        bundle.putString("ad_format", adFormat);
        bundle.putInt("precision_type", netPrecision);
        bundle.putString("currency", "");
        logEventBundle(eventName, bundle);
    }

    /**
     * Passes an empty Bundle rather than null, so the provider always receives a bundle object
     * from this path.
     */
    public static void logEvent(String eventKey) {
        logEventBundle(eventKey, new Bundle());
    }

    public static void initAnalytics(Context context) {
        // This local shadows the static field but holds the same cached value that getProvider
        // returns.
        FirebaseProvider provider = FirebaseHelper.getProvider();
        if (null != provider) {
            provider.initAnalytics(context);
        }
    }

    public static void setUserProperty(String key, String value) {
        FirebaseProvider provider = FirebaseHelper.getProvider();
        if (null != provider) {
            provider.setUserProperty(key, value);
        }
    }

    /**
     * The bundle is handed on only when a provider exists and accepts it as a valid FCM bundle;
     * any other bundle is ignored without a log line.
     */
    public static void receiveFcmMessage(Bundle bundle) {
        FCMProvider fcmProvider = ServiceLocator.getInstance().getService(FCMProvider.class);
        if (fcmProvider == null || !fcmProvider.isValidFCMBundle(bundle)) {
            return;
        }
        fcmProvider.receiveMessageFromBundle(bundle);
    }

    public static void initFcm() {
        FCMProvider provider = ServiceLocator.getInstance().getService(FCMProvider.class);
        if (provider != null) {
            provider.fcmInit();
        }
    }

    /**
     * The whole check-and-report step is left to the provider, and nothing is returned to the
     * caller.
     */
    public static void checkInstanceId() {
        FirebaseProvider firebaseProvider = getProvider();
        if (firebaseProvider != null) {
            firebaseProvider.checkAndReportInstanceId();
        }
    }
}
