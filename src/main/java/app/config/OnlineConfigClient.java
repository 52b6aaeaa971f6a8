/*
 * Talks to the online-config server: it builds, encodes and signs request parameters, fetches
 * config synchronously through a single-thread request queue, and reports callback events with
 * limited retries. startSync lazily creates one ConfigTaskScheduler whose task is fetchConfig, so
 * each fetch runs and blocks on the scheduler's thread. The scheduler's listener forwards start,
 * success and failure to the callback registry, and marks the cache loaded on success.
 * checkAndReport sends a report when a read key appears in the cache's callback map, and
 * retryReport re-sends a failed report ten seconds later until the stored count reaches 3, then
 * drops the entry. resetSync stops the scheduler, clears the cached params and starts it again.
 */
package app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.PriorityRequestQueue;
import com.android.volley.VolleySingleton;
import com.common.common.HostConstants;
import com.common.common.utils.LogUtil;
import com.common.common.utils.LogUtils;
import com.google.gson.Gson;

import app.config2.ConfigStrings;
import codec.XorDecoder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class OnlineConfigClient {
    private final Context context;

    private final OnlineConfigCache configStore;
    /**
     * One worker thread, so config fetches, URL fetches and reports all run one at a time.
     */
    private final PriorityRequestQueue requestQueue;
    /**
     * Holds the cached request params across syncs; resetSync clears them.
     */
    private ConfigParamsBuilder paramsBuilder;
    /**
     * Created on the first startSync and reused after that.
     */
    private ConfigTaskScheduler syncTask;
    private final OnlineConfigParser loader;
    private final OnlineConfigReporter callbackRegistry;

    private static final String reportPath = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    private static final String configPath = XorDecoder.xorDecode(new byte[]{}, new byte[]{});

    public OnlineConfigClient(Context context, OnlineConfigCache store, OnlineConfigReporter registry) {
        this.context = context;
        this.configStore = store;
        this.callbackRegistry = registry;
        this.paramsBuilder = new ConfigParamsBuilder();
        this.loader = new OnlineConfigParser(this, store, registry);
        RequestQueueConfig rqConfig = new RequestQueueConfig();
        rqConfig.setThreadPoolSize(1);
        this.requestQueue = VolleySingleton.newRequestQueue(context, rqConfig);
        requestQueue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
    }

    /**
     * 上报结果至服务端
     */
    private void reportEvent(final String name, final String content) {
        // A null content sends nothing and records no retry.
        if (content != null) {
            String url = getFullUrl(reportPath);
            // Content is encoded and signed separately, and both go into the query string, the
            // same scheme config requests use.
            final String encryptedParams = LogUtils.encode(content);
            // If signing throws, the request is still sent, and String.format writes the null sign
            // as the text "null".
            String paramsSign = null;
            try {
                paramsSign = LogUtils.sign(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            url += String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encryptedParams, paramsSign);
            ConfigFileUtils.logOss("\u3010callback\u3011\u4e0a\u62a5\u4e8b\u4ef6\u540d\u79f0 = " + name + "" + content + "" + url);
            // 新回调上报
            Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                /* 请求成功回调函数 */
                public void onResponse(String response) {
                    // The response is decrypted before parsing; a null result is ignored with no
                    // retry.
                    String data = ConfigFileUtils.decrypt(response);
                    ConfigFileUtils.logOss("\u3010callback\u3011json\u89e3\u5bc6\u6210\u529f\uff1a" + data);
                    if (data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String code = jsonObject.getString("code");
                            // Only code "0000" counts as success and removes the cached event. Any
                            // other code goes to the retry path, while a body that fails to parse
                            // is only printed.
                            if ("0000".equals(code)) {
                                configStore.removeConfig(name, true);
                                ConfigFileUtils.logOss("\u3010callback\u3011" + name + " \u4e0a\u62a5\u6210\u529f\uff0c\u79fb\u9664\u7f13\u5b58\u3002");
                            } else {
                                retryReport(name, content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                /* 请求失败回调函数 */
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors use the same retry path as a non-success code.
                    retryReport(name, content);
                }
            }) {
                protected boolean useFrameworkEncryption() {
                    return true;
                }

                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }
            };
            request.setTag("OnlineConfigNewCallbackThread");
            requestQueue.add(request);
        }
    }

    /**
     * 同步请求在线参数并解析结果
     */
    private LoadResult fetchConfig() throws Exception {
        String response = requestConfigParams(this.requestQueue);
        // Exceptions from the blocking request pass through to the scheduler, which decides
        // whether to retry or stop.
        return loader.parseResponse(context, response);
    }

    private String getFullUrl(String reportPath) {
        String curBaseUrl = "https://config.example:8608" + reportPath;
        ConfigFileUtils.logOss("getFullUrl  curBaseUrl:" + curBaseUrl);
        return curBaseUrl;
    }

    private void retryReport(final String name, final String config) {
        ConfigFileUtils.logOss("\u3010callback\u3011" + name + " 10s \u540e\u91cd\u8bd5\u4e0a\u62a5\u3002");
        // 获取重试次数
        int retryCount = configStore.getRetryNumber(name);
        // Counts below 3 are raised by one and another attempt is posted; a stored count of 2, for
        // example, becomes 3 and gets one more try, and the next failure after that removes the
        // event.
        if (retryCount < 3) {
            // Only the ten-second delay runs on the main looper; the report itself goes through
            // the request queue.
            configStore.setRetryNumber(name, String.valueOf(retryCount + 1));
            // 延迟10秒重试
            new Handler(Looper.getMainLooper()).postDelayed(() -> doReport(name, config), 10000);
        } else {
            configStore.removeConfig(name, false);
        }
    }

    private void doReport(String name, String config) {
        reportEvent(name, config);
    }


    /**
     * 添加至消息队列，同步请求在线参数
     */
    private String requestConfigParams(RequestQueue requestQueue) throws Exception {
        /*
          获取RequestFuture实例
         */
        RequestFuture<String> future = RequestFuture.newFuture();

        // Passing the current request hash refreshes cache_code even when the params map is reused
        // from an earlier sync.
        Map<String, Object> params = paramsBuilder.buildParams(context, configStore.getRequestHash());
        Gson gson = new Gson();
        String paramsJsonStr = gson.toJson(params);
        ConfigFileUtils.logOss("" + paramsJsonStr);
        String encryptedParams = LogUtils.encode(paramsJsonStr);
        String paramsSign = LogUtils.sign(paramsJsonStr);
        // scVer is fixed at 1.1 and sent next to the encoded params and their signature.
        String paramStr = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encryptedParams, paramsSign, "1.1");

        StringRequest request = new StringRequest(Request.Method.POST, getFullUrl(configPath + paramStr), future, future) {
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }

            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        // The id is recorded before queuing, so the registry holds the id of the latest config
        // request.
        callbackRegistry.setRelationId(VolleySingleton.getRequestUUID(request));
        request.setTag("OnlineConfigNewThread");
        request.setShouldCache(false);
        // Zero retries means Volley itself never repeats the request; the scheduler's own retry
        // loop handles failures instead.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));

        requestQueue.add(request);
        // Blocks the scheduler thread for up to 10 seconds; a timeout throws TimeoutException,
        // which the scheduler treats as a retryable failure.
        String response = future.get(10000L, TimeUnit.MILLISECONDS);
        String data = ConfigFileUtils.decrypt(response);
        ConfigFileUtils.logOss("" + data);
        return data;
    }

    /**
     * Plain GET without framework encryption, with the same blocking 10-second wait; failures pass
     * through to the caller.
     */
    public String fetchUrlContent(String url) throws Exception {
        /*
          获取RequestFuture实例
         */
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future) {
            public String getBizName() {
                return HostConstants.CDN.getBizName();
            }

            protected boolean useFrameworkEncryption() {
                return false;
            }
        };

        request.setTag("OnlineConfigNewThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));

        requestQueue.add(request);

        return future.get(10000L, TimeUnit.MILLISECONDS);
    }

    /* 事件命中回调配置且尚未上报时，立即上报 */
    public void checkAndReport(String key) {
        // An event is reported only when its key is present and it has no retry marker yet.
        Map<String, String> callbackEvent = configStore.getAbConfig();
        if (callbackEvent != null && callbackEvent.containsKey(key)) {
            if (LogUtil.isLogEnabled()) {
                ConfigFileUtils.logOss("\u3010callback\u3011\u5339\u914d\u5230\u4e8b\u4ef6\u540d\u79f0 = " + key);
            }
            // For example, the key "level_up" uses the marker key "level_up_RETRY_COUNT".
            String retryKey = key + "_RETRY_COUNT";
            if (callbackEvent.containsKey(retryKey)) {
                if (LogUtil.isLogEnabled()) {
                    ConfigFileUtils.logOss("\u5339\u914d\u5230\u4e8b\u4ef6\u540d\u79f0 = " + key + " \u5f53\u524d\u91cd\u8bd5\u6b21\u6570 = " + callbackEvent.get(retryKey));
                }
                return;
            }
            if (LogUtil.isLogEnabled()) {
                ConfigFileUtils.logOss("\u3010callback\u3011\u4e0a\u62a5\u4e8b\u4ef6\u540d\u79f0 = " + key);
            }
            // The marker is written before the report is sent, so later reads of the same key do
            // not send it again.
            callbackEvent.put(retryKey, "0");
            // 匹配上的字段立刻上报
            reportEvent(key, callbackEvent.get(key));
        }
    }

    public void reportPendingEvents() {
        // Every stored key goes through the same check, so keys that already carry a retry marker
        // are skipped.
        List<String> keys = configStore.getKeys();
        if (keys != null) {
            for (String abConfig : keys) {
                // 检查此abConfig是否需要上报
                checkAndReport(abConfig);
            }
        }
    }

    /**
     * 启动在线参数同步
     */
    public void startSync() {
        ConfigStrings.markStarted(ConfigStrings.configString1);
        if (syncTask == null) {
            syncTask = new ConfigTaskScheduler(this::fetchConfig);
            syncTask.setListener(new ConfigTaskScheduler.SchedulerListener() {
                @Override
                public void onSuccess(LoadResult result) {
                    int runCount = syncTask.getRunCount();
                    ConfigFileUtils.logOss("" + runCount + "");
                    callbackRegistry.reportLoadSuccess(runCount);
                    configStore.markLoaded();
                    // The load state is 2 when the result came from cache and 1 otherwise;
                    // onMaxRetry sends 0.
                    callbackRegistry.notifyLoadState(result.cached ? 2 : 1);
                    ConfigStrings.markFinished(ConfigStrings.configString1);
                }

                @Override
                public void onMaxRetry() {
                    // Runs when the retry limit is hit; the scheduler then restarts the load after
                    // 30 minutes.
                    ConfigFileUtils.logOss("\u540c\u6b65\u5931\u8d25\uff0c\u91cd\u590d" + syncTask.getRunCount() + "");
                    callbackRegistry.notifyLoadState(0);
                    callbackRegistry.reportLoadFailure();
                }

                @Override
                public void onRetry(int runCount) {
                    ConfigFileUtils.logOss("\u540c\u6b65\u5931\u8d25\uff0c\u91cd\u8bd5runCount:" + runCount + "" + System.currentTimeMillis());
                }

                @Override
                public void onStart() {
                    ConfigFileUtils.logOss("\u5728\u7ebf\u53c2\u6570\u8bf7\u6c42\u4efb\u52a1\u5f00\u59cb\u6267\u884c~");
                    callbackRegistry.reportLoadStart();
                }
            });
        }
        // Does nothing if the scheduler is already started, so repeated calls do not restart the
        // cycle.
        syncTask.start();

    }

    /**
     * 重置在线参数同步请求
     *
     * @param hasResult 为 true 时即使同步正在执行也重置
     * @return 是否重置
     */
    public boolean resetSync(boolean hasResult) {
        ConfigFileUtils.logOss("\u91cd\u7f6e\u5728\u7ebf\u53c2\u6570\u8bf7\u6c42");
        // A reset is refused while a fetch is running unless hasResult is true, and always refused
        // before the first startSync; the return value says whether the restart happened.
        if (syncTask != null && ((!syncTask.isExecuting()) || hasResult)) {
            // 先停止当前的syncTask
            syncTask.stop();
            // 清除缓存的请求参数
            if (paramsBuilder != null) {
                // Clearing the params cache makes the next fetch rebuild every parameter,
                // including is_new and the device info.
                paramsBuilder.clearCache();
            }
            // 开始同步
            syncTask.start();
            return true;
        }
        return false;
    }

}
