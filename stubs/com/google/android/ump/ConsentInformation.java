package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google UMP's ConsentInformation. There is no consent server here: whether the user
 * is in the EEA (consent required) or the update fails is what a test gives ({@link #setEea},
 * {@link #setUpdateError}); the answer comes on the main looper.
 */
public class ConsentInformation {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static volatile boolean eea;
    private static volatile FormError updateError;
    static volatile int consentStatus = UNKNOWN;
    static volatile boolean formAvailable;

    ConsentInformation() {
    }

    /** The user's region as the consent server would find it; clears the state of earlier updates. */
    public static void setEea(boolean inEea) {
        eea = inEea;
        updateError = null;
        consentStatus = UNKNOWN;
        formAvailable = false;
    }

    public static void setUpdateError(FormError error) {
        updateError = error;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateError != null) {
                failure.onConsentInfoUpdateFailure(updateError);
                return;
            }
            formAvailable = eea;
            if (consentStatus != OBTAINED) {
                consentStatus = eea ? REQUIRED : NOT_REQUIRED;
            }
            success.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }
}
