package com.weltaria.ad.googlepay;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.common.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.weltaria.common.utils.yRJ;

import java.util.List;

/**
 * 支付网络请求工具类，调用DBT网络请求工具类执行请求
 */
public class DBTPayNetUtil {

    private final static String BASEURL = "https://pay.example:8449";

    /**
     * 异步查询谷歌支付信息
     *
     * @param spList 查询项列表
     */
    public static void querySubsStatus(List<QuerySubsRequest.QueryItem> spList, DBTNetCallback<QuerySubsResponse> callback) {
        QuerySubsRequest request = new QuerySubsRequest();
        request.setPkg(UserApp.curApp().getPackageName());
        request.setSpList(spList);
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            request.setDbtId(yRJ.YUaL(UserAppHelper.curApp()));
        } else {
            request.setDbtId(UserAppHelper.getUmengAppKey());
        }
        request.setGameId(UserAppHelper.getGameId());
        request.setAppVer(UserAppHelper.getVersionName(UserAppHelper.curApp()));
        request.setChnl(UserAppHelper.getAppChannel());
        request.setModel(UserAppHelper.getMode());
        request.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        request.setDeviceId(UserAppHelper.getDeviceId(false));
        request.setInstVer(BaseActivityHelper.getInstallVersion(UserAppHelper.curApp()));
        DBTNetUtil.post(request, BASEURL, "/PayServer/publish/querySubStatus.do", new TypeToken<QuerySubsResponse>() {
        }.getType(), callback);
    }
}
