/*
 * Holds the online configuration and A/B experiment values in memory, backed by encrypted entries
 * under the "onlineSp2" preference tag, plus a server time, a token and a request hash kept as
 * plain preference values. New data arrives through cacheRequestConfig for a fresh server result
 * or mergeLocalConfig for reuse of the stored result. Both stamp the current request version,
 * persist the config and A/B JSON, then call applyConfig to rebuild configMap and abConfig.
 * Getters load lazily: config reads parse the stored JSON while configMap is still null, and time
 * and token fields are read from preferences while they are null.
 */
package app.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.utils.AppKeyHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 代表在线参数缓存
 * 负责缓存的持久化
 */
class OnlineConfigCache {
    /**
     * Keys for the application-level preference store, decoded once at class load; unlike the
     * config JSON they are not stored under the "onlineSp2" tag.
     */
    private static final String serverTimeKey = codec.XorDecoder.xorDecode(new byte[]{}, new byte[]{});

    private static final String timestampKey = codec.XorDecoder.xorDecode(new byte[]{}, new byte[]{});

    private static final String valueKey = codec.XorDecoder.xorDecode(new byte[]{}, new byte[]{});


    private String cachedToken;
    /**
     * Null means not yet read from preferences; 0 means never saved or cleared by reset.
     */
    private Long serverTime;
    private Long savedTime;
    private String requestHash;
    /**
     * Stays null until the first applyConfig, and getConfig and getConfigMap use that null as the
     * signal to load from storage.
     */
    private ConcurrentHashMap<String, String> configMap;
    /**
     * Maps experiment keys to values, plus "<key>_RETRY_COUNT" entries; a successful parse swaps
     * in a new map, so a map obtained earlier from getAbConfig no longer receives updates.
     */
    private ConcurrentHashMap<String, String> abConfig;
    //AB配置的KEY值集合
    private List<String> keys = new ArrayList<>(4);
    //是否已拿到在线参数
    private volatile boolean loaded = false;

    /**
     * 保存服务器下发的值及其保存时间
     */
    public void saveServerTime(JsonElement serverTime) {
        if (serverTime != null) {
            this.serverTime = serverTime.getAsLong();
            // elapsedRealtime counts from boot, so pairing it with the server value lets
            // getServerTime add the time passed since saving.
            this.savedTime = SystemClock.elapsedRealtime();
            com.common.common.utils.SharedPreferencesUtil.getInstance().setLong(com.common.common.UserAppHelper.getApplication(), serverTimeKey, this.serverTime);
            com.common.common.utils.SharedPreferencesUtil.getInstance().setLong(com.common.common.UserAppHelper.getApplication(), timestampKey, this.savedTime);
        }
    }

    /**
     * Config and A/B JSON are written only through here in ConfigFileUtils' prefixed encrypted
     * form and must be read back through readCache; the request hash shares the tag but is written
     * unencrypted.
     */
    private void saveCache(String key, String value) {
        //加密后再保存
        value = ConfigFileUtils.encryptWithPrefix(value);
        com.common.common.utils.SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", key, value);
    }

    public HashMap<String, String> getConfigMap() {
        if (configMap == null) {
            applyConfig(readCache("onlineJson2"), readCache("onlineJsonAb"));
        }
        // Returns a copy, so callers can change it without touching the live map.
        return new HashMap<>(configMap);
    }

