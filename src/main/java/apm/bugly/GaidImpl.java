/*
 * Keeps the advertising ID both in memory and in shared preferences, under the prefix
 * "IDS_INFO_FETCHED_" plus an id. initGaid loads the stored value first, then queries Google Play
 * services and passes the result to cacheGaid. cacheGaid writes and calls GaidSyncHelper.sync only
 * when the value is new or has changed. getGAID returns the in-memory value only when
 * PrivacyHelper.shouldAutoAccept is true.
 */
package apm.bugly;

import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.LogUtil;
import com.common.route.gaid.GaidProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.privacy.PrivacyHelper;

import java.io.IOException;

import app.statistics.GaidSyncHelper;

/**
 * gaid实现类
 */
public class GaidImpl implements GaidProvider {
    private String tag = "GaidProviderImp";
    private String cachedGaid;

    /**
     * 读取缓存的指定key的gaid信息
     *
     * @param id gaid 对应的信息id
     * @return gaid信息字符串
     */
    public static String readCachedGaid(String id) {
        String readValue = null;
        if (!TextUtils.isEmpty(id)) {
            String key = "IDS_INFO_FETCHED_" + id;
            readValue = SharedPreferencesUtil.getInstance().getString(
                            UserAppHelper.getApplication(), key, null);
        }
        return readValue;
    }

    /**
     * 按需要替换、写入gaid信息
     *
     * @param id    gaid对应key的缓存信息id
     * @param value gaid对应key的缓存信息字符串
     */
    public void cacheGaid(String id, String value) {
        if (null == value) {
            return;
        }

        if (!TextUtils.isEmpty(id)) {
            String key = "IDS_INFO_FETCHED_" + id;
            String oldValue = SharedPreferencesUtil.getInstance().getString(
                    UserAppHelper.getApplication(), key, null);
            // An identical value skips both the write and the sync. For example, with "abc" stored
            // and "abc" fetched nothing happens, so sync runs only on the first fetch or after the
            // ID changes.
            if (TextUtils.isEmpty(oldValue) || !oldValue.equals(value)) {
                LogUtil.logDefault("满足" + id + "存储条件");
                cachedGaid = value;
                SharedPreferencesUtil.getInstance().setString(
                        UserAppHelper.getApplication(), key,value);
                GaidSyncHelper.sync();
            }
        }
    }

    /**
     * 获取缓存的gaid，不满足条件时返回null
     *
     * @return gaid信息字符串
     */
    @Override
    public String getGAID() {
        if (PrivacyHelper.shouldAutoAccept()) {
            return cachedGaid;
        } else {
            return null;
        }
    }

    /**
     * gaid调用初始化
     */
    @Override
    public void initGaid() {
        // The stored value is loaded before the Play services call, so getGAID still has a value
        // if that call throws.
        cachedGaid = readCachedGaid("gaid");
        try {
            // This Play services call blocks while it reaches the service, so initGaid should run
            // off the main thread.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                    UserAppHelper.getApplication());
            cacheGaid("gaid", advertisingIdInfo.getId());
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            UserAppHelper.log2(tag, "获取GAID异常");
        }
    }

}
