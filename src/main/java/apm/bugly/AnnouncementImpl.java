/*
 * Decides whether a fetched announcement should be shown and displays it, either as a text dialog
 * or, after downloading an image that matches the screen orientation, as an image dialog. Startup
 * calls initInGameFirstSceneLoadEnd, which requests at once if the online config is ready or
 * otherwise waits for it. requestAnnouncement checks the enable flag and fetches the announcement.
 * canShowAnnouncement filters it against a JSON map of earlier shows kept in shared preferences,
 * and showAnnouncementDialog records the show before building the dialog. currentDialog holds the
 * last dialog created, so onConfigChanged can re-lay it out while it is visible.
 */
package apm.bugly;

import dialog.AnnouncementDialog;
import dialog.TypeOneAnnouncementDialog;
import dialog.TypeTwoAnnouncementDialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.common.common.announcement.cache.AnnouncementCacheBean;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.UserAppHelper;
import com.common.common.KeyboardUtil;
import com.common.common.utils.StringUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.LogUtil;
import com.common.route.announcement.AnnouncementProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import network.AnnouncementCallback;
import network.AnnouncementNetwork;
import ui.DialogHelper;

/**
 * @describe: 公告弹窗实现类
 */
public class AnnouncementImpl implements AnnouncementProvider {

    /**
     * 当前显示的弹窗实例
     */
    private AnnouncementDialog currentDialog = null;

    /**
     * The request is put off rather than dropped when the config is not ready, because
     * requestAnnouncement reads its enable flag from the online config.
     */
    @Override
    public void initInGameFirstSceneLoadEnd(Context context) {
        if (onlineconfig.OnlineConfigManager.isConfigReady()) {
            requestAnnouncement(context);
        } else {
            log("onlineConfig is null，add onlineConfig callback");
            waitForOnlineConfig(context);
        }
    }

    @Override
    public void onConfigChanged() {
        // The reference is not cleared when the dialog is dismissed, so isShowing is the check
        // that stops a relayout of a closed dialog.
        if (currentDialog == null || !currentDialog.isShowing()) {
            return;
        }
        currentDialog.updateLayout(currentDialog.getContext());
    }

    /**
     * 显示公告弹窗
     */
    public void showAnnouncementDialog(AnnouncementGetInfoResponse response) {
        log("showAnnouncementDialog---response:" + response);
        if (response == null ||
                response.getData() == null ||
                response.getData().getAnnouncementInfoDTO() == null) {
            return;
        }
        // The record is saved before the type is examined. A type other than 1 or 2 shows nothing,
        // and a type 2 whose image download fails shows nothing either, yet both still count as
        // shown for the frequency checks.
        saveAnnouncementInfo(response);
        int type = response.getData().getAnnouncementInfoDTO().getAnnouncementType();
        // The cast requires the helper's current context to be an Activity. The dialog style is
        // looked up by resource name, and getIdentifier returns 0 when no such style exists.
        final Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        int styleID = activity.getResources()
                .getIdentifier("policy_dialog_style", "style", activity.getPackageName());
        if (type == 1) {
            DialogHelper.prepare();
            TypeOneAnnouncementDialog dialog = new TypeOneAnnouncementDialog(activity, styleID);
            currentDialog = dialog;
            dialog.setData(response);
            dialog.show();
        } else if (type == 2) {
            String imagePath = getImagePath(activity, response);
            // The image dialog is created only inside the success callback, once the image has a
            // local path. The id is passed as a string, so id 42 becomes "42".
            AnnouncementNetwork.downloadImage(activity, imagePath, "" + response.getData().getAnnouncementInfoDTO().getId(), new AnnouncementCallback<String>() {
                @Override
                public void onSuccess(String localPath) {
                    log("onSuccess:" + localPath);
                    DialogHelper.prepare();
                    TypeTwoAnnouncementDialog dialog = new TypeTwoAnnouncementDialog(activity, styleID);
                    currentDialog = dialog;
                    dialog.setData(response);
                    dialog.setImagePath(localPath);
                    dialog.show();
                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    // On failure no dialog appears, but the announcement was already recorded as
                    // shown.
                    log("onFailed---code:" + code + ",errorMsg:" + errorMsg);
                }
            });
        }

    }

    /**
     * 判断是否可以显示公告
     *
     * @param response 响应对象
     * @return true：可以显示，false：不可以显示
     */
    public boolean canShowAnnouncement(AnnouncementGetInfoResponse response) {
        log("canShowAnnouncement---response:" + response);

        boolean result = false;
        if (null == response ||
                null == response.getData() ||
                null == response.getData().getAnnouncementInfoDTO()) {
            result = false;
            log("canShowAnnouncement---result:" + result);
            return result;
        }
        int type = response.getData().getAnnouncementInfoDTO().getAnnouncementFrequencyType();
        int id = response.getData().getAnnouncementInfoDTO().getId();
        // Frequency type 1 shows every time, 2 shows only if this id was never recorded, and 3
        // shows only if it was not recorded today. Any other value leaves result false, so the
        // announcement is not shown. For example, type 3 last shown yesterday gives isToday false,
        // so the result is true.
        switch (type) {
            case 1:
                result = true;
                break;
            case 2:
                result = !alreadyShow(id);
                break;
            case 3:
                result = !todayAlreadyShow(id);
                break;
        }
        log("canShowAnnouncement---result:" + result);
        return result;
    }

