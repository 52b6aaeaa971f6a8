package com.common.route.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface AccountLoginProvider {
    void init(Application application);
    void onActivityPreCreated(Activity activity, Bundle savedInstanceState);
    void initInGameFirstSceneLoadEnd(Context context);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void forceLogin();
    void removeInterruptView();
    void loginComStatic(int loginStateCode, String adjustEvent);
    void doAccountLoginOff();
    void serverLoginApp();
    void serverNoUiLoginApp(String roleId, String serverId, String serverIdlevel);
    void serverLoginAppOtherType(int t);
    void serverSwitchAccount();
    void serverChangeLoginAccount();
    void serverTouristBindThridLogin();
    void serverLoginThirdSDK();
    void serverLoginShowUserCenter();
    void serverLoginExit();
    void serverLoginClearInfoStatic();
    void serverClearUserData();
    int serverLoginState();
    String serverLoginGetUserInfo(boolean isAccountId);
    String serverLoginSupportItemInfo();
    void serverLoginGetUnionCode(String skuId, String orderNo);
    void serverLoginGetData(String server);
    void serverLoginGetData1_5(String server);
    void serverLoginGetDataBatch(String server, String dKey);
    void serverLoginUploadData(String server, String cKey, boolean isSave);
    void serverLoginUploadData1_5(String server, String cKey, boolean isSave);
    void serverLoginUploadDataBatch(String server, String map);
}
