/*
 * Lazily created singleton that starts the Vungle SDK with the application context and FIRSTID,
 * sets GDPR status once init succeeds, and then reports success or failure to the base class.
 * COPPA status is set from the age restriction check whenever updatePrivacyStates runs.
 */
package com.synovan.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomManager;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

public class VungleInitManager extends SdkInitManagerBase {
    private static VungleInitManager instance;
    /**
     * Returned to the base class through getProhibitedAdzPlatId.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {7};


    /**
     * Created inside a lock on the class on the first call, then the same instance is returned.
     */
    public static VungleInitManager getInstance() {
        if (instance == null) {
            synchronized (VungleInitManager.class) {
                if (instance == null) {
                    instance = new VungleInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    private VungleInitManager() {
        TAG = "VungleInitManager ";
    }

    @Override
    public void initPlatforSDK(final Context context) {
        // An exception thrown while starting init is only logged, so neither success nor failure
        // reaches the base class in that case.
        try {
            VungleAds.init(UserAppHelper.getApplication().getApplicationContext(),
                    FIRSTID, new InitializationListener() {
                        @Override
                        public void onSuccess() {
                            // When stable GDPR handling applies, status is set only for EEA users,
                            // using whether personalised ads are allowed; for other users no
                            // status is set. When it does not apply, status is set to true.
                            // Success is reported afterwards in every case.
                            boolean isNeedRequestGDPR = isExecuteStableGDPR(context);
                            boolean isSetGDPRSubject = true;
                            if (isNeedRequestGDPR) {
                                isSetGDPRSubject = ConsentUtil.getInstance().isLocationEea(context);
                                boolean isAllowRequest = ConsentUtil.getInstance().isAllowPersonalAds(context);
                                if (isSetGDPRSubject) {
                                    VunglePrivacySettings.setGDPRStatus(isAllowRequest, "");
                                }
                            } else {
                                VunglePrivacySettings.setGDPRStatus(true, "");
                            }
                            log(" UmpDialogUtil setHasUserConsent " + isSetGDPRSubject + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom() + " isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));
                            OnInitSuccess("");
                        }

                        @Override
                        public void onError(@NonNull VungleError vungleError) {
                            if (vungleError != null) {
                                // The error message is stored in initErrorMsg before the failure
                                // is reported with the error object.
                                initErrorMsg = vungleError.getErrorMessage();
                            }
                            OnInitFaile(vungleError);
                        }
                    });
        } catch (Exception exception) {
            log(exception.getLocalizedMessage());
        }
    }

    public void setChildDirected(boolean isChildDirected) {
        VunglePrivacySettings.setCOPPAStatus(isChildDirected);
    }

    @Override
    public void updatePrivacyStates() {
        // Age-restricted users are flagged to Vungle as child-directed; others are flagged as not
        // child-directed.
        boolean setTagForChildDirectedTreatment = AgeRestrictionUtil.isAgeRestrictedUser();
        setChildDirected(setTagForChildDirectedTreatment);
    }


}
