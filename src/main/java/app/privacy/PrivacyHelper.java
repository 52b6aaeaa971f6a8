/*
 * Static entry points for the privacy prompt and the privacy policy and terms pages. They are
 * routed to a PrivacyBaseProvider that is fetched lazily from ServiceLocator and cached in a
 * static field. Calls that reach the provider do nothing, or answer false, when none is
 * registered.
 */
package app.privacy;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.common.common.managers.PrivacyDelegate;
import com.common.common.utils.LogUtil;
import com.common.route.privacy.PrivacyBaseProvider;
import servicelocator.ServiceLocator;

public class PrivacyHelper {

    /**
     * Cached provider; it stays null until a lookup succeeds.
     */
    private static PrivacyBaseProvider privacyProvider = null;

    public static boolean isShowPrivacy(Context context) {
        LogUtil.log("COM-PrivacyHelper", "method isShowPrivacy");
        PrivacyBaseProvider provider = getProvider();
        // Without a provider, the privacy prompt is reported as not needed.
        return provider != null ? provider.isShowPrivacy(context) : false;
    }

    @JavascriptInterface
    public static void gotoPrivacyPolicyStatic(Activity context) {
        LogUtil.log("COM-PrivacyHelper", "method gotoPrivacyPolicyStatic");
        PrivacyBaseProvider provider = getProvider();
        if (provider != null) {
            provider.gotoPrivacyPolicy(context);
        }
    }

    @JavascriptInterface
    public static void gotoTermsServiceStatic(Activity context) {
        LogUtil.log("COM-PrivacyHelper", "method gotoTermsServiceStatic");
        PrivacyBaseProvider provider = getProvider();
        if (provider != null) {
            provider.gotoTermsService(context);
        }
    }

    public static void reset() {
    }

    public static void init(Context context, PrivacyDelegate callback) {
    }

    public static void setDelegate(Context context, PrivacyDelegate delegate) {
    }

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isLegacyMode() {
        return false;
    }

    public static boolean shouldAutoAccept() {
        return true;
    }

    // Looks up the privacy provider once and caches it
    private static PrivacyBaseProvider getProvider() {
        // A provider once found is kept for the rest of the process, while a null lookup is tried
        // again on the next call.
        if (privacyProvider == null) {
            privacyProvider = ServiceLocator.getInstance().getService(PrivacyBaseProvider.class);
        }
        return privacyProvider;
    }
}
