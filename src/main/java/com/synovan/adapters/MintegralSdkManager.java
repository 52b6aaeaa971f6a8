/*
 * Singleton that starts the Mintegral (MBridge) SDK. initPlatforSDK moves the work onto the main
 * thread. initMtgSDK then sets GDPR consent on the SDK from the consent utilities and calls init,
 * and the init listener reports success or failure through the inherited callbacks.
 * updatePrivacyStates separately pushes the age-restriction result to the SDK as the COPPA flag.
 * The mBridgeSDK field is shared by the consent calls and init, and setBridgeSDK can swap it.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.common.UserAppHelper;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomManager;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

public class MintegralSdkManager extends SdkInitManagerBase {

    private int[] PROHIBITED_ADZ_PLAT_ID = new int[] {
            15
    };

    private MintegralSdkManager() {
        // TAG is an inherited field; the private constructor overwrites it for this manager, and
        // getInstance is the only way to create one.
        TAG = "MintegralInitManager ";
    }

    private static MintegralSdkManager instance;
    public static MintegralSdkManager getInstance() {
        if (instance == null) {
            synchronized (MintegralSdkManager.class) {
                if (instance == null) {
                    instance = new MintegralSdkManager();
                }
            }
        }
        return instance;
    }

    private MBridgeSDK mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
    /**
     * 获取不允许初始化的广告对应的平台id
     */
    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(final Context context) {
        // Calls initMtgSDK directly when already on the main thread and otherwise posts it to the
        // main looper, so init always runs on the main thread but may finish after this method
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initMtgSDK(context);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initMtgSDK(context);
                }
            });
        }
    }

    /**
     * 设置Sdk所授权的信息
     */
    @Override
    public void updatePrivacyStates() {
        boolean isAgeRestricted = AgeRestrictionUtil.isAgeRestrictedUser();
        // The age-restriction result becomes the COPPA status, using the application context
        // rather than a caller's context.
        setChildDirected(isAgeRestricted, UserAppHelper.getApplication());
    }

    /**
     * 设置是否面向儿童
     *
     * @param setTFC true：面向儿童；false，不面向儿童
     */
    public void setChildDirected(boolean setTFC, Context context) {

        // A null context skips the call silently; this uses the factory's SDK instance, not the
        // mBridgeSDK field, so setBridgeSDK does not affect it.
        if (context != null) {
            MBridgeSDKFactory.getMBridgeSDK().setCoppaStatus(context, setTFC);
        }
    }

    private void initMtgSDK(Context context){
        boolean userConsent = true;
        // With stable GDPR on, an EEA user who allows personal ads gets info type 1 and consent 1,
        // an EEA user who does not gets 0 and 0, and a non-EEA user gets nothing set on the SDK;
        // with stable GDPR off, both are forced to 1. userConsent only feeds the log line below.
        if(isExecuteStableGDPR(context)) {
            boolean isLocationEea = ConsentUtil.getInstance().isLocationEea(context);
            boolean isAllowPersonalAds = ConsentUtil.getInstance().isAllowPersonalAds(context);

            if (isLocationEea) {
                if(isAllowPersonalAds){
                    mBridgeSDK.setUserPrivateInfoType(context, "authority_all_info", 1);
                    mBridgeSDK.setConsentStatus(context, 1);
                }else{
                    mBridgeSDK.setUserPrivateInfoType(context, "authority_all_info", 0);
                    mBridgeSDK.setConsentStatus(context, 0);
                    userConsent = false;
                }
            }else{
                userConsent = false;
            }
        }else {
            mBridgeSDK.setUserPrivateInfoType(context, "authority_all_info", 1);
            mBridgeSDK.setConsentStatus(context, 1);
        }

        log(" UmpDialogUtil setHasUserConsent "+(userConsent)+" getGDPRCustom "+ GdprCustomManager.getInstance().getGDPRCustom()+" isLocationEea "+ ConsentUtil.getInstance().isLocationEea(context));
        // FIRSTID and SECONDID are inherited fields passed to build the SDK's init configuration
        // map.
        Map<String, String> sdkMap = mBridgeSDK.getMBConfigurationMap(FIRSTID, SECONDID);
        mBridgeSDK.init(sdkMap, context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onInitFail(String errorMsg) {
                // Keeps the failure text in the inherited initErrorMsg field before reporting the
                // failure.
                initErrorMsg = errorMsg;
                OnInitFaile(errorMsg);
            }
        });
    }

    /**
     * Replaces the SDK instance used for the consent settings and init; it changes behaviour only
     * if called before initMtgSDK runs.
     */
    public void setBridgeSDK(MBridgeSDK mBridgeSDK) {
        this.mBridgeSDK = mBridgeSDK;
    }
}
