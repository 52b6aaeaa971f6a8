/*
 * Collects analytics events into an in-memory map, moves them into a local SQLite table, and
 * uploads them to a statistics server in batches of at most 100 from a single-thread scheduler.
 * onEvent stamps each event and caches it. Once a ReportTask has run with a ready database, every
 * further event is flushed to the table on the executor given to init. Each ReportTask run flushes
 * the cache, picks one batch (earlier failed groups, then rows from another app version, then
 * pending rows), posts it encoded and signed, and deletes it only when the server answers "0".
 * Success reschedules polling at the online-configured interval, 15 failed runs pause it for 60
 * seconds, and onAppBackground forces an immediate run, each reschedule cancelling the previous
 * future first.
 */
package com.common.common.statistic2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.KeyboardUtil;
import com.common.common.UserApp;
import com.common.common.net.HostManager;
import com.common.common.net.NetUtil;
import com.common.common.utils.AppConfigHelper;
import com.common.common.utils.AppKeyHelper;
import com.common.common.utils.CacheHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LogUtils;
import com.common.common.utils.LaunchStats;
import com.common.common.utils.LogUtil;
import com.common.common.utils.NamedThreadFactory;
import com.google.gson.Gson;

import app.sdk.bridge.MiitBridge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Event management class
 */
public class StatisticsManager2 {

    /* Statistics cache map. */
    private LinkedHashMap<String, StatisticsBean2> cache;

    /* Failed upload packets, grouped by their upload ID. */
    private LinkedHashMap<String, ArrayList<StatisticsBean2>> failedUploads;

    private Context context = null;
    /**
     * Static and set only by init, so events recorded before init are dropped rather than queued.
     */
    private static boolean enabled = false;


    private StatisticsDbHelper2 database;
    private int pendingEventCount;

    /**
     * Set true by a ReportTask run that finds the database present, and cleared by isDatabaseReady
     * whenever the database is null; while true, onEvent pushes each event straight to the
     * database.
     */
    private boolean reportActive = false;
    /**
     * Created once on first need and resubmitted for every flush, so it carries no per-run state.
     */
    private CacheFlushTask cacheFlushTask;
    private ExecutorService executor;
    private Gson gson;

    /**
     * Handle of the currently scheduled ReportTask; each reschedule cancels it before replacing
     * it.
     */
    private ScheduledFuture<?> reportFuture;
    /**
     * Created lazily with one thread, so report runs never execute at the same time.
     */
    private ScheduledExecutorService scheduler;
    private RequestQueue requestQueue;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile StatisticsManager2 instance;

    private StatisticsManager2() {
    }

