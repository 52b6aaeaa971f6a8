/*
 * Downloads the files named in a config response and later reads them back into the parameter map.
 * downloadAll takes the keys in ossUrlParam that also appear in paramValueMap, treats their values
 * as URL paths, fetches each file, decrypting it if flagged, re-encrypts it with ConfigFileUtils
 * and stores it under a hashed name, then writes the mapper file RCFOSSConfigMapper from key to
 * file name. loadOssConfig uses that mapper to replace each key's value with the decrypted file
 * content. A response without ossUrlParam deletes the mapper, so its files are no longer loaded.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.AesCipher;
import com.common.common.utils.LogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import codec.XorDecoder;
import app.statistics.NdsEventManager;

/**
 * OSS 文件下载和加载类
 */
class OssConfigLoader {
    /**
     * Joined with each path from paramValueMap to form the full download URL.
     */
    private static final String urlPrefix = XorDecoder.xorDecode(new byte[]{}, new byte[]{});

    private final OnlineConfigClient downloader;
    private final OnlineConfigReporter reporter;

    public OssConfigLoader(OnlineConfigClient downloader, OnlineConfigReporter reporter) {
        this.downloader = downloader;
        this.reporter = reporter;
    }

    /**
     * 检查文件是否已经下载好
     *
     * @param context  上下文
     * @param fileName 本地文件名
     * @return 是否已下载好
     */
    private boolean isDownloaded(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // An empty file counts as not downloaded, so a zero-length leftover is fetched again.
        return file.exists() && file.length() > 0L;
    }

    /**
     * 下载文件
     *
     * @param context    上下文
     * @param encryption 内容是否加密
     * @param secretKey  秘钥（为空且 encryption = true, 下载直接返回失败）
     * @param fullOssUrl 文件地址
     * @param fileName   保存的文件名
     * @return 文件下载成功时返回true，否则返回false
     */
    private boolean downloadFile(Context context, boolean encryption, String secretKey, String fullOssUrl,
                                 String fileName) throws Exception {
        // Checked before the on-disk test, so an encrypted entry without a key fails even when its
        // file already exists.
        if (encryption && TextUtils.isEmpty(secretKey)) {
            ConfigFileUtils.logOss("【OSS】文件加密 但密钥为空，失败");
            return false;
        }
        // 已下载过的文件不再重复下载
        if (isDownloaded(context, fileName)) {
            ConfigFileUtils.logOss("【OSS】文件已经下载过, fileName:" + fileName);
            return true;
        }
        // A null result returns false below and an exception propagates; either one fails the
        // current downloadAll attempt.
        String response = downloader.fetchUrlContent(fullOssUrl);
        ConfigFileUtils.logOss("【OSS】下载文件内容 = " + fullOssUrl);
        // Empty content is not decrypted and, being non-null, is still stored and counted as
        // success.
        if (!TextUtils.isEmpty(response) && encryption) {
            response = AesCipher.decrypt(response, secretKey, "0000000000000000");
        }
        if (response != null) {
            // The server's encryption is removed and the content re-encrypted with the local key
            // and settings-id prefix, which decryptWithPrefix in loadOssConfig reverses.
            String encryptContent = ConfigFileUtils.encryptWithPrefix(response);
            ConfigFileUtils.writeFile(context, fileName, encryptContent);
            return true;
        }
        ConfigFileUtils.logOss("【OSS】下载文件内容出现异常");
        return false;
    }

    /**
     * 加载 OSS 配置
     */
    public static void loadOssConfig(ConcurrentHashMap<String, String> paramValueMap) {
        // Without the mapper file the map is left untouched.
        if (ConfigFileUtils.fileExists(UserAppHelper.getApplication(),
                "RCFOSSConfigMapper")) {
            String fileJson = ConfigFileUtils.readFile(UserAppHelper.getApplication(),
                    "RCFOSSConfigMapper");
            try {
                if (!TextUtils.isEmpty(fileJson)) {
                    ConfigFileUtils.logOss("OSS配置文件内容 = " + fileJson);
                }
                // An empty or non-object mapper throws and is caught below; entries put before a
                // failure stay in the map.
                JsonObject resultData = (JsonObject) new JsonParser().parse(fileJson);
                for (String paramKey : resultData.keySet()) {
                    String fileName = resultData.get(paramKey).getAsString();
                    String ossDecryContent = ConfigFileUtils.readFile(UserAppHelper.getApplication(),
                            fileName);
                    // Files with the current settings-id prefix are decrypted; others go into the
                    // map as read, including an empty string for a missing file.
                    ossDecryContent = ConfigFileUtils.decryptWithPrefix(ossDecryContent);
                    ConfigFileUtils.logOss("" + paramKey + " value:" + ossDecryContent);
                    paramValueMap.put(paramKey, ossDecryContent);

                    // Besides going into the map, this key's content is handed to NdsEventManager
                    // wrapped as a JSON string, or as null when the content is null.
                    if ("nds_event_filter".equals(paramKey)) {
                        // NDS 事件过滤策略
                        NdsEventManager.getInstance().updateEventFilter(ossDecryContent == null ? null : new com.google.gson.JsonPrimitive(ossDecryContent));
                    }
                }
            } catch (Exception e) {
                ConfigFileUtils.logOss("解析OSS配置文件出现异常");
            }
        }
    }

