/*
 * Lazily created singleton that starts the Moloco SDK with FIRSTID and a MediationInfo, reports
 * success or failure to the base class and, after success, fetches a bid token whose result is
 * only logged. A value given to setMediationInfo before initPlatforSDK is used for init; otherwise
 * an info with an empty name is created.
 */
package com.synovan.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.Initialization;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.MolocoInitStatus;
import com.moloco.sdk.publisher.MolocoInitializationListener;
import com.moloco.sdk.publisher.init.MolocoInitParams;

public class MolocoInitManager extends SdkInitManagerBase {
    public static final String MOLOCO_TOKEN_WAIT_TIME = "moloco_token_wait_time";
    private static MolocoInitManager instance;
    /**
     * Returned to the base class through getProhibitedAdzPlatId.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {168};

    private MediationInfo mediationInfo;

    /**
     * Created inside a lock on the class on the first call, then the same instance is returned.
     */
    public static MolocoInitManager getInstance() {
        if (instance == null) {
            synchronized (MolocoInitManager.class) {
                if (instance == null) {
                    instance = new MolocoInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    private MolocoInitManager() {
        TAG = "MolocoInitManager ";
    }

    @Override
    public void initPlatforSDK(final Context context) {
        // An info set earlier through setMediationInfo is kept; one is created only when none
        // exists.
        if (mediationInfo == null) {
            mediationInfo = new MediationInfo("");
        }
        MolocoInitParams initParams = new MolocoInitParams(context, FIRSTID, mediationInfo);
        MolocoInitializationListener initializationListener = new MolocoInitializationListener() {
            @Override
            public void onMolocoInitializationStatus(@NonNull MolocoInitStatus molocoInitStatus) {
                // Any status other than SUCCESS is reported as a failure with Moloco's
                // description.
                if (molocoInitStatus.getInitialization() == Initialization.SUCCESS) {
                    OnInitSuccess(molocoInitStatus);
                    // The bid token request uses its own MediationInfo, separate from the one
                    // passed to init.
                    Moloco.getBidToken(new MediationInfo("Adv"), context, new MolocoBidTokenListener() {
                        @Override
                        public void onBidTokenResult(@NonNull String s, @Nullable MolocoAdError.ErrorType errorType) {
                            log("onBidTokenResult ");
                        }
                    });
                } else {
                    OnInitFaile(molocoInitStatus.getDescription());
                }

            }
        };
        Moloco.initialize(initParams, initializationListener);
    }

    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

}
