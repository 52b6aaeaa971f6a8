/*
 * Declares whether the privacy screen shows for a context, and opening the privacy policy or terms
 * of service.
 */
package com.common.route.privacy;

import android.app.Activity;
import android.content.Context;

public interface PrivacyBaseProvider {
    boolean isShowPrivacy(Context context);
    void gotoPrivacyPolicy(Activity activity);
    void gotoTermsService(Activity activity);
}
