package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * Stand-in for Google UMP's entry point. A form "shown" is counted ({@link #formsShown}) and
 * answered at once with the user's choice a test gives ({@link #setUserAnswer}, the TCF purpose
 * string), which the form stores as IABTCF_PurposeConsents in the default preferences, as UMP does.
 */
public final class UserMessagingPlatform {
    private static final ConsentInformation information = new ConsentInformation();
    private static volatile String userAnswer = "1111111111";
    public static volatile int formsShown;

    private UserMessagingPlatform() {
    }

    public static void setUserAnswer(String purposeConsents) {
        userAnswer = purposeConsents;
        formsShown = 0;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return information;
    }

    /** Shows the consent form only while consent is required. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ConsentInformation.consentStatus == ConsentInformation.REQUIRED) {
                answer(activity);
            }
            listener.onConsentFormDismissed(null);
        });
    }

    /** The privacy options form, which only a user with a form (in the EEA) can open. */
    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ConsentInformation.formAvailable) {
                listener.onConsentFormDismissed(new FormError(2, "Privacy options form is not required."));
                return;
            }
            answer(activity);
            listener.onConsentFormDismissed(null);
        });
    }

    private static void answer(Activity activity) {
        formsShown++;
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", userAnswer).commit();
        ConsentInformation.consentStatus = ConsentInformation.OBTAINED;
    }
}
