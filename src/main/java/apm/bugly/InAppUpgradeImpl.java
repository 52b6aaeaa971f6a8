/*
 * Tells callers whether an in-app update is pending, using a Play Core check started in init and a
 * version code saved in shared preferences. init resets the flags and starts an asynchronous
 * query. Both the success path and the failure path end in finishUpgradeCheck, which stores the
 * result, marks the check done and answers every queued callback. checkUpgradeInfo answers -1 when
 * the feature is disabled and 1 at once when the saved version equals the installed one. Otherwise
 * it either queues the callback until the check finishes or answers from the finished result. The
 * volatile flags and the concurrent queue let callers and the Play callback run on different
 * threads.
 */
package apm.bugly;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.common.common.UserAppHelper;
import com.common.common.KeyboardUtil;
import com.common.common.utils.StringUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.LogUtil;
import com.common.route.upgrade.IInAppUpgradeCallback;
import com.common.route.upgrade.InAppUpgradeProvider;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @describe: 版本更新提示业务逻辑处理
 */
public class InAppUpgradeImpl implements InAppUpgradeProvider {

    private final String configKey = "inapp_upgrade_enable";

    /**
     * 初始化时是否已完成一次版本更新检测
     */
    private volatile boolean upgradeChecked = false;

    /**
     * 初始化检测时是否发现可用更新
     */
    private volatile boolean upgradeAvailable = false;

    /**
     * 检测完成前进入的回调，初始化完成后统一回调
     */
    private final ConcurrentLinkedQueue<IInAppUpgradeCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();

    /**
     * 检查升级状态
     * logic: 未开启更新提醒回调 -1；当前版本与本地记录的有更新版本一致时回调 1；否则等待 init 的检测结果后回调
     *
     * @param callback 检查升级结果回调 {@link IInAppUpgradeCallback}
     */
    @Override
    public void checkUpgradeInfo(IInAppUpgradeCallback callback) {
        if (!isEnable()) {
            if (callback != null) {
                callback.onQuestSuccess(-1);
            }
            return;
        }
        // This is answered from saved data, even before init completes. For example, saved 57 and
        // installed 57 gives 1.
        if (needsUpgrade()) {
            log("本地数据表明仍需更新，直接返回");
            if (callback != null) {
                callback.onQuestSuccess(1);
            }
            return;
        }
        if (!upgradeChecked) {
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            log("检测尚未完成，等待 init 结果");
            // The second check covers finishUpgradeCheck running between the first check and the
            // add. Without it, that callback would stay queued with nothing left to drain it.
            // Draining twice does no harm because poll hands each callback out only once.
            if (upgradeChecked) {
                flushPendingCallbacks(upgradeAvailable);
            }
        } else {
            notifyCallback(callback, upgradeAvailable);
        }
    }

    /**
     * 执行初始化方法
     */
    @Override
    public void init(Context context) {
        if (!isEnable()) {
            return;
        }
        // The flags are reset so that calls made during a new check queue up instead of reading
        // the previous result.
        upgradeChecked = false;
        upgradeAvailable = false;
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(updateInfo -> this.onUpdateInfoReceived(context, updateInfo))
                .addOnFailureListener(e -> this.onCheckFailed(e));
    }

    /**
     * 查询在线参数，检查是否开启了游戏内更新提示
     *
     * @return false -> 未开启，true -> 已开启
     */
    @Override
    public boolean isEnable() {
        String param = KeyboardUtil.getOnlineConfigParams(configKey);
        // Unlike the announcement flag, this defaults to 1, so the feature is on unless the config
        // turns it off.
        int enable = StringUtils.parseInt(param, 1);
        if (LogUtil.isDebugEnabled()) {
            LogUtil.log("InAppUpgrade", "在线参数inapp_upgrade_enable=" + enable);
        }
        return enable == 1;
    }

    private void onUpdateInfoReceived(Context context, AppUpdateInfo updateInfo) {
        boolean available = updateInfo != null &&
                updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
        if (available) {
            int versionCode = getCurrentVersionCode(context);
            // The installed version is saved, not the available one. After the user updates, the
            // installed code no longer matches it, and needsUpgrade becomes false.
            saveLastCheckVersion(versionCode);
            if (isLogEnabled()) {
                log("Play 有可用更新, lastCheckUpgradeVer=" + versionCode + ", availableVersionCode=" + updateInfo.availableVersionCode());
            }
        } else {
            // 0 means "no record" to needsUpgrade, so a later check that finds no update clears
            // the pending state.
            saveLastCheckVersion(0);
            log("Play 无可用更新, 已重置 lastCheckUpgradeVer");
        }
        finishUpgradeCheck(available);
    }

    private void onCheckFailed(Exception e) {
        log("获取版本更新接口 failed: " + e);
        finishUpgradeCheck(false);
    }

    private void finishUpgradeCheck(boolean available) {
        // upgradeAvailable is written before upgradeChecked, so a thread that sees checked as true
        // also sees the matching result.
        this.upgradeAvailable = available;
        this.upgradeChecked = true;
        flushPendingCallbacks(available);
    }

    private void flushPendingCallbacks(boolean available) {
        IInAppUpgradeCallback callback;
        while ((callback = pendingCallbacks.poll()) != null) {
            notifyCallback(callback, available);
        }
    }

    private void notifyCallback(IInAppUpgradeCallback callback, boolean available) {
        if (callback == null) {
            return;
        }
        if (!available) {
            log("本次未确认有可用更新，回调 0");
            callback.onQuestSuccess(0);
            return;
        }
        // Even when an update is available, the answer is derived again from the saved version.
        // This is normally 1, because the current version was just saved. It is 0 if reading the
        // version code failed and 0 was saved.
        callback.onQuestSuccess(needsUpgrade() ? 1 : 0);
    }

    private boolean needsUpgrade() {
        int currentVersion = getCurrentVersionCode(UserAppHelper.getApplication());
        int latestVersion = getLastCheckVersion();
        if (isLogEnabled()) {
            log("当前版本=" + currentVersion + ", 检查有更新的版本=" + latestVersion);
        }
        // For example, saved 57 with installed 57 gives true, installed 58 gives false, and saved
        // 0 always gives false.
        boolean need = latestVersion > 0 && currentVersion == latestVersion;
        if (need) {
            log("当前版本=检查有更新的版本，还是需要更新");
        }
        return need;
    }

    private int getCurrentVersionCode(Context context) {
        // 0 is returned on any failure. Because 0 never equals a positive saved version, a failed
        // read can only make needsUpgrade false.
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            log("获取当前版本失败 error: " + e);
            return 0;
        }
    }

    private int getLastCheckVersion() {
        return SharedPreferencesUtil.getInstance().getInt("last_check_upgrade_ver", 0);
    }

    private void saveLastCheckVersion(int versionCode) {
        SharedPreferencesUtil.getInstance().setInt("last_check_upgrade_ver", versionCode);
    }

    private boolean isLogEnabled() {
        return LogUtil.isDebugEnabled();
    }

    private void log(String message) {
        LogUtil.log("InAppUpgrade", message);
    }
}
