/*
 * Parses a config-service response and decides what to persist. parseResponse stores the server
 * time and zoneTime first, then acts only when code is "0000": a "same" resultCache merges
 * abValueMap into the local config, otherwise OssConfigLoader must download every listed file
 * before the hash and both maps are cached. Any exception or other code yields loaded=false, and a
 * failed download returns false for both flags.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 解析服务端返回数据
 */
public class OnlineConfigParser {
    private final OnlineConfigCache store;
    private final OssConfigLoader ossLoader;

    public OnlineConfigParser(OnlineConfigClient downloader, OnlineConfigCache store,
                              OnlineConfigReporter reporter) {
        this.store = store;
        // The loader is built here and shares the caller's downloader and reporter.
        this.ossLoader = new OssConfigLoader(downloader, reporter);
    }

    /**
     * 检查结果是否走了缓存（resultCache == "same"）。
     *
     * @param paramValueMap 参数值映射
     * @return 如果缓存有效返回 true，否则返回 false
     */
    private boolean isResultCached(JsonObject paramValueMap) {
        // A missing key counts as not cached; a non-string value makes getAsString throw, which
        // parseResponse catches.
        if (paramValueMap.has("resultCache")) {
            return "same".equals(paramValueMap.get(
                    "resultCache").getAsString());
        }
        return false;
    }

    /**
     * result Hash值保存（resultHashCode）。
     *
     * @param resultData 响应数据对象
     */
    private void saveResultHash(JsonObject resultData) {
        // The hash is logged even when empty, but only a non-empty hash replaces the stored one.
        if (resultData.has("resultHashCode")) {
            String resultHashCode = resultData.get("resultHashCode").getAsString();
            if (!TextUtils.isEmpty(resultHashCode)) {
                store.saveRequestHash(resultHashCode);
            }
            ConfigFileUtils.logOss("保存下发的参数配置，hash = " + resultHashCode);
        }
    }

    /**
     * 解析响应
     *
     * @param context       context
     * @param responseJson  服务器的响应字符串
     * @return loaded：是否解析成功；cached：结果是否与缓存相同
     */
    LoadResult parseResponse(Context context, String responseJson) {
        //下载是否成功
        boolean loaded = false;
        //缓存是否存在
        boolean cached = false;
        try {
            // Text that is not a JSON object throws here and falls to the catch below, giving
            // LoadResult(false, false).
            JsonObject response = new JsonParser().parse(responseJson).getAsJsonObject();
            //存储unixTimeStamp
            store.saveServerTime(response.get("unixTimeStamp"));
            //存储zoneTime
            store.saveCachedToken(response.get("zoneTime"));
            // The time values above are saved before the code is checked, so they are kept even
            // when the code is not "0000"; a missing code element throws a NullPointerException
            // that the catch handles.
            JsonElement codeElement = response.get("code");
            if (codeElement.isJsonPrimitive()) {
                String code = codeElement.getAsJsonPrimitive().getAsString();
                ConfigFileUtils.logOss("" + code);
                if ("0000".equals(code)) {
                    JsonElement abValueEle = response.get("abValueMap");
                    // abValueMap is optional and may be passed on as null; paramValueMap below is
                    // cast directly, so a missing one makes isResultCached throw.
                    JsonObject abValueMap = abValueEle != null ? abValueEle.getAsJsonObject() : null;
                    JsonObject paramValueMap = (JsonObject) response.get("paramValueMap");
                    cached = isResultCached(paramValueMap);
                    if (cached) {
                        // 结果未变化，复用缓存参数，只合并 abValueMap
                        store.mergeLocalConfig(context, abValueMap);
                    } else {
                        //下载所有配置文件
                        if (!ossLoader.downloadAll(context, response)) {
                            // Returning here skips saveResultHash and caching, so the stored hash
                            // and parameters from the last good load remain.
                            ConfigFileUtils.logOss("请求OSS过程出现异常，本次请求不生效。");
                            return new LoadResult(false, false);
                        }
                        // 在线参数下载成功，保存result Hash值
                        saveResultHash(response);
                        // 结果有变化，缓存 paramValueMap 和 abValueMap
                        store.cacheRequestConfig(context, paramValueMap, abValueMap);
                    }
                    // Reached on both branches: cached=true marks the merge path, cached=false the
                    // full download-and-cache path.
                    loaded = true;
                }
            }
        } catch (Exception e) {
            ConfigFileUtils.logOss("" + e);
        }
        return new LoadResult(loaded, cached);
    }
}
