/*
 * Wraps the Play Games SDK behind GoogleGameServiceProvider. init stores the activity and reads
 * config, and signIn checks a cancellation cap before running an authentication check. On success,
 * control flows through onConnected to onPlayerLoaded, which builds userInfo and notifies the
 * stored callback. Leaderboard and achievement calls depend on state set along that path:
 * leaderboardsClient, accountStatus and userInfo are filled only after a player loads, and init
 * must set activity first. Results arrive on SDK task listeners, so callbacks fire asynchronously
 * after the calling method has returned.
 */
package app.gameservice;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.common.common.AppConfig;
import com.common.common.KeyboardUtil;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;
import com.common.common.net.NetUtil;
import com.common.common.utils.ExitHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StringUtils;
import com.common.gameservice.LeaderboardsXmlUtil;
import com.common.route.other.GameServiceSignInCallback;
import com.common.route.other.GoogleGameServiceProvider;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Google 游戏服务
 */
public class GoogleGameService implements GoogleGameServiceProvider {

    /**
     * Persisted count of attempts whose player load failed with status code 4. It is reset to 0
     * when a player loads and compared against the GPS_CANCEL_LIMIT config in signIn.
     */
    private static final String GPS_CANCEL_LOGIN_COUNT = "gps_user_cancel_login_count";
    private static final String GPS_CANCEL_LIMIT = "gps_cancel_limit";
    /**
     * Request codes passed to startActivityForResult; onActivityResult is empty, so the results
     * for these codes are not read here.
     */
    private static final int RC_LEADERBOARD_UI = 9002;
    private static final int RC_ACHIEVEMENT_UI = 9003;

    private static volatile GoogleGameService instance;

    /**
     * Set only by init; most methods return early or rely on it being non-null.
     */
    private Activity activity;
    /**
     * Non-null only from a successful connection until a failed player load; showLeaderboards and
     * updateScore use it as a signed-in check.
     */
    private LeaderboardsClient leaderboardsClient;
    private PlayersClient playersClient;
    //0默认->账户成功:1->账户失败:2
    private int accountStatus = 0;
    /**
     * Replaced on each signIn call, so the most recent callback receives later success or failure,
     * including from sign-ins started by showLeaderboards.
     */
    private GameServiceSignInCallback callback;
    /**
     * Set only after a successful player load; unlockAchievements falls back to "default" as the
     * user id while it is null.
     */
    private UserInfo userInfo;
    // 配置的 GameServiceType 包含 1 时为 true，表示有排行榜
    private boolean hasLeaderboards = false;

    private GoogleGameService() {
    }

    public static GoogleGameService getInstance() {
        if (instance == null) {
            synchronized (GoogleGameService.class) {
                if (instance == null) {
                    instance = new GoogleGameService();
                }
            }
        }

        return instance;
    }

    private void log(String msg) {
        UserApp.LogD("COM-GoogleGameServiceProvider", msg);
    }

