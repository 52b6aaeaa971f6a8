/*
 * Singleton that starts the InMobi SDK on the main thread with a consent JSON built from the GDPR
 * state, and reports the outcome through the inherited OnInitSuccess and OnInitFaile callbacks. It
 * also passes the age-restriction state to InMobi. consentObject lives across calls: each init
 * writes its keys into that same object, and setConsetObject can replace the object before the
 * next init.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiInitManager extends SdkInitManagerBase {
    /**
     * The single platform id, 3, returned by getProhibitedAdzPlatId.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {3};
    static InmobiInitManager instance;
    /**
     * Keys are written into this object in place, so keys from an earlier init stay unless
     * overwritten.
     */
    private JSONObject consentObject = new JSONObject();

    private InmobiInitManager() {
        TAG = "InmobiInitManager ";
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static InmobiInitManager getInstance() {
        if (instance == null) {
            synchronized (InmobiInitManager.class) {
                if (instance == null) {
                    instance = new InmobiInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(final Context context) {
        // Callers on the main thread initialize at once; any other thread posts the work to the
        // main looper, so init always runs there, but later.
        if (Looper.myLooper() == Looper.getMainLooper()){
            initInmobiSDK(context);
        }else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initInmobiSDK(context);
                }
            });
        }
    }

    private void initInmobiSDK(Context context) {
        // This flag only goes into the log line; InMobi receives the consent through
        // consentObject.
        boolean isHasUserConsent = true;
        try {
            // Example: on the stable GDPR path, an EEA user who refused personal ads gets gdpr "1"
            // and gdpr_consent_available false. A non-EEA user adds no keys. Off that path,
            // consent is treated as given.
            if (isExecuteStableGDPR(context)) {
                boolean isEea = ConsentUtil.getInstance().isLocationEea(context);
                boolean isAllowPersonalAds = ConsentUtil.getInstance().isAllowPersonalAds(context);
                if (isEea) {
                    if (isAllowPersonalAds) {
                        isHasUserConsent = true;
                        consentObject.put("gdpr_consent_available", true);
                    } else {
                        isHasUserConsent = false;
                        consentObject.put("gdpr_consent_available", false);
                    }
                    consentObject.put("gdpr", "1");
                } else {
                    isHasUserConsent = false;
                }

            } else {
                isHasUserConsent = true;
                consentObject.put("gdpr_consent_available", true);
                consentObject.put("gdpr", "1");
            }
        }catch (JSONException e){

        }
        log(" UmpDialogUtil setHasUserConsent " + isHasUserConsent + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom() + " isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));
        InMobiSdk.init(context, FIRSTID, consentObject, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(@Nullable Error error) {
                // A non-null error's message is stored in initErrorMsg before the failure is
                // passed on. A null error counts as success with an empty result.
                if (error != null){
                    initErrorMsg = error.getMessage();
                    OnInitFaile(error);
                }else {
                    OnInitSuccess("");
                }

            }
        });
    }

    /**
     * 设置是否为COPPA子取向应用.
     */
    public void setChildDirected(boolean isChildDirected) {
        InMobiSdk.setIsAgeRestricted(isChildDirected);
    }

    @Override
    public void updatePrivacyStates() {
        // Reads the age restriction each time, so calling this after it changes pushes the new
        // value to InMobi.
        boolean isChildDirected = AgeRestrictionUtil.isAgeRestrictedUser();
        setChildDirected(isChildDirected);
    }

    /**
     * The next init sends this object and also writes its own consent keys into it.
     */
    public void setConsetObject(JSONObject consetObject) {
        this.consentObject = consetObject;
    }
}