    /**
     * 保存公告信息
     *
     * @param response 响应对象
     */
    public void saveAnnouncementInfo(AnnouncementGetInfoResponse response) {
        log("saveAnnouncementInfo---response:" + response);
        // The map is keyed by the id string, so showing the same announcement again replaces its
        // entry and moves showTime forward, which is the value todayAlreadyShow compares.
        AnnouncementCacheBean cacheBean = new AnnouncementCacheBean();
        int id = response.getData().getAnnouncementInfoDTO().getId();
        cacheBean.setId(id);
        cacheBean.setType(response.getData().getAnnouncementInfoDTO().getAnnouncementFrequencyType());
        cacheBean.setShowTime(System.currentTimeMillis());

        // The whole map is read, changed and written back as one JSON string, and entries are
        // never removed, so the stored string grows with each new announcement id.
        Map<String, AnnouncementCacheBean> cacheMap = loadCacheMap();
        cacheMap.put("" + id, cacheBean);
        Gson gson = new Gson();
        String cache = gson.toJson(cacheMap);
        log("saveCache---cache:" + cache);
        SharedPreferencesUtil.getInstance().setString("announcement_cache", cache);
    }

    /**
     * 判断公告今天是否已经展示过
     *
     * @param id 公告ID
     * @return true：已展示，false：未展示
     */
    private boolean todayAlreadyShow(int id) {
        log("todayAlreadyShow---id:" + id);
        Map<String, AnnouncementCacheBean> cacheMap = loadCacheMap();
        AnnouncementCacheBean cacheInfo = cacheMap.get("" + id);
        // With no record, showTime stays 0, which is the epoch and never today, so an announcement
        // that was never shown passes the daily check.
        long showTime = 0;
        if (cacheInfo != null) {
            showTime = cacheInfo.getShowTime();
        }
        boolean result = DateUtils.isToday(showTime);
        log("todayAlreadyShow---result:" + result);
        return result;
    }

    /**
     * 判断公告是否已经被展示过
     *
     * @param id 公告ID
     * @return true：已展示，false：未展示
     */
    private boolean alreadyShow(int id) {
        log("alreadyShow---id:" + id);
        Map<String, AnnouncementCacheBean> cacheMap = loadCacheMap();
        // Any stored entry counts, whatever its time or stored frequency type.
        boolean result = cacheMap.containsKey("" + id);
        log("alreadyShow---result:" + result);
        return result;
    }

    /**
     * Announcement请求
     *
     * @param context 上下文
     */
    private void requestAnnouncement(Context context) {
        String result = KeyboardUtil.getOnlineConfigParams("enable_announcement");
        // A missing or unparsable value falls back to 0, so announcements stay off unless the
        // parameter is exactly 1.
        boolean enableAnnouncement = StringUtils.parseInt(result, 0) == 1;
        log("initInGameFirstSceneLoadEnd enableAnnouncement = " + enableAnnouncement);
        if (enableAnnouncement) {
            AnnouncementNetwork.requestAnnouncementInfo(context, new AnnouncementCallback<AnnouncementGetInfoResponse>() {
                @Override
                public void onSuccess(AnnouncementGetInfoResponse result) {
                    log("onSuccess---response:" + result.toString());
                    if (canShowAnnouncement(result)) {
                        showAnnouncementDialog(result);
                    }
                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    log("onFailed---code:" + code + ",errorMsg:" + errorMsg);
                }
            });
        }
    }

    /**
     * 等待 OnlineConfig 初始化完成，完成后重试请求弹窗接口
     *
     * @param context 上下文
     */
    private void waitForOnlineConfig(Context context) {
        onlineconfig.OnlineConfigManager.addConfigSuccessListener(new onlineconfig.ConfigSuccessListener() {
            @Override
            public void onConfigSuccess() {
                log("onlineConfig callback coming, retry show Announcement");
                // The listener removes itself first, so a later config success does not fire a
                // second request.
                onlineconfig.OnlineConfigManager.removeConfigSuccessListener(this);
                requestAnnouncement(context);
            }
        });
    }

    /**
     * 获取缓存Map
     *
     * @return 包含公告缓存数据的Map，若无缓存则返回空Map
     */
    private Map<String, AnnouncementCacheBean> loadCacheMap() {
        log("getCacheMap");
        // A fresh mutable map is returned when nothing is stored, so saveAnnouncementInfo can
        // always put into the result.
        Map<String, AnnouncementCacheBean> cacheMap = new HashMap<>();
        String cache = SharedPreferencesUtil.getInstance().getString("announcement_cache", "");
        log("getCache---cache" + cache);
        if (!TextUtils.isEmpty(cache)) {
            Type type = new TypeToken<Map<String, AnnouncementCacheBean>>() {
            }.getType();
            Gson gson = new Gson();
            cacheMap = gson.fromJson(cache, type);
        }
        log("getCacheMap---result:" + cacheMap);
        return cacheMap;
    }

    /**
     * 根据屏幕方向获取正确的图片路径
     *
     * @param activity 当前 Activity
     * @param response 公告信息响应
     * @return 根据屏幕方向获取的图片路径
     */
    private String getImagePath(Activity activity, AnnouncementGetInfoResponse response) {
        log("getImagePath");
        String imagePath = "";
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A square screen counts as vertical because of the <= comparison. For example, 1080 by
        // 2340 picks the vertical picture.
        boolean isVertical = metrics.widthPixels <= metrics.heightPixels;
        if (isVertical) {
            imagePath = response.getData().getAnnouncementInfoDTO().getAnnouncementImgDTO().getVerticalScreenPicture();
        } else {
            imagePath = response.getData().getAnnouncementInfoDTO().getAnnouncementImgDTO().getHorizontalScreenPicture();
        }
        log("getImagePath---result:" + imagePath);
        return imagePath;
    }

    private void log(String msg) {
        // Every message shares one tag and gets the "Imp-" prefix, so this class's output can be
        // filtered together.
        LogUtil.log("COM-AnnouncementProvider", "Imp-" + msg);
    }
}
