/*
 * Lazily created singleton that sets up the BidMachine SDK. initPlatforSDK works out a consent
 * flag from the stable-GDPR check and ConsentUtil and passes GDPR subject and consent status to
 * BidMachine. It then initialises the SDK with FIRSTID and reports success to the base class from
 * the SDK callback. updatePrivacyStates applies the age restriction as the COPPA flag.
 */
package com.synovan.adapters;

import android.content.Context;

import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomManager;

import io.bidmachine.BidMachine;
import io.bidmachine.InitializationCallback;

public class BidmachineInitManager extends SdkInitManagerBase {
    /**
     * Returned to the base class by getProhibitedAdzPlatId; it holds the single id 69.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {
            69,
    };

    private static BidmachineInitManager instance;

    /**
     * Created on the first call; the synchronized block stops two threads from each building an
     * instance.
     */
    public static BidmachineInitManager getInstance() {
        if(instance == null){
            synchronized (BidmachineInitManager.class){
                if(instance == null){
                    instance = new BidmachineInitManager();
                }
            }
        }
        return instance;
    }

    private BidmachineInitManager() {
        TAG = "BidmachineInitManager ";
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context context) {
        boolean isHasConsent;
        // There are three cases. Stable GDPR inside the EEA sets consent from the personal-ads
        // choice. Stable GDPR outside the EEA sets nothing on BidMachine. Otherwise both the
        // subject flag and consent are set true.
        if (isExecuteStableGDPR(context)) {
            boolean isLocationEea = ConsentUtil.getInstance().isLocationEea(context);
            boolean isAllowPersonalAds = ConsentUtil.getInstance().isAllowPersonalAds(context);
            if (isLocationEea) {
                if (isAllowPersonalAds) {
                    isHasConsent = true;
                    BidMachine.setSubjectToGDPR(true);
                    BidMachine.setConsentStatus(true);

                }else {
                    isHasConsent = false;
                    BidMachine.setSubjectToGDPR(true);
                    BidMachine.setConsentStatus(false);

                }
            }else {
                // This false value only reaches the log line below; BidMachine receives no GDPR
                // setting in this case.
                isHasConsent = false;
            }
        } else {
            isHasConsent = true;
            BidMachine.setSubjectToGDPR(true);
            BidMachine.setConsentStatus(true);

        }

        log(" UmpDialogUtil setHasUserConsent " + isHasConsent + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom() + " isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));

        // Only onInitialized is handled here, so OnInitSuccess is the only outcome this method
        // reports.
        BidMachine.initialize(context, FIRSTID, new InitializationCallback() {
            @Override
            public void onInitialized() {
                OnInitSuccess("");
            }
        });
    }

    @Override
    public void updatePrivacyStates() {
        BidMachine.setCoppa(AgeRestrictionUtil.isAgeRestrictedUser());
    }

}