    /**
     * The class lock is taken only while the instance is still null; later calls return without
     * locking.
     */
    public static StatisticsManager2 getInstance() {
        if (instance == null) {
            synchronized (StatisticsManager2.class) {
                if (instance == null) {
                    instance = new StatisticsManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize
     */
    public static StatisticsManager2 init(Context context, RequestQueue requestQueue, ExecutorService executor) {
        // The executor must be non-null before reporting becomes active, since
        // flushCacheOnThreshold submits to it without a check; the request queue may be null and
        // is then built on demand.
        StatisticsManager2.getInstance().context = context;
        StatisticsManager2.getInstance().requestQueue = requestQueue;
        StatisticsManager2.getInstance().executor = executor;
        StatisticsManager2.getInstance().initDatabase(context);
        StatisticsManager2.getInstance().log("初始化完成");
        enabled = true;
        return StatisticsManager2.getInstance();
    }

    //If no request queue was given, create a new one
    private RequestQueue getRequestQueue() {
        // With no queue passed to init, the first call builds a queue and stores it for reuse.
        if (requestQueue == null) {
            // Volley.newRequestQueue builds and starts a queue bound to the context given to init.
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    private static boolean isEnabled() {
        return enabled;
    }


    /**
     * Runs on the executor from init, so onEvent does not wait on database writes.
     */
    private class CacheFlushTask implements Runnable {
        @Override
        public void run() {
            // A missing database leaves the events in memory for a later flush.
            if (isDatabaseReady() && cache != null && !cache.isEmpty()) {
                log("将缓存写入本地DB size: " + cache.size());
                // Locking on the map keeps cacheEvent from adding an entry between saveBeans and
                // clear, which would otherwise drop that event.
                synchronized (cache) {
                    database.saveBeans(cache.values());
                    cache.clear();
                }
            }
        }
    }

    /**
     * Records an event; once reporting has started, cached events are written to the database asynchronously
     */

    public static synchronized void onEvent(String eventId, String label) {
        if (!isEnabled()) return;

        getInstance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)：" + eventId + "/" + label);
        String dateStr = getInstance().getDateString();
        // createBean gives the bean its own random uuid, separate from the cache key made below.
        StatisticsBean2 bean = getInstance().createBean(eventId, label, dateStr);
        // Each event gets its own random key, so events in the same millisecond are all kept.
        String uuid = getInstance().generateUuid();
        getInstance().cacheEvent(uuid, bean);

        /**
         * If polling has started, flush the cache to the database.
         */
        if (getInstance().reportActive) {
            // 初始化数据库
            getInstance().initDatabaseIfNeeded(UserApp.curApp());
            // initDatabaseIfNeeded runs first because isDatabaseReady may have found the database
            // null; the flush itself runs on the executor, not on the caller's thread.
            getInstance().flushCacheOnThreshold();
        }
    }


    /**
     * Generate UUID for statistical tracking
     */
    private String generateUuid() {
        // A random UUID is 36 characters with four hyphens; stripping them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Frequency acquisition
     */
    private long getOnlineIntervalMillis() {
        // The online value is read in seconds: "90" becomes 90000 ms, while an empty value or a
        // non-number such as "abc" falls back to 60000 ms.
        String intervalStr = KeyboardUtil.getOnlineConfigParams("eventfreq_s");
        if (TextUtils.isEmpty(intervalStr)) return 60 * 1000L;

        log("获取在线参数的轮询时间(秒)：" + intervalStr);
        int intervalSeconds;
        try {
            intervalSeconds = Integer.valueOf(intervalStr);
        } catch (Exception e) {
            log("在线参数转换失败：" + intervalStr);
            return 60 * 1000L;
        }
        return intervalSeconds * 1000L;
    }

    /**
     * Put an event into the in-memory cache.
     */
    private void cacheEvent(String key, StatisticsBean2 bean) {
        // Created on first use; onEvent, the caller here, is synchronized on the class, so two
        // callers through it cannot both create the map.
        if (cache == null) {
            cache = new LinkedHashMap<>();
        }
        synchronized (cache) {
            cache.put(key, bean);
        }
    }

    /**
     * Scheduled Timer Tasks
     */
    private class ReportTask extends TimerTask {
        /**
         * Counts failed runs of this task only; a new task from schedulePolling starts again at
         * zero.
         */
        int retryCount = 0;
        /**
         * Once set, later scheduled runs return at once; needed because cancel(false) on the
         * future does not stop a run already in progress.
         */
        boolean finished = false;
        private RqStatisBean2 bean;

        public ReportTask(RqStatisBean2 bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            log("子线程轮询开始");
            if (finished) {
                log("子线程已结束");
                return;
            }

            if (!isDatabaseReady()) {
                log("没有初始化");
                return;
            }
            // From here on onEvent flushes each new event to the database instead of leaving it in
            // memory.
            reportActive = true;
            try {
                // One run uploads at most one batch; with the 2000 ms fixed delay between runs, 15
                // failures span at least 28 seconds plus upload time before the 60-second pause.
                int syncFlag = uploadBatch(bean);
                if (syncFlag == 1) {
                    log("数据上报成功");
                    finished = true;
                    // Reschedule polling with the online interval
                    getInstance().onReportSuccess();
                } else {
                    retryCount++;
                    log("上报失败，重试次数：" + retryCount);
                    if (retryCount >= 15) {
                        log("上报失败，重试大于了要求次数：" + 15);
                        finished = true;
                        // Exceeding 15 failures, delay 60000 and poll again.
                        getInstance().scheduleRetryAfterFailures();
                    }
                }
            } catch (Exception e) {
                // Catching here keeps the periodic task alive, since an exception escaping run
                // would stop all later executions; such a run does not count toward the retry
                // limit.
                log("轮询程序异常：" + e.getMessage());
            }
            log("等待下一次轮询");
        }
    }


    /**
     * POST request whose form body is the parameter map handed to the constructor.
     */
    private class StatisticsRequest extends StringRequest {

        private HashMap<String, String> params;

        public StatisticsRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // A 10000 ms timeout with zero Volley retries and multiplier 1.0, so each attempt is a
            // single try and retrying is left to the ReportTask schedule.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (params != null) {
                return params;
            }
            return super.getParams();
        }
    }


    /*********************** Tool Class ***********************/

    /**
     * Get date string
     */
    private String getDateString() {
        // The zone is fixed at GMT+8, so the date rolls over at midnight there whatever the
        // device's own zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Month and day fill the last four digits: month 3 and day 7 add 307, so a four-digit year
        // gives an eight-digit string ending in 0307.
        String result = (year * 10000 + month * 100 + day) + "";
        // For any other length the format call pads month and day to two digits each.
        return result.length() == 8 ? result : String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
    }

    /**
     * Check the network status
     */
    private static boolean isNetworkAvailable() {
        return NetUtil.isNetworkAvailable(UserApp.curApp());
    }

    private boolean isDatabaseReady() {
        // Clearing reportActive here stops onEvent from flushing until a ReportTask run finds the
        // database again.
        if (database == null) {
            reportActive = false;
            return false;
        }
        return true;
    }

    private void initDatabaseIfNeeded(Context context) {
        if (!isDatabaseReady()) {
            initDatabase(context);
        }
    }

    /**
     * Flush the cache when the number of buffers exceeds the threshold
     */
    private void flushCacheOnThreshold() {
        // pendingEventCount is reset here and in flushCache; with a threshold of 1 this check always
        // passes.
        if (++pendingEventCount >= 1) {
            log("点击次数超过阈值1");
            // The single flush task is reused across calls.
            if (cacheFlushTask == null) {
                cacheFlushTask = new CacheFlushTask();
            }
            executor.execute(cacheFlushTask);
            pendingEventCount = 0;
        }
    }

    private ArrayList<StatisticsBean2> collectPendingData() {
        List<StatisticsBean2> upLoadBeans = null;
        // Get the failed upload cache data first
        if (failedUploads != null && !failedUploads.isEmpty() && failedUploads.size() > 0) {
            // LinkedHashMap keeps insertion order, so the first key is the oldest group still
            // held; removing it keeps the same group from being taken again from memory.
            String key = (String) failedUploads.keySet().toArray()[0];
            log("发现有上传不成功的缓存数据key：" + key);
            ArrayList<StatisticsBean2> failedList = failedUploads.get(key);
            failedUploads.remove(key);
            log("发现有上传不成功的缓存数据条数：" + failedList.size());
            return failedList;
        } else {
            upLoadBeans = new ArrayList<StatisticsBean2>();
            // Query the local database for data that failed to be uploaded
            List<StatisticsBean2> failBeans = database.queryUploadFailed(1);
            String uuid = "";
            // Data that failed to be uploaded locally
            if (failBeans != null && !failBeans.isEmpty()) {
                log("查询本地DB上传不成功的数据条数：" + failBeans.size());
                if (failedUploads == null) {
                    failedUploads = new LinkedHashMap<>();
                }
                for (StatisticsBean2 b : failBeans) {
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = b.getUpid();
                    }
                    if (failedUploads.containsKey(b.getUpid())) {
                        failedUploads.get(b.getUpid()).add(b);
                    } else {
                        ArrayList<StatisticsBean2> list = new ArrayList<>();
                        list.add(b);
                        failedUploads.put(b.getUpid(), list);
                    }
                }
                // This branch runs only when failedUploads is empty, so the groups are built
                // fresh; the group under the first row's upload id is removed and sent now, the
                // rest wait for later runs.
                upLoadBeans = failedUploads.remove(uuid);
            } else {
                // When upgrading, if there is any data queued from an older version, it must be reported first.
                // Query the maximum number of previous version events that have not yet been reported.
                List<StatisticsBean2> oldVerList = database.queryOtherVersion(1, 100, getAppVersion(UserApp.curApp()));
                if (oldVerList != null && !oldVerList.isEmpty()) {
                    log("发现上一版本有没有上传的数据(最大条数100)条数:" + oldVerList.size());
                    // Only rows sharing the first row's version join the batch, so one upload
                    // never mixes versions: rows of versions A, A, B give a batch of two.
                    for (StatisticsBean2 v : oldVerList) {
                        if (TextUtils.isEmpty(uuid)) {
                            uuid = v.getVer();
                            log("上一版本的版本号:" + uuid);
                        }

                        if (v.getVer().equals(uuid)) {
                            upLoadBeans.add(v);
                        }
                    }
                } else {
                    // Query at most 100 statistics that have not been uploaded.
                    upLoadBeans = database.queryPending(1, 100);
                    log("查询本地DB未上传的数据条数(最大条数100)：" + upLoadBeans.size());
                }
                if (!upLoadBeans.isEmpty()) {
                    log("最终准备上报的数据条数(最大条数100)：" + upLoadBeans.size());
                    // A fresh upload id is stamped on every row and saved back, so the batch
                    // carries one id both in the database and in the request.
                    uuid = generateUuid();
                    for (StatisticsBean2 b : upLoadBeans) {
                        b.setUpid(uuid);
                    }
                    database.saveBeans(upLoadBeans);
                }
            }
        }
        log("准备上传的数据条数：" + upLoadBeans.size());
        // Database queries may return another List type, hence the copy into an ArrayList below.
        if (upLoadBeans instanceof ArrayList) {
            return (ArrayList<StatisticsBean2>) upLoadBeans;
        }
        ArrayList<StatisticsBean2> newList = new ArrayList<>();
        newList.addAll(upLoadBeans);
        return newList;
    }

    /**
     * Batch upload, returns 1 successfully, and -1 failed and needs to try again.
     */
    private int uploadBatch(RqStatisBean2 bean) {
        // The cache is flushed even offline, so events reach the database before the network
        // check.
        boolean isNetworkAvailable = isNetworkAvailable();
        // Write the cache to the local database first.
        flushCache(isNetworkAvailable);
        // Without a network connection the attempt counts as failed.
        if (!isNetworkAvailable) {
            log("没有网络");
            return -1;
        }
        ArrayList<StatisticsBean2> upLoadBeans = collectPendingData();
        // There is data to report
        if (upLoadBeans != null && !upLoadBeans.isEmpty()) {
            // The whole batch shares one upload id, taken from its first row and sent as the
            // request uuid.
            bean.setUuid(upLoadBeans.get(0).getUpid());
            // A row without a stored version is reported under the current app version.
            if (TextUtils.isEmpty(upLoadBeans.get(0).getVer())) {
                bean.setAppVer(getAppVersion(UserApp.curApp()));
            } else {
                bean.setAppVer(upLoadBeans.get(0).getVer());
            }
            String oaid = MiitBridge.getOaid();
            // A null OAID is sent as an empty string.
            bean.setOaid(oaid == null ? "" : oaid);
            bean.setData(upLoadBeans);
            // Report the event to the server
            try {
                String json = uploadToServer(bean);
                String syncFlag = parseResponse(json);
                // Rows are deleted only on the exact answer "0"; any other answer keeps them
                // stored for a later run.
                if ("0".equals(syncFlag)) {
                    log("上传服务器成功");
                    // Delete synced data
                    deleteSynced(upLoadBeans);
                    log("删除已同步的本地数据");
                } else {
                    log("同步失败");
                    return -1;
                }
            } catch (InterruptedException ie) {
                log("同步失败，InterruptedException:" + ie.getMessage());
                Thread.currentThread().interrupt();  // Restore interrupt status
                return -1;
            } catch (ExecutionException ee) {
                log("同步失败，ExecutionException:" + ee.getMessage());
                return -1;
            } catch (TimeoutException te) {
                log("同步失败 TimeoutException:" + te.getMessage());
                return -1;
            } catch (Exception e) {
                log("同步程序异常，err:" + e);
                return -1;
            }
        } else {
            log("没有要同步的数据");
        }
        // An empty batch also returns 1, so having nothing to send counts as success and moves
        // polling to the online interval.
        return 1;
    }

    // Delete the synced beans from the local database.
    private void deleteSynced(List<StatisticsBean2> upLoadBeans) {
        database.deleteBeans(upLoadBeans);
    }

    private HashMap<String, String> buildParams(RqStatisBean2 bean) throws Exception {
        String json = null;
        // The whole request bean, event list included, is serialized to JSON before encoding.
        json = getGson().toJson(bean, RqStatisBean2.class);
        log("入参json：" + json);
        HashMap<String, String> params = encryptParams(json, "3.1", "statVer");
        return params;
    }

    private String buildUrl(String path) {
        String baseUrl;
        if (UserApp.isDebugVersion()) {
            baseUrl = HostManager.getInstance().getHost("oldevent");
        } else {
            baseUrl = HostManager.getInstance().getHost("oldevent");
        }

        return baseUrl + path;
    }

    private String uploadToServer(RqStatisBean2 bean) throws Exception {
        log("开始上传到服务器");
        // Start submission
        RequestFuture<String> future = RequestFuture.newFuture();
        StatisticsRequest request = new StatisticsRequest(Request.Method.POST, buildUrl("/EventStatSeqRTServ/report.do"), buildParams(bean), future, future);
        request.setTag("Statistics2Thread");
        getRequestQueue().add(request);
        // Set the timeout for processing results
        String response = future.get(10 * 1000L, TimeUnit.MILLISECONDS);
        log("服务器返回：" + response);
        return response;
    }

    /**
     * Parse the server response: "0" on success, "-1" otherwise
     */
    private String parseResponse(String resp) {
        // Surrounding whitespace is trimmed, so a body of " 0" followed by a newline still counts
        // as success.
        try {
            // Only the answer "0" counts as success; a null response throws here and yields "-1".
            return "0".equals(resp.trim()) ? "0" : "-1";
        } catch (Exception e) {
            log("同步程序异常，返回数据解析异常:" + e);
            return "-1";
        }
    }

    /**
     * Initialize the SQLite database to be used later
     */
    private void initDatabase(Context context) {
        // The helper stays assigned even if opening or table creation throws below, because that
        // exception is discarded; isDatabaseReady checks only that the helper exists.
        database = new StatisticsDbHelper2(context, null);

        try {
            SQLiteDatabase db = database.getWritableDatabase();
            database.createTable(db, new StatisticsDao2());
        } catch (Exception e) {
        }
    }


    /**
     * Write the cached data to the local database, and clear the cache
     */
    private void flushCache(boolean isNetworkAvailable) {
        // Runs on the reporting thread; its caller, ReportTask, has already confirmed the database
        // is present.
        if (cache != null && !cache.isEmpty()) {
            log("将缓存写入到本地DB cache size:" + cache.size());
            synchronized (cache) {
                database.saveBeans(cache.values());
                cache.clear();
            }
            // Resetting the counter keeps the threshold count in step with the now empty map.
            pendingEventCount = 0;
        }
    }

    public String getAppVersion(Context context) {
        // Used both to stamp new events and to find rows left by other app versions.
        return AppKeyHelper.getInstance().getVersionName(context);
    }


    private Gson getGson() {
        if (gson == null) {
            // Created once and reused for every request bean.
            gson = new Gson();
        }
        return gson;
    }

    /* ####################### Getting shared public parameters ####################### */
    private RqStatisBean2 buildRequestBean() {
        RqStatisBean2 requestBean = null;
        try {
            // If reading the channel throws, the method returns null; a failure after the bean
            // exists returns it partly filled.
            String prodName = ChannelUtil.getInstance().getChannel();
            requestBean = new RqStatisBean2();
            requestBean.setAdId(ChannelUtil.getInstance().getChannelAdId() + "");
            requestBean.setOriChnl(ChannelUtil.getInstance().getFirstChannel());
            requestBean.setAppId(CommonUtil.getAppId());
            requestBean.setPkg(UserApp.curApp().getPackageName());
            requestBean.setChnl(prodName);
            requestBean.setDevType("1");
            requestBean.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
            requestBean.setDeviceId(DevicesUtils.getUniqueId(false));
            requestBean.setAdrid(DevicesUtils.getAndroidId());
            requestBean.setImei(DevicesUtils.getImei());
            requestBean.setImsi(DevicesUtils.getImsi());
            requestBean.setDevsn(DevicesUtils.getSerial());
            requestBean.setMac(DevicesUtils.getMac(null));
            requestBean.setAfid(AppConfigHelper.getAfId(UserApp.curApp()));
            requestBean.setCamp(AppConfigHelper.getCampaign(UserApp.curApp()));
            requestBean.setSite_id(AppConfigHelper.getSiteId(UserApp.curApp()));
            requestBean.setMedia(AppConfigHelper.getMedia(UserApp.curApp()));
            requestBean.setFstTime(LaunchStats.getFirstPlayTime(context));
            requestBean.setInstallVer(CacheHelper.getInstance().getInstallVersion(context));
            // The timestamp records when polling was scheduled, since the bean is built in
            // schedulePolling and reused by every run of its task.
            requestBean.setTimeSp(System.currentTimeMillis());
        } catch (Exception e) {
            log("构建requestBean出错，" + e.getMessage());
        }
        return requestBean;
    }

    private StatisticsBean2 createBean(String eventId, String label, String dateStr) {
        StatisticsBean2 bean = new StatisticsBean2();
        bean.setUuid(generateUuid());
        bean.setEvent(eventId);
        bean.setLabel(label);
        bean.setTstamp(System.currentTimeMillis());
        bean.setDate(dateStr);
        bean.setStatus(1);
        // The stored version lets collectPendingData send rows of other versions first, one
        // version per batch.
        bean.setVer(getAppVersion(UserApp.curApp()));
        return bean;
    }

    /**
     * Encrypting request parameters
     *
     * @param json               ENCODE_DATA
     * @param statVersion        version number
     * @param statVersionKeyName version key name
     * @throws Exception
     */
    private HashMap<String, String> encryptParams(String json, String statVersion, String statVersionKeyName) throws Exception {
        HashMap<String, String> requestParams = new HashMap<>();
        // Version number
        requestParams.put(statVersionKeyName, statVersion);
        // Encrypted string
        String ENCODE_DATA = LogUtils.encode(json);
        requestParams.put("ENCODE_DATA", ENCODE_DATA);
        // The encoded payload and the signature are both built from the same plaintext JSON.
        String sign = LogUtils.sign(json);
        requestParams.put("sign", sign);
        log("加密后：" + requestParams.toString());
        return requestParams;
    }


    private void log(String str) {
        // All messages share one log tag.
        LogUtil.log("COM-Statistics2", str);
    }

    private void schedulePolling(long delay, long frequency) {
        // Poll every few seconds
        if (scheduler == null) {
            // Create a ScheduledExecutorService with a fixed thread pool of size 1
            scheduler = Executors.newScheduledThreadPool(1, new NamedThreadFactory("Statistics2ThreadPool"));
        }
        // Returning here leaves polling stopped, since each caller has already cancelled the
        // previous future; it restarts only when a caller schedules again.
        RqStatisBean2 bean = buildRequestBean();
        // Only report when an app id is present
        if (bean == null) return;
        if (TextUtils.isEmpty(bean.getAppId())) return;
        ReportTask reportTask = new ReportTask(buildRequestBean());
        // Schedule the task to run once after a delay of 'delay' milliseconds, and then repeat every 'frequency' milliseconds thereafter
        reportFuture = scheduler.scheduleWithFixedDelay(reportTask, delay, frequency, TimeUnit.MILLISECONDS);
    }


    /**
     * Failed 15 times, poll again after 60000 ms
     */
    synchronized void scheduleRetryAfterFailures() {
        log("失败了15次后，延迟：" + 60 * 1000 + "再次轮询");
        // Cancelling first keeps a single active task; the new one waits 60000 ms, then retries
        // every 2000 ms with its count back at zero.
        if (reportFuture != null) {
            reportFuture.cancel(false);
        }
        schedulePolling(60 * 1000L, 2000L);
    }

    /**
     * Report immediately when the app goes to the background
     */
    public void onAppBackground() {
        if (!isEnabled()) return;
        // Runs through reportImmediately, which restarts polling with no initial delay.
        reportImmediately();
    }

    /**
     * Report immediately
     */
    synchronized void reportImmediately() {
        log("应用切到后台立即上报一次");
        // cancel(false) does not interrupt a run in progress; with a one-thread scheduler the new
        // task's first run waits until that run ends.
        if (reportFuture != null) {
            reportFuture.cancel(false);
        }
        schedulePolling(0, 2000L);
    }

    /**
     * Polling at fixed intervals after successful reporting
     */
    synchronized void onReportSuccess() {
        long interval = getOnlineIntervalMillis();
        log("成功后延迟：" + interval + "再次轮询");
        // Called from inside a successful run, so cancelling that run's own future only stops its
        // later runs.
        if (reportFuture != null) {
            reportFuture.cancel(false);
        }
        // The next run waits the online interval, 60000 ms by default, then repeats every 2000 ms
        // until the next success or 15 failures.
        schedulePolling(interval, 2000L);
    }


}