    /**
     * 下载 OSS 文件列表
     * 全部文件下载成功才写入本地映射文件，最多尝试 5 次。
     */
    boolean downloadAll(Context context, JsonObject resultData) {
        boolean success = false;
        if (resultData.has("ossUrlParam")) {
            try {
                JsonArray ossUrlArray = resultData.getAsJsonArray("ossUrlParam");
                JsonObject uploadEncryption = resultData.getAsJsonObject("ossUrlEncryption");
                //加密KEY
                JsonElement secretKeyElement = resultData.get("remoteOssSecretKey");
                // A null key is accepted here; it only matters for files flagged as encrypted,
                // which then fail in downloadFile.
                String secretKey = secretKeyElement == null ? null : secretKeyElement.getAsString();


                //key url
                Map<String, String> ossUrls = new HashMap<>();
                // A missing paramValueMap makes has() throw in the loop below when ossUrlParam is
                // non-empty, and the outer catch turns that into false.
                JsonObject ossUrlParamMap = resultData.getAsJsonObject("paramValueMap");
                for (JsonElement ossUrlsElement : ossUrlArray) {
                    String key = ossUrlsElement.getAsString();
                    // 只保留 paramValueMap 中存在的 key
                    if (ossUrlParamMap.has(key)) {
                        ossUrls.put(key, ossUrlParamMap.get(key).getAsString());
                    }
                }
                ConfigFileUtils.logOss("【OSS】ossUrlParamMap = " + ossUrls.toString());
                JsonObject ossContent = new JsonObject();
                String normalFullOssUrl = "";
                // Up to five attempts, each walking all files; files saved by an earlier attempt
                // pass isDownloaded and are not fetched again. Example: if the third of three
                // files fails on attempt 1, attempt 2 fetches only that file.
                for (int i = 0; i < 5; i++) {
                    String requestUuid = UUID.randomUUID().toString();
                    long downloadStart = System.currentTimeMillis();
                    try {
                        // 遍历下载所有文件
                        for (String name : ossUrls.keySet()) {
                            // A file is treated as encrypted only when ossUrlEncryption holds true
                            // for its key; a missing object or key means plain.
                            boolean hasEncryptFlag = (uploadEncryption != null) && uploadEncryption.
                                    get(name) != null && uploadEncryption.get(name).getAsBoolean();
                            String pathUrl = ossUrls.get(name);
                            normalFullOssUrl = urlPrefix + pathUrl;
                            // The local name is LogUtils.hash of the full URL; downloadFile skips
                            // the fetch when a non-empty file of that name exists.
                            String fileName = LogUtils.hash(normalFullOssUrl);
                            if (downloadFile(context, hasEncryptFlag, secretKey, normalFullOssUrl, fileName)) {
                                ossContent.add(name, new JsonPrimitive(fileName));
                            } else {
                                ConfigFileUtils.logOss("" + normalFullOssUrl);
                                // Throwing ends this attempt at the first failed file; the catch
                                // below reports it and the loop tries again.
                                throw new RuntimeException("文件下载失败");
                            }
                        }
                        // The cost covers only this attempt, measured from its own start time.
                        int downloadCost = (int) (System.currentTimeMillis() - downloadStart);
                        success = true;
                        // The success event carries the last URL handled in the loop, and i + 1 is
                        // the 1-based attempt number.
                        reporter.reportDownloadEvent(true, normalFullOssUrl, requestUuid, i + 1, downloadCost);
                        break;
                    } catch (Exception e) {
                        ConfigFileUtils.logOss("【OSS】下载文件内容出现异常" + normalFullOssUrl);
                        int downloadCost = (int) (System.currentTimeMillis() - downloadStart);
                        reporter.reportDownloadEvent(false, normalFullOssUrl, requestUuid, i + 1, downloadCost);
                    }
                }
                // After five failed attempts the mapper is not rewritten, so the one from the last
                // good load stays, and the outer catch returns false.
                if (!success) {
                    ConfigFileUtils.logOss("");
                    throw new RuntimeException("文件下载失败");
                }
                // The mapper is written only after every file of this run succeeded.
                ConfigFileUtils.writeFile(context, "RCFOSSConfigMapper",
                        ossContent.toString());
                ConfigFileUtils.logOss("");
            } catch (Exception e) {
                ConfigFileUtils.logOss("");
                return false;
            }
        } else {
            // With no files listed only the mapper is removed, so loadOssConfig stops replacing
            // values; the data files stay on disk.
            if (ConfigFileUtils.fileExists(context, "RCFOSSConfigMapper")) {
                ConfigFileUtils.logOss("【OSS】OSS_LOCAL_FILE_NAME delete success:" + ConfigFileUtils.deleteLocalFile(context, "RCFOSSConfigMapper"));
            }
            ConfigFileUtils.logOss("");
        }
        // Both the no-OSS path and a full download return true; only a failure inside the try
        // returns false.
        return true;
    }
}
