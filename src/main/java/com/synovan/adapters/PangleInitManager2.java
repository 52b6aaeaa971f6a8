/*
 * Singleton that initializes the Pangle SDK (PAGSdk) for the base init manager and fetches bidding
 * tokens. buildConfig builds a PAGConfig from the app id, GDPR consent, the age-restriction hook,
 * and the optional user data and adx id. setUserData and setAdxId therefore affect only an init
 * that runs after they are called. Init results are posted to the main looper before OnInitSuccess
 * or OnInitFaile is called.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.bidding.PAGBiddingRequest;
import com.bytedance.sdk.openadsdk.api.init.PAGBidCallback;
import com.bytedance.sdk.openadsdk.api.init.PAGBidError;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.common.common.UserApp;
import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomManager;
import com.jh.utils.LogUtil;

public class PangleInitManager2 extends SdkInitManagerBase {

    static PangleInitManager2 instance;
    
   private PangleInitManager2() {
        super();
        TAG = "TTInitManager ";
    }

    // 需要禁止使用的渠道（禁止id）
    private int[] PROHIBITED_ADZ_PLAT_ID = { 5 };

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }
    
    private String userData="";

    public void setUserData(String userData) {
        this.userData = userData;
    }
    private String adxId="";

    public void setAdxId(String adxId) {
        this.adxId = adxId;
    }
    
    
    public static PangleInitManager2 getInstance() {
        if (instance == null) {
            synchronized (PangleInitManager2.class) {
                if (instance == null) {
                    instance = new PangleInitManager2();
                }
            }
        }
        return instance;
    }


    private PAGConfig buildConfig(Context context,String appId) {
        // 初始化sdk 设置appid
        PAGConfig.Builder builder = new PAGConfig.Builder()
                .appId(appId)
                // Disable multi-process feature.
                .supportMultiProcess(false);
        // The GDPR consent flag goes into the config only when the stable-GDPR path runs.
        // Otherwise none is set, and the log below prints true.
        boolean hasUserConsent=true;
        if(isExecuteStableGDPR(context)){
            boolean isEea = ConsentUtil.getInstance().isLocationEea(context);
            boolean isAllowPersonalAds = ConsentUtil.getInstance().isAllowPersonalAds(context);
            
            LogUtil.LogDByDebug("Pangle Adapter 初始化 GDPR是否位于欧盟："+isEea+" GDPR是否同意个性化广告："+isAllowPersonalAds);
            
            // Consent is 1 only when the user is in the EEA and allows personal ads. Being in the
            // EEA without permission, or being outside the EEA, both give 0.
            if ( isEea && isAllowPersonalAds) {
                hasUserConsent = true;
            } else {
                hasUserConsent = false;
            }
            builder.setGDPRConsent(hasUserConsent ? 1 : 0);
        }
        LogUtil.LogDByDebug(" TTInitManager UmpDialogUtil setHasUserConsent " + hasUserConsent + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom() + " isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));
        builder= updatePrivacyStates(builder);
        
        // Empty values are skipped, so the default "" leaves the builder unchanged.
        if (!TextUtils.isEmpty(userData)) {
            builder.setUserData(userData);
        }
        if (!TextUtils.isEmpty(adxId)) {
            builder.setAdxId(adxId);
        }
        return builder.build();
    }

    @Override
    public void initPlatforSDK(Context context) {
        // FIRSTID from the base class is used as the app id.
        PAGSdk.init(context, buildConfig(context,FIRSTID), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                // SDK callbacks are moved to the main thread before the base is notified.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 成功回调
                        OnInitSuccess("");
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The stored error is the code joined directly to the message; for
                        // example, code 4000 with "timeout" gives "4000timeout".
                        initErrorMsg = code + msg;
                        // 失败回调
                        OnInitFaile(code + msg);
                    }
                });
            }
        });
    }
    
    public interface BidTokenCallback2{
        void onBidtokenSuccess(String biddingToken);
        
        void onBidtokenFail(String errTips);
    }
    
    public void getBiddingToken(BidTokenCallback2 callback) {
        PAGBiddingRequest biddingRequest = new PAGBiddingRequest();
        // The token request always uses adx id "998", whatever the adxId field holds.
        biddingRequest.setAdxId("998");
        
        // The result arrives asynchronously. If callback is null, both success and failure are
        // dropped.
        PAGSdk.getBiddingToken(UserApp.curApp(), biddingRequest, new PAGBidCallback() {
            @Override
            public void onBiddingTokenFailed(PAGBidError pagBidError) {
                //  this callback is called when the bidding token fails to be created
                if (callback != null) {
                    String msg = pagBidError.getMessage();
                    callback.onBidtokenFail(msg);
                }
            }
            
            @Override
            public void onBiddingTokenCollected(String s) {
                if (callback != null) {
                    callback.onBidtokenSuccess(s);
                }
                //  this callback is called when the bidding token is successfully created
            }
        });
    }
    

    public PAGConfig.Builder setChildDirected(boolean isAgeRestrictedUser,PAGConfig.Builder builder) {
        // The builder is returned unchanged, and isAgeRestrictedUser has no effect here.
        return builder;
    }

    public PAGConfig.Builder updatePrivacyStates(PAGConfig.Builder builder) {
        
        // The age hook runs only when an age can be returned.
        if (AgeRestrictionUtil.canReturnAge()) {
            builder= setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser(), builder);
        }
        return builder;
    }
}