    // 先检查是否已登录；未登录且非静默时弹出登录UI
    private void startSignInIntent(boolean silent) {
        log("startSignInIntent");
        if (activity == null) {
            return;
        }
        // An empty network type means no connection; the toast is only a warning posted to the UI
        // thread, and the authentication check still runs.
        if(NetUtil.getNetworkType(UserApp.curApp().getMainAct()).equals("")){
            activity.runOnUiThread(() -> showNetworkProblemToast());
        }
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            log("isAuthenticatedTask.isSuccessful():" + isAuthenticatedTask.isSuccessful());
            // A failed task counts the same as not authenticated, so either case falls through to
            // requestSignIn when not silent.
            boolean isAuthenticated =
                    isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated();
            if (isAuthenticated) {
                //登录成功
                log("isAuthenticated");
                onConnected();
            } else {
                // Silent mode never shows sign-in UI; signIn, the only caller in this class,
                // passes false.
                if (!silent) {
                    log("not authenticated");
                    requestSignIn();
                }
            }
        });
    }

    private static void showNetworkProblemToast() {
        UserApp.showToast("Problem! Please check the network");
    }

    private void requestSignIn() {
        // Starts the interactive sign-in; completion goes to onSignInComplete, which calls
        // onConnected on success.
        PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(task -> onSignInComplete(task));
    }

    private void onSignInComplete(Task<AuthenticationResult> task) {

        //用户随时有可能取消登录！
        if (task.isSuccessful()) {
            log("loginIntent signIn isSuccessful");
            onConnected();
        } else {
            // Failure here gives the callback code 1003, distinct from 1002 for a failed player
            // load and 1005 for status code 4 during that load.
            accountStatus = 2;
            Exception e = task.getException();
            String errorMsg = e != null ? e.getMessage() : "Sign in failed";
            GameServiceReporter.getInstance().reportLoginFailed(errorMsg);
            if (null != callback) {
                callback.onSignInFailed(1003, errorMsg);
            }
        }
    }

    private void onConnected() {
        log("onConnected mSignInCallback ");
        // "loginSuccess" is reported under "leaderboard" before the activity check, so it is sent
        // even when no clients can be created.
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("type", "google");
        extraMap.put("action", "loginSuccess");
        ExitHelper.reportEvent("leaderboard", extraMap);
        if (activity == null) {
            return;
        }
        // Clients are created fresh on each connection and replace any previous ones.
        leaderboardsClient = PlayGames.getLeaderboardsClient(activity);
        playersClient = PlayGames.getPlayersClient(activity);
        playersClient.getCurrentPlayer().addOnCompleteListener(nameTask -> onPlayerLoaded(nameTask));
    }

    private void onPlayerLoaded(Task<Player> nameTask) {
        log("onComplete");
        // Success needs both a successful task and a non-null player; otherwise the else branch
        // clears the clients, so the leaderboard calls treat the user as signed out.
        if (nameTask.isSuccessful() && nameTask.getResult() != null) {
            String name = nameTask.getResult().getDisplayName();
            String openId = nameTask.getResult().getPlayerId();
            accountStatus = 1;
            userInfo = new UserInfo();
            userInfo.openId = openId;
            userInfo.type = UserInfo.UserType.GOOGLE;
            // userId 也使用 playerId
            userInfo.userId = openId;
            userInfo.nickName = name;
            log("userInfo:" + userInfo.toString(activity));
            // Resetting the counter means the cap in signIn counts only cancellations since the
            // last successful player load.
            SharedPreferencesUtil.getInstance().setInt(GPS_CANCEL_LOGIN_COUNT, 0);
            GameServiceReporter.getInstance().reportLoginSuccess();
            GameServiceReporter.getInstance().savePlayerId(openId);
            if (null != callback) {
                callback.onSignInSuccess(userInfo.toString(activity));
            }
        } else {
            Exception e = nameTask.getException();
            log("e:" + e);
            accountStatus = 2;
            clearClients();
            String message = null;
            if (e != null) {
                message = e.getMessage();
            } else {
                message = "Get user info failed";
            }

            if (e instanceof ApiException) {
                int statusCode = ((ApiException) e).getStatusCode();
                log("isAuthenticated Failure statusCode: " + statusCode);
                // Status code 4 is treated as a cancellation: the counter is bumped, a cancel
                // event is reported and the callback gets 1005 instead of 1002, returning before
                // the generic failure below.
                if (statusCode == 4) {
                    // 记录用户取消登录的次数
                    int cancelCount = SharedPreferencesUtil.getInstance().getInt(GPS_CANCEL_LOGIN_COUNT, 0);
                    log("isAuthenticated Failure cancelCount: " + cancelCount);
                    SharedPreferencesUtil.getInstance().setInt(GPS_CANCEL_LOGIN_COUNT, cancelCount + 1);
                    GameServiceReporter.getInstance().reportLoginCancel();
                    if (null != callback) {
                        callback.onSignInFailed(1005, message);
                    }
                    return;
                }
            }

            if (null != callback) {
                callback.onSignInFailed(1002, message);
            }
        }
    }

    /**
     * 清空排行榜和玩家客户端
     */
    private void clearClients() {
        log("onDisconnected");
        leaderboardsClient = null;
        playersClient = null;
    }

    @Override
    public void init(Activity act) {
        log("init");
        this.activity = act;
        PlayGamesSdk.initialize(act);
        // The int is turned into text and searched for the digit 1, so 1 (the default), 12 or 21
        // enable leaderboards, while 2 or 0 do not.
        String serviceType = AppConfig.getInt("GameServiceType", 1) + "";
        if (serviceType.contains("1")) {
            hasLeaderboards = true;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void showAchievements() {
        log("showAchievements");
        // Does not check sign-in state; the intent is launched only on success, through
        // launchAchievementsIntent.
        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnSuccessListener(this::launchAchievementsIntent);
    }

    private void launchAchievementsIntent(Intent intent) {
        log("showAchievements...onSuccess");
        safeStartActivityForResult(activity, intent, RC_ACHIEVEMENT_UI);
    }

    @Override
    public void showLeaderboards(String gameId, int scope) {
        log("showLeaderboards---hasLeaderBoards:" + hasLeaderboards);
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("type", "google");
        extraMap.put("action", "show");
        // The "show" event is sent before any checks, so it counts requests, while "doShow" below
        // counts leaderboards actually opened.
        ExitHelper.reportEvent("leaderboard", extraMap);
        if (hasLeaderboards && activity != null) {
            // Requires both a client and accountStatus 1; otherwise the else branch starts
            // interactive sign-in instead of showing anything.
            if (leaderboardsClient != null && getAccountStatus() == 1) {
                if(NetUtil.getNetworkType(UserApp.curApp().getMainAct()).equals("")){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserApp.showToast("Problem! Please check the network");
                        }
                    });
                }
                // The gameId is mapped to a leaderboard id through LeaderboardsXmlUtil; an
                // unmapped id shows a toast and stops.
                String leaderboardKey = (String) LeaderboardsXmlUtil.getShareSDKInfo(activity).get(gameId);
                log("leaderboardId:" + leaderboardKey);
                if (leaderboardKey == null) {
                    UserApp.showToast("gameId 对应排行榜id 为空");
                    return;
                }
                // scope 只接受 0 到 2
                if (scope < 0 || scope > 2) {
                    return;
                }
                leaderboardsClient.getLeaderboardIntent(leaderboardKey, scope)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                Map<String, Object> extraMap = new HashMap<>(4);
                                extraMap.put("type", "google");
                                extraMap.put("action", "doShow");
                                ExitHelper.reportEvent("leaderboard", extraMap);
                                // The intent is launched only if some activity can handle it.
                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    safeStartActivityForResult(activity, intent, RC_LEADERBOARD_UI);
                                }
                            }
                        });
            } else {
                //未登录时显示排行榜先走登录
                Map<String, Object> extraLoginMap = new HashMap<>(4);
                extraLoginMap.put("type", "google");
                extraLoginMap.put("action", "showLogin");
                ExitHelper.reportEvent("leaderboard", extraLoginMap);

                // This path goes straight to requestSignIn, skipping the cancellation cap and the
                // login "show" event that signIn applies; the leaderboard is not opened after the
                // sign-in completes.
                requestSignIn();
            }
        }
    }

    @Override
    public void unlockAchievements(int showType, String achievementId, int increment) {
        log("unlockAchievements---type:" + showType + "---achievementId:" + achievementId + "---increment:" + increment);
        // Empty ids are dropped before anything is reported or sent.
        if (TextUtils.isEmpty(achievementId)) {
            return;
        }
        String userId = "default";
        if (userInfo != null && userInfo.userId != null) {
            userId = userInfo.userId;
        }
        // The local report happens before the SDK call, whether or not the user is signed in;
        // showType values other than 0 or 1 are reported as type "0" but reach no SDK method.
        GameServiceReporter.getInstance().reportAchievement(showType, achievementId, userId, increment);
        // 0：标准成就，1：叠加成就
        if (showType == 0) {
            PlayGames.getAchievementsClient(activity).unlock(achievementId);
        } else if (showType == 1) {
            PlayGames.getAchievementsClient(activity).increment(achievementId, increment);
        }
    }

    @Override
    public void updateScore(String gameId, int score) {
        log("updateScore---hasLeaderBoards:" + hasLeaderboards + "---score:" + score);
        Map<String, Object> updateEvent = new HashMap<>();
        updateEvent.put("type", "google");
        updateEvent.put("action", "update");
        updateEvent.put("value", score);
        ExitHelper.reportEvent("leaderboard", updateEvent);
        // The "update" event above is sent even when the user is not signed in; only "doUpdate"
        // marks an actual submission.
        if (hasLeaderboards && leaderboardsClient != null) {
            String key = (String) LeaderboardsXmlUtil.getShareSDKInfo(activity).get(gameId);

            if (key == null) {
                UserApp.showToast("gameId 对应排行榜id 为空");
                return;
            }
            Map<String, Object> doUpdateEvent = new HashMap<>();
            doUpdateEvent.put("type", "google");
            doUpdateEvent.put("action", "doUpdate");
            doUpdateEvent.put("value", score);
            ExitHelper.reportEvent("leaderboard", doUpdateEvent);
            leaderboardsClient.submitScore(key, score);
        }
    }

    @Override
    public String getUserInfo() {
        if (userInfo != null) {
            // Formats the info with the main activity from UserApp rather than the stored
            // activity.
            return userInfo.toString(UserApp.curApp().getMainAct());
        }
        // Returns an empty string when no player has loaded yet.
        return "";
    }

    @Override
    public int getAccountStatus() {
        log("getAccountStatus");
        return accountStatus;
    }

    @Override
    public boolean getShowAchievementsEntrance() {
        boolean showAchievements = AppConfig.getBoolean("isShowAchievements",false);
        log("getShowAchievementsEntrance...>"+showAchievements) ;
        return showAchievements;
    }

    @Override
    public void signIn(GameServiceSignInCallback recivCallback) {
        log("signIn with callback accountStatus " + accountStatus + " accountInfo " + userInfo);
        callback = recivCallback;
        // The online value wins. If it cannot be parsed, the local AppConfig value is used, and
        // that value's default of -1 disables the cap.
        int maxCancelCount = StringUtils.parseInt(
                KeyboardUtil.getOnlineConfigParams(GPS_CANCEL_LIMIT),
                AppConfig.getInt(GPS_CANCEL_LIMIT, -1));
        int curCancelCount = SharedPreferencesUtil.getInstance().getInt(GPS_CANCEL_LOGIN_COUNT, 0);
        log("signIn with callback maxCancelCount " + maxCancelCount + " curCancelCount " + curCancelCount);
        // Example: a limit of 3 with 3 recorded cancellations fails at once with 1004 and shows no
        // UI; a limit of 0 or less, or a null callback, always continues.
        if (callback != null && maxCancelCount > 0
                && curCancelCount >= maxCancelCount) {
            GameServiceReporter.getInstance().reportLoginFailed("GPS user authentication cancellation limit exceeded.");
            callback.onSignInFailed(1004, "GPS user authentication cancellation limit exceeded.");
            return;
        }
        // Sent on every attempt that passes the cap and before the authentication check, so it is
        // reported even when the user is already signed in.
        GameServiceReporter.getInstance().reportLoginShow();
        startSignInIntent(false);
    }

    @Deprecated
    @Override
    public void signOut() {
        // Only logs; no sign-out is performed, and accountStatus, userInfo and the clients keep
        // their values.
        log("signOut");
    }

    // 记录调用日志后启动页面，intent 为空时不做处理
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The log line is written before the null check, so it appears even when nothing is
        // launched.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
