/*
 * Initializes the Pangle SDK once per process through a lazily created singleton. initPlatforSDK
 * builds a PAGMConfig from the base class's FIRSTID, the GDPR consent state, the child-directed
 * flag and optional user data, then calls PAGMSdk.init. Both the success and failure callbacks are
 * posted to the main looper before they reach the base class's OnInitSuccess or OnInitFaile. The
 * config is built at init time, so setUserData only affects the config if it is called before
 * initPlatforSDK.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.PAGMInitSuccessModel;
import com.bytedance.sdk.openadsdk.api.init.PAGMConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

import com.jh.utils.AgeRestrictionUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomManager;
import com.jh.utils.LogUtil;

public class PangleInitManager extends SdkInitManagerBase {

    /**
     * Passed to the config only when non-empty.
     */
    private String userData = "";
    static PangleInitManager instance;

    /**
     * The lock is taken only while no instance exists, and the second check inside it keeps
     * concurrent first calls from creating two instances.
     */
    public static PangleInitManager getInstance() {
        if (instance == null) {
            synchronized (PangleInitManager.class) {
                if (instance == null) {
                    instance = new PangleInitManager();
                }
            }
        }

        return instance;
    }

    private PangleInitManager(){
        // Prefix used by the base class's log output.
        TAG = "PangleJHInitManager ";
    }

    @Override
    public void initPlatforSDK(final Context context) {
        log("init start appid " + FIRSTID);
        PAGMConfig pagConfig = buildConfig(context, FIRSTID);
        PAGMSdk.init(context, pagConfig, new PAGMSdk.PAGMInitCallback() {
            @Override
            public void success(PAGMInitSuccessModel pagmInitSuccessModel) {
                log("init success");
                // The result is handed to the main thread, so the base class's handlers run there
                // whichever thread the SDK calls back on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnInitSuccess("");
                    }
                });
            }

            @Override
            public void fail(final PAGErrorModel pagErrorModel) {
                log("init fail " + pagErrorModel.getErrorCode() + " " + pagErrorModel.getErrorMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The error message is stored before the failure handler runs, so that
                        // handler can read it.
                        initErrorMsg = pagErrorModel.getErrorMessage();
                        OnInitFaile(pagErrorModel.getErrorMessage());
                    }
                });
            }
        });
    }

    public PAGMConfig.Builder setChildDirected(boolean childDirected, PAGMConfig.Builder builder) {
        // Maps the boolean to the integer flag the builder takes: true is 1, false is 0.
        builder.setChildDirected(childDirected ? 1 : 0);
        return builder;
    }

    private PAGMConfig buildConfig(Context context, String appId) {
        PAGMConfig.Builder pagmConfigBuilder = new PAGMConfig.Builder().appId(appId).debugLog(false).supportMultiProcess(false);
        // Only feeds the log line below. Traced: under the stable GDPR path, EEA with consent sets
        // consent 1 and leaves it true; EEA without consent sets 0 and leaves it false; outside
        // the EEA no consent is set and it stays false. The other path sets consent 1 and leaves
        // it true.
        boolean setGdprConsent = true;
        if(isExecuteStableGDPR(context)){
            setGdprConsent = false;
            boolean isLocationEea = ConsentUtil.getInstance().isLocationEea(context);
            boolean isAllowPersonalAds = ConsentUtil.getInstance().isAllowPersonalAds(context);
            LogUtil.LogDByDebug("Pangle Adapter 初始化 GDPR是否位于欧盟：" + isLocationEea + " GDPR是否同意个性化广告：" + isAllowPersonalAds);
            if (isLocationEea) {
                if (isAllowPersonalAds){
                    pagmConfigBuilder.setGDPRConsent(1);
                    setGdprConsent = true;
                }else {
                    pagmConfigBuilder.setGDPRConsent(0);
                }
            }
        }else {
            pagmConfigBuilder.setGDPRConsent(1);
        }

        LogUtil.LogDByDebug(" TTInitManager UmpDialogUtil setHasUserConsent " + setGdprConsent + " getGDPRCustom " + GdprCustomManager.getInstance().getGDPRCustom() +" isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));

        // Age-based settings are applied after GDPR and before the user data.
        pagmConfigBuilder = updatePrivacyStates(pagmConfigBuilder);
        if (!TextUtils.isEmpty(userData)) {
            pagmConfigBuilder.setUserData(userData);
        }
        return pagmConfigBuilder.build();
    }

    public void setUserData(String data) {
        userData = data;
    }

    public PAGMConfig.Builder updatePrivacyStates(PAGMConfig.Builder builder) {
        // The child-directed flag is set only when an age can be returned; otherwise the builder
        // is left without it.
        if (AgeRestrictionUtil.canReturnAge()) {
            builder = setChildDirected(AgeRestrictionUtil.isAgeRestrictedUser(),builder);
        }
        return builder;
    }
}
