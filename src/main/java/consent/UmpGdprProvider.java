/*
 * GDPRProvider that delegates to the GdprConsentManager singleton, fetched through manager() on
 * each call. The launcher and in-app entry points ask the manager to request consent or to show
 * privacy options. The queries combine its isEur and hasUserConsent, some with the Context passed
 * in and others with UserApp.curApp(). Outside the EEA, the engagement and personal-ads checks
 * pass without consent.
 */
package consent;

import android.content.Context;

import com.common.common.UserApp;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

/**
 * The GDPR provider: consent through Google UMP ({@link GdprConsentManager}). The region and the
 * user's consent are the ones the manager stored.
 */
public class UmpGdprProvider implements GDPRProvider {

    private GdprConsentManager manager() {
        return GdprConsentManager.getInstance();
    }

    @Override
    public void init(Context context) {
        // Called only so the manager singleton is obtained early; the result is discarded.
        manager();
    }

    @Override
    public void showGDPRInLauncher(Context context, NewGDPRDelegate delegate) {
        manager().requestConsentIfNeeded(context, delegate);
    }

    @Override
    public void showGDPRInApp(Context context, int gdprIndex, String iabVendor, NewGDPRDelegate delegate) {
        manager().showPrivacyOptions(context, gdprIndex, iabVendor, delegate);
    }

    @Override
    public boolean locationInEeaOrUnknown() {
        return manager().isEur(UserApp.curApp());
    }

    @Override
    public void setUmpResultListener(UmpResultListener listener) {
        manager().setResultListener(listener);
    }

    @Override
    public boolean isUseUmp() {
        return true;
    }

    @Override
    public boolean isSatisfiedGDPREngagement() {
        return !manager().isEur(UserApp.curApp()) || manager().hasUserConsent(UserApp.curApp());
    }

    @Override
    public boolean isAllowShowPersonalAds(Context context) {
        return !manager().isEur(context) || manager().hasUserConsent(context);
    }

    /** 0: outside the EEA, 1: in it with consent, 2: in it without. */
    @Override
    public int getGDPRStateCode(Context context) {
        if (!manager().isEur(context)) {
            return 0;
        }
        return manager().hasUserConsent(context) ? 1 : 2;
    }

    @Override
    public boolean canCollectDataInEEA(Context context) {
        // Unlike the checks above, this ignores the region: without consent it returns false even
        // outside the EEA.
        return manager().hasUserConsent(context);
    }
}
