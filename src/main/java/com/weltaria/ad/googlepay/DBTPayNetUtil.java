/*
 * Sends a subscription status query to the pay server. querySubsStatus fills a QuerySubsRequest
 * with the given items and with package, device, app-version, channel and OS details from the
 * running app, then hands it to DBTNetUtil.post, which delivers a QuerySubsResponse or an error
 * code to the callback asynchronously.
 */
package com.weltaria.ad.googlepay;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.common.common.AppType;
import com.common.common.KeyboardUtil;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.AppKeyHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DeviceIdProvider;
import com.common.pay.ResultCallback;

import java.util.List;

/**
 * 支付网络请求工具类，调用DBT网络请求工具类执行请求
 */
public class DBTPayNetUtil {

    /**
     * Scheme, host and explicit port only; the API path is appended by DBTNetUtil.
     */
    private final static String BASEURL = "https://pay.example:8449";

    /**
     * 异步查询谷歌支付信息
     *
     * @param spList 查询项列表
     */
    public static void querySubsStatus(List<QuerySubsRequest.QueryItem> spList, ResultCallback<QuerySubsResponse> callback) {
        QuerySubsRequest request = new QuerySubsRequest();
        request.setPkg(UserApp.curApp().getPackageName());
        request.setSpList(spList);
        // The dbtId differs by app type: SDK-type apps send a device id from DeviceIdProvider, and
        // every other type sends the app key.
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            request.setDbtId(DeviceIdProvider.getDeviceIdFor(UserApp.curApp()));
        } else {
            request.setDbtId(UserAppHelper.getAppKey(UserApp.curApp()));
        }
        request.setGameId(CommonUtil.getGameId(UserApp.curApp()));
        request.setAppVer(AppKeyHelper.getInstance().getVersionName(UserApp.curApp()));
        request.setChnl(ChannelUtil.getInstance().getAppChannel());
        request.setModel(UserAppHelper.getDeviceModel());
        request.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        request.setDeviceId(UserAppHelper.getDeviceInfoString(false));
        request.setInstVer(KeyboardUtil.getInstallVersion(UserApp.curApp()));
        // The anonymous TypeToken subclass keeps the generic type, so Gson in the success listener
        // can build a QuerySubsResponse from the decrypted reply.
        DBTNetUtil.post(request, BASEURL, "/PayServer/publish/querySubStatus.do", new TypeToken<QuerySubsResponse>() {
        }.getType(), callback);
    }
}
