/*
 * Process-wide facade for online configuration that wires a cache, a callback registry and a
 * network client together, and forwards each public call to one of them. The cache's request hash
 * is loaded before the client is built, so the first request can send it. Reading a value also
 * checks whether that key has a callback report waiting to be sent.
 */
package app.config;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;

import listener.ConfigSuccessListener;

import java.util.HashMap;

public class OnlineConfig {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OnlineConfig instance;

    public static OnlineConfig getInstance() {
        if(instance ==null){
            synchronized (OnlineConfig.class){
                if(instance==null){
                    instance = new OnlineConfig();
                }
            }
        }
        return instance;
    }

    private final OnlineConfigCache configStore;
    private final OnlineConfigReporter callbacks;
    private final OnlineConfigClient client;

    /**
     * Order matters here: the client receives the cache and registry already created, with the
     * request hash already loaded.
     */
    private OnlineConfig() {
        this.configStore = new OnlineConfigCache();
        this.callbacks = new OnlineConfigReporter();
        configStore.loadRequestHash();
        this.client = new OnlineConfigClient(UserAppHelper.getApplication(), configStore, callbacks);
    }

    public boolean reset(boolean withListener) {
        return client.resetSync(withListener);
    }

    /**
     * 开始上报目前未上报的
     */
    public void sync() {
        client.reportPendingEvents();
    }

    /**
     * 获得版本号
     */
    public String getVersion() {
        // The request hash kept in the cache doubles as the version.
        return configStore.getRequestHash();
    }

    public void addConfigSuccessListener(ConfigSuccessListener configSuccessListener) {
        callbacks.addConfigSuccessListener(configSuccessListener);
    }

    public boolean isReady() {
        return configStore.isLoaded();
    }

    public String getCacheCode() {
        return configStore.getCachedToken();
    }

    public void refresh() {
        client.startSync();
    }

    public void markGameInitialized() {
        callbacks.markInitialized();
    }

    /**
     * 获取key对应的value，并检查是否需要上报
     */
    public String getValue(final String key) {

        // The lookup happens first; then a matching callback event may send a network report as a
        // side effect of this read.
        String results = configStore.getConfig(key);

        client.checkAndReport(key);
        if (LogUtil.isLogEnabled()) {
            ConfigFileUtils.logOss("" + key + ", value:" + results);
        }
        return results;
    }

    public HashMap<String, String> getAllParams() {
        HashMap<String, String> result = configStore.getConfigMap();
        if (LogUtil.isLogEnabled()) {
            // Newlines are stripped so that the whole map logs on one line.
            ConfigFileUtils.logOss("Get merged all online config params = " + result.toString().replace("\n", ""));
        }
        return result;
    }

    /**
     * 移除监听
     */
    public void removeConfigSuccessListener(ConfigSuccessListener configSuccessListener) {
        callbacks.removeConfigSuccessListener(configSuccessListener);
    }

    public long getServerTime() {
        return configStore.getServerTime();
    }
}
