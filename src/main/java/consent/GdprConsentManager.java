/*
 * Singleton that drives the UMP consent flow and holds the app's view of region and consent.
 * requestConsentInfo starts a request, with a 3-second timeout unless the app is standalone. The
 * success and failure listeners cancel that timeout, queue tasks that call updateConsentState and
 * the report methods, and complete the NewGDPRDelegate unless timedOut is set. Region and consent
 * are kept in memory and mirrored to SharedPreferencesUtil, so isEur and hasUserConsent can answer
 * before any request finishes.
 */
package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.common.common.AppConfig;
import com.common.common.act.v2.ActLifecycleProxy;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.Map;

import app.statistics.StatisticHelper;

public class GdprConsentManager {

    /**
     * Stays null until updateConsentState receives a non-null region; until then isEur reads the
     * saved preference.
     */
    private Boolean locationInEur = null;

    /**
     * Set by every updateConsentState call with a non-null context; while it is null,
     * hasUserConsent falls back to the saved value.
     */
    private Boolean userConsent = null;

    private static GdprConsentManager instance;

    private GdprConsentManager() {

    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static synchronized GdprConsentManager getInstance() {
        if (instance == null) {
            synchronized (GdprConsentManager.class) {
                if (instance == null) {
                    instance = new GdprConsentManager();
                }
            }
        }
        return instance;
    }

    private UmpResultListener resultListener;

    /**
     * Last IABTCF_PurposeConsents string read by updateConsentState. A null or empty value means
     * nothing is stored yet, which gates the from-1 result report and the shown report in
     * ConsentSuccessTask.
     */
    String consentPurposes;

    /**
     * Reset by each requestConsentInfo call and set by its timeout runnable; the listeners read it
     * so the delegate is not completed again after a timeout.
     */
    boolean timedOut;

    public void setResultListener(UmpResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Cleared by the first showPrivacyOptions call made while skipConsent is on, so only that
     * first call runs a consent request instead of showing the options form.
     */
    private boolean firstShow = true;

    /**
     * Read once from AppConfig when the instance is built; false unless SanYiProj is set.
     */
    private final boolean skipConsent = AppConfig.getBoolean("SanYiProj", false);

    public boolean isEur(Context context) {
        if (context !=null) {
            // No region is known in this process yet, so this returns the last persisted value,
            // false by default.
            if (locationInEur == null){
                return SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_is_eur", false);
            }
            return locationInEur;
        }
        return false;
    }

    public boolean hasUserConsent(Context context)
    {
        if (context !=null) {
            if (userConsent == null) {
                // With nothing stored, consent defaults to granted.
                return SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_user_consent", true);
            }
            return userConsent;
        }
        return true;
    }

    final void log(String msg) {
        LogUtil.log("UmpHelper", msg);
    }


    /**
     * from is 0 from the request tasks, 1 after the consent form closes, 2 after the privacy
     * options form closes. A null isEur keeps the earlier region; a null context does nothing.
     * The request task (a pool thread) and the forms (main thread) both call it: one at a time, so
     * a purpose string read before the user's answer cannot overwrite the answer stored after it.
     */
    final synchronized void updateConsentState(Boolean isEur, Context context, int from) {
        // The empty default remains if reading the preference throws, for example when the key
        // holds a non-string value.
        String consentPurposes = "";
        if (context != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                consentPurposes = sharedPref.getString("IABTCF_PurposeConsents", "");
            } catch (Exception e) {

            }
            // The launcher result is reported only while no purpose string is stored. From 1 needs
            // a non-null isEur, because it is unboxed in the listener check.
            if (from == 1 && TextUtils.isEmpty(this.consentPurposes)) {
                reportResult(from, consentPurposes);
                if (resultListener != null && isEur) {
                    resultListener.onResult();
                }
            } else if (from == 2) {
                reportResult(from, consentPurposes);
            }
            // Stored only after the check above, so only the first from-1 call in a process with
            // nothing stored sees an empty value.
            this.consentPurposes = consentPurposes;
            // Consent counts as withheld only when the whole string is exactly "0"; for example,
            // "1011" and "" both give true.
            userConsent = !"0".equals(consentPurposes);

            // From 2 passes null, which keeps the region learned by the earlier request.
            if (isEur!=null) {
                locationInEur = isEur;
            }

            log("mLocationInEUR: " + locationInEur + " mUserConsent: " +
                    userConsent);

            // Persisted so that isEur and hasUserConsent return these values after a restart.
            if (locationInEur!=null){
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_is_eur", locationInEur );
            }
			if (userConsent!=null){
				SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_user_consent", userConsent );
			}
        }
    }

    private void reportResult(int from, String consentPurposes) {
        HashMap<String, Object> properties = new HashMap<>(4);

        // Any from other than 1 is labelled game; in practice only 1 and 2 reach here.
        if (from == 1) {
            properties.put("name", "launcher");
        } else {
            properties.put("name", "game");
        }
        properties.put("result", consentPurposes);
        log("properties: " + properties);
        StatisticHelper.trackEventSync("gdpr_ump_result",properties,1);
    }

    /**
     * umpShow 1 comes from ConsentSuccessTask when the form is available, and 2 from a privacy
     * options form dismissed without error.
     */
    final void reportShowResult(int umpShow) {
        HashMap<String, Object> properties = new HashMap<>(2);
        properties.put("ump_show", umpShow);
        log("properties: " + properties);
        StatisticHelper.trackEventSync("gdpr_ump_result",properties,1);
    }

    final void reportRequestDuration(double durationMs, boolean success) {
        HashMap<String, Object> properties = new HashMap<>(4);
        properties.put("result", success ? "success" : "fail");
        properties.put("_duration", durationMs);
        log("properties: " + properties);
        StatisticHelper.trackEventSync("gdpr_ump_request_duration",properties,1);
    }

    public void requestConsentInfo(Context context, NewGDPRDelegate delegate) {
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // A handler on the main looper holds only this request's timeout, so each listener can
        // clear it with removeCallbacksAndMessages(null).
        Handler handler = new Handler(Looper.getMainLooper());
        timedOut = false;
        ActLifecycleProxy proxy = ActLifecycleProxy.getInstance();
        // In standalone mode no timeout is posted, so only a listener or the non-Activity branch
        // completes the delegate.
        if (!proxy.isStandalone()) {
            // Report a timeout if no consent info arrives within 3 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("requestTimeOut ");
                    timedOut = true;
                    delegate.onComplete(0, 0, "Timeout");
                }
            }, 3000);
        }

        // Both the UMP request and the later form need an Activity; any other context clears the
        // timeout and completes the delegate at once.
        if (context instanceof Activity) {
            long startTime = System.currentTimeMillis();
            consentInformation.requestConsentInfoUpdate((Activity) context, params,
                    new ConsentInfoSuccessListener(this, handler, startTime, consentInformation, context, delegate),
                    new ConsentInfoFailureListener(this, handler, startTime, consentInformation, context, delegate));
        } else {
            handler.removeCallbacksAndMessages(null);
            delegate.onComplete(0, 0, "Activity 为空");
        }
    }

    public void showPrivacyOptions(Context context, int gdprUmpShow, String umpMsg,NewGDPRDelegate delegate) {
        // Non-Activity contexts return without calling the delegate.
        if (!(context instanceof Activity)) return;
       // With skipConsent on, the first call runs the consent request that requestConsentIfNeeded
       // skipped; later calls show the options form.
       if (skipConsent && firstShow){
           firstShow = false;
           requestConsentInfo(context,delegate);
       }else {
           UserMessagingPlatform.showPrivacyOptionsForm(
                (Activity)context,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {
                        // Only a dismissal without error reports the show and rereads the purposes
                        // as from 2; on error, the delegate gets the SDK's error code and message
                        // instead.
                        if (formError == null) {
                            reportShowResult(2);
                            updateConsentState(null, context, 2);
                            delegate.onComplete(gdprUmpShow, 0, "onConsentFormDismissed");
                        } else {
                            log("onConsentFormDismissed, formError getErrorCode: " + formError.getErrorCode() + ", getMessage: " + formError.getMessage());
                            delegate.onComplete(gdprUmpShow, formError.getErrorCode(), formError.getMessage());
                        }

                    }
                });
       }
    }
    public void requestConsentIfNeeded(Context context, NewGDPRDelegate delegate){
        // Completes with zero codes without contacting UMP; the request then runs on the first
        // showPrivacyOptions call.
        if (skipConsent){
            delegate.onComplete(0, 0, "sanyi proj, skip.");
            return;
        }
        requestConsentInfo(context,delegate);
    }
}