    /**
     * Primitive values are stored as their string form and objects or arrays as JSON text, e.g.
     * {"a":1,"b":[2]} gives a -> "1" and b -> "[2]". Empty or "{}" config text leaves the existing
     * entries untouched.
     */
    private void applyConfig(String configJson, String abJson) {
        if (configMap == null) {
            configMap = new ConcurrentHashMap<>();
        }
        // 防止出现格式不正常的情况
        if (!TextUtils.isEmpty(configJson) && !"{}".equals(configJson)) {
            try {
                // A root that is not a JSON object fails the cast and lands in the catch, which
                // empties the map.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(configJson);
                // Cleared only after parsing succeeds, so keys missing from the new config do not
                // survive.
                configMap.clear();
                for (String s : jsonObject.keySet()) {
                    String valueStr = "";
                    JsonElement jsonElement = jsonObject.get(s);
                    if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                        valueStr = jsonElement.getAsString();
                    } else if (jsonElement != null) {
                        valueStr = jsonElement.toString();
                    }

                    if (valueStr != null && s != null) {
                        configMap.put(s, valueStr);
                    }
                }
                app.statistics.NdsEventManager.getInstance().updateEventFilter(jsonObject.get("nds_event_filter"));
            } catch (Exception e) {
                // 解析失败，说明可能当前的配置就是非Json可解析的
                configMap.clear();
            }
        }
        // A/B JSON is parsed even when the config text was skipped or failed to parse.
        parseAbConfig(abJson);
        OssConfigLoader.loadOssConfig(configMap);
    }

    /**
     * 写入AB配置到本地缓存
     */
    public void saveAbConfig(JsonObject abConfigObj) {
        if (abConfigObj != null) {
            ConfigFileUtils.logOss("" + abConfigObj);
            saveCache("onlineJsonAb", abConfigObj.toString());
        } else {
            // A stored empty string is later treated by parseAbConfig as no A/B config, which
            // clears the in-memory map and keys.
            saveCache("onlineJsonAb", "");
        }

    }

    /**
     * 读取本地缓存的配置
     *
     * @param key 保存到本地的键值
     * @return 解密后的数据
     */
    private static String readCache(String key) {
        String cached = com.common.common.utils.SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", key, "");
        //解密后再返回
        cached = ConfigFileUtils.decryptWithPrefix(cached);

        return cached;
    }

    private long getSavedTime() {
        if (savedTime == null) {
            savedTime = com.common.common.utils.SharedPreferencesUtil.getInstance().getLong(com.common.common.UserAppHelper.getApplication(), timestampKey, 0L);
        }
        return savedTime;
    }

    /**
     * 服务器下发的值
     */
    public long getSavedServerTime() {
        if (serverTime == null) {
            serverTime = com.common.common.utils.SharedPreferencesUtil.getInstance().getLong(com.common.common.UserAppHelper.getApplication(), serverTimeKey, 0L);
        }
        return serverTime;
    }

    /**
     * 是否加载成功
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 获取请求哈希值
     */
    public String getRequestHash() {
        return requestHash;
    }

    /**
     * 获取缓存的令牌
     *
     * @return 没有缓存令牌则返回空
     */
    public String getCachedToken() {
        if (cachedToken == null) {
            cachedToken = com.common.common.utils.SharedPreferencesUtil.getInstance().getString(com.common.common.UserAppHelper.getApplication(), valueKey, "");
        }
        // A stored empty value is kept in the field, so preferences are read once, but it is
        // reported to callers as null.
        return TextUtils.isEmpty(cachedToken) ? null : cachedToken;
    }

    /**
     * 设置当前AB实验规则的重试次数
     */
    public void setRetryNumber(String key, String retryCount) {
        // Kept in abConfig next to the experiment key, so removeConfig drops it together with the
        // experiment.
        String retryKey = key + "_RETRY_COUNT";
        abConfig.put(retryKey, retryCount);
    }

    /**
     * 获取当前AB实验规则的重试次数
     */
    public int getRetryNumber(String key) {
        String retryKey = key + "_RETRY_COUNT";
        String maxRetryStr = abConfig.get(retryKey);
        if (maxRetryStr != null) {
            return Integer.parseInt(maxRetryStr);
        }
        return 0;
    }

    /**
     * 由保存的服务器值加上保存后经过的时间推算当前值，无效时重置并返回0
     */
    public long getServerTime() {
        long server = getSavedServerTime();
        // Zero means nothing was saved or reset ran, so there is no base to extrapolate from.
        if (server == 0) return 0L;
        long ela = SystemClock.elapsedRealtime();
        long savedTime = getSavedTime();
        // A saved reading later than the current boot clock, as after the clock restarts, makes
        // the pair invalid. Example: server 1,000,000 saved at 5,000 and now 8,000 returns
        // 1,003,000.
        if (savedTime == 0 || savedTime > ela) {
            reset();
            return 0L;
        }
        return server + ela - savedTime;
    }

    /**
     * 获取当前缓存配置中的某个参数
     */
    public String getConfig(String key) {
        try {
            if (configMap == null) {
                applyConfig(readCache("onlineJson2"), readCache("onlineJsonAb"));
            }
            // Missing keys and any exception both yield an empty string rather than null.
            return configMap.containsKey(key) ? configMap.get(key) : "";
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return "";
    }

    /**
     * 代表请求缓存未生效，保存下发的参数配置
     */
    public void cacheRequestConfig(Context context, JsonObject result, JsonObject abConfig) {
        //1.写入当前请求版本号
        result.addProperty("_cur_req_ver", com.common.common.utils.AppKeyHelper.getInstance().getRequestVersion(context));
        // The version stamp is added before serialising, so the stored config and configMap both
        // carry "_cur_req_ver".
        String configStr = result.toString();
        //2.保存AB值配置
        saveAbConfig(abConfig);

        //3.保存接口返回的配置
        saveCache("onlineJson2", configStr);
        //4.应用配置
        String abConfigStr = abConfig != null ? abConfig.toString() : "";
        // Applies the same strings just saved, so memory matches storage without reading and
        // decrypting them again.
        applyConfig(configStr, abConfigStr);

        ConfigFileUtils.logOss("请求缓存不生效，保存下发的参数配置");
    }

    /**
     * 缓存生效中，缓存参数配置
     */
    public void mergeLocalConfig(Context context, JsonObject abConfig) {
        // Stored text that is empty or not a JSON object ends in the catch, in which case nothing
        // is saved, applied or stamped.
        String config = readCache("onlineJson2");
        try {
            JsonObject changeResult = (JsonObject) new JsonParser().parse(config);
            //写入当前请求版本号
            changeResult.addProperty("_cur_req_ver", com.common.common.utils.AppKeyHelper.getInstance().getRequestVersion(context));
            config = changeResult.toString();
            saveAbConfig(abConfig);
            saveCache("onlineJson2", config);
            applyConfig(config, abConfig == null ? "" : abConfig.toString());
            ConfigFileUtils.logOss("请求缓存生效中，缓存参数配置" + " = " + config);
        } catch (Exception e) {
            ConfigFileUtils.logOss("请求缓存生效中，本地配置合并版本号失败" + ", " + "exception:" + e.getMessage());
        }
    }

    /**
     * 读取上一次保存的请求哈希值
     */
    public void loadRequestHash() {
        String hashValue = com.common.common.utils.SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        // An empty stored hash leaves the current field unchanged.
        if (!TextUtils.isEmpty(hashValue)) {
            requestHash = hashValue;
            ConfigFileUtils.logOss("getCachedRequestHash" + " hashValue:" + hashValue);
        }
    }

    /**
     * 移除在线参数里面的某一个AB实验
     */
    public void removeConfig(String key, boolean needUpdateLocal) {
        abConfig.remove(key);
        keys.remove(key);
        abConfig.remove(key + "_RETRY_COUNT");
        // 写入本地
        if (needUpdateLocal) {
            Gson gson = new Gson();
            // Serialises the remaining map, including any retry-count entries, as the new
            // encrypted A/B JSON.
            JsonObject object = gson.toJsonTree(abConfig).getAsJsonObject();
            saveCache("onlineJsonAb", object.toString());
        }
    }

    /**
     * 获取本地持久化的实验配置信息
     */
    public Map<String, String> getAbConfig() {
        // Returns the live map, not a copy as getConfigMap does.
        return abConfig;
    }

    /**
     * 重置缓存
     */
    public void reset() {
        // Zero rather than null, so the lazy getters do not reload the old values from
        // preferences.
        serverTime = savedTime = 0L;
        com.common.common.utils.SharedPreferencesUtil.getInstance().setLong(com.common.common.UserAppHelper.getApplication(), serverTimeKey, 0L);
        com.common.common.utils.SharedPreferencesUtil.getInstance().setLong(com.common.common.UserAppHelper.getApplication(), timestampKey, 0L);
    }

    public List<String> getKeys() {
        return keys;
    }

    /**
     * 保存请求的哈希值
     */
    public void saveRequestHash(String hash) {
        this.requestHash = hash;
        // Stored unencrypted, matching how loadRequestHash reads it.
        com.common.common.utils.SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", hash);
    }

    /**
     * 标记在线参数已拿到
     */
    public void markLoaded() {
        loaded = true;
        ConfigFileUtils.logOss("通知在线参数已经拿到" + ", " + "结果:" + true);
    }

    /**
     * 刷新从在线参数中读取的Token
     */
    public void saveCachedToken(JsonElement tokenObject) {
        if (tokenObject != null) {
            String token = tokenObject.getAsString();
            if (token != null) {
                cachedToken = token;
                com.common.common.utils.SharedPreferencesUtil.getInstance().setString(com.common.common.UserAppHelper.getApplication(), valueKey, token);
            }
        }
    }

    /**
     * On success, replaces abConfig with a fresh map and rebuilds keys in the JSON's key order.
     * Empty input, non-object JSON or a value that cannot be read as a string clears the existing
     * map and keys; abConfig stays null if no map was ever built.
     */
    private void parseAbConfig(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                if (jsonObject != null) {
                    abConfig = new ConcurrentHashMap<>(4);
                    keys.clear();
                    Set<String> keySet = jsonObject.keySet();
                    for (String key : keySet) {
                        keys.add(key);
                        abConfig.put(key, jsonObject.get(key).getAsString());
                    }
                    ConfigFileUtils.logOss(abConfig.toString());
                    return;
                }
            }
        } catch (Exception e) {
            ConfigFileUtils.logOss("解析AB配置出现异常");
        }
        if (abConfig != null) {
            abConfig.clear();
        }
        if (keys != null) {
            keys.clear();
        }
    }

}
