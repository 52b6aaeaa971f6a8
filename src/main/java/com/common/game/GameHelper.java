/*
 * Static entry points the game engine calls. Each one hands the request to an SDK component and
 * turns that component's callback into a CallbackDispatcher report; the components are consent,
 * the first-scene interceptor chain, the Play Games provider, the cloud archive client, rank
 * lists, gifts, photo pick, the file copy and asset packs. The only shared state is the activity
 * the Play Games provider was last initialised with; every other call fetches the current activity
 * through act(). getGoogleAssetPath is the only method that returns a value; the others report
 * back only through the dispatcher.
 */
package com.common.game;

import android.app.Activity;

import com.common.common.managers.GoogleAssetDeliveryManager;
import com.common.common.utils.CopyFileUtil;
import com.common.common.utils.LogUtil;
import com.common.route.other.GameServiceSignInCallback;
import com.common.route.other.GoogleGameServiceProvider;
import com.common.route.photopick.PhotoPickCallBack;

import java.util.ArrayList;
import java.util.List;

import app.callback.CallbackDispatcher;
import app.fenrirex.FenriRexClient;
import app.gametask.ForceUpdateInterceptor;
import app.gametask.PayFirstSceneInterceptor;
import app.gametask.StorageSpaceInterceptor;
import app.interceptor.Interceptor;
import app.interceptor.InterceptorChain;
import app.privacy.GdprHelper;
import app.sdk.bridge.AnnouncementBridge;
import app.sdk.bridge.GivenGiftBridge;
import app.statistics.PhotoPickHelper;
import rank.RankListHelper;
import servicelocator.ServiceLocator;

/**
 * The game's calls into the SDK's features (the engine calls these statics); each result reaches
 * the game through {@link CallbackDispatcher}.
 */
public class GameHelper {
    private static final String TAG = "COM-GameHelper";
    /** Sign-in code the game gets on success; the failures are 1002 to 1005. */
    public static final int GAME_SIGN_IN_SUCCESS = 1001;

    /**
     * The activity the provider was last initialised with. gameService() compares it by reference,
     * so init runs again only when a different activity instance shows up, such as after
     * recreation.
     */
    private static Activity gameServiceActivity;

    /**
     * Read fresh on every call so that a recreated activity is picked up. Callers other than
     * gameService() pass the result on without checking it for null.
     */
    private static Activity act() {
        return AdmobSdkInitializer.getInstance().getAct();
    }

    /** The region the consent found: the game is told whether the user is in the EEA. */
    public static void setLocationInEur(boolean inEur) {
        LogUtil.log(TAG, "setLocationInEur " + inEur);
        // The flag is only forwarded; nothing is stored here.
        CallbackDispatcher.getInstance().reportEeaLocation(inEur);
    }

    /**
     * The game's first scene has loaded: the first-scene tasks run as a chain (upgrade check,
     * storage space), then the announcement is started.
     */
    public static void gameFirstSceneLoadEnd() {
        LogUtil.log(TAG, "gameFirstSceneLoadEnd");
        List<Interceptor> tasks = new ArrayList<>();
        tasks.add(new ForceUpdateInterceptor());
        tasks.add(new StorageSpaceInterceptor());
        tasks.add(new PayFirstSceneInterceptor());
        // The Runnable is what the chain runs when it finishes. act() is read at that point, so
        // the announcement gets the activity current when the tasks end, not the one current when
        // the scene loaded.
        InterceptorChain.run(tasks, new Runnable() {
            @Override
            public void run() {
                LogUtil.log(TAG, "first scene tasks done");
                AnnouncementBridge.notifyFirstSceneLoaded(act());
            }
        });
    }

    /** Consent again from within the game (the privacy options); the result is callback 96. */
    public static void showGdprInApp(int gdprIndex, String message) {
        // The consent result's code, result and message are forwarded unchanged as one report.
        GdprHelper.showGdprInApp(act(), gdprIndex, message, (code, result, msg) ->
                CallbackDispatcher.getInstance().reportGdprInApp(code, result, msg));
    }

    // ---- Play Games ----

    private static GoogleGameServiceProvider gameService() {
        // Looked up on every call; with no registered provider, every Play Games method below
        // returns without doing anything.
        GoogleGameServiceProvider provider = ServiceLocator.getInstance().getService(GoogleGameServiceProvider.class);
        Activity activity = act();
        // init runs only for a non-null activity that differs from the cached one, so repeated
        // calls on the same activity don't re-initialise. With a null activity, the provider is
        // still returned as it was last initialised.
        if (provider != null && activity != null && activity != gameServiceActivity) {
            gameServiceActivity = activity;
            provider.init(activity);
        }
        return provider;
    }

    public static void gameServiceSignIn() {
        GoogleGameServiceProvider provider = gameService();
        if (provider == null) {
            return;
        }
        // Success reports GAME_SIGN_IN_SUCCESS with the user info, and failure forwards the
        // provider's own code and message, so the game tells the outcomes apart by code alone.
        provider.signIn(new GameServiceSignInCallback() {
            @Override
            public void onSignInSuccess(String userInfo) {
                CallbackDispatcher.getInstance().reportGameSignIn(GAME_SIGN_IN_SUCCESS, userInfo);
            }

            @Override
            public void onSignInFailed(int code, String msg) {
                CallbackDispatcher.getInstance().reportGameSignIn(code, msg);
            }
        });
    }

    /** The player's info, with the account status (0 none, 1 signed in, 2 failed) as its code. */
    public static void gameServiceGetUserInfo() {
        GoogleGameServiceProvider provider = gameService();
        if (provider != null) {
            // Reports the status and info the provider holds right now; it starts no sign-in of
            // its own.
            CallbackDispatcher.getInstance().reportGameUserInfo(provider.getAccountStatus(), provider.getUserInfo());
        }
    }

    public static void gameServiceShowLeaderboards(String gameId, int scope) {
        GoogleGameServiceProvider provider = gameService();
        if (provider != null) {
            provider.showLeaderboards(gameId, scope);
        }
    }

    public static void gameServiceUpdateScore(String gameId, int score) {
        GoogleGameServiceProvider provider = gameService();
        if (provider != null) {
            provider.updateScore(gameId, score);
        }
    }

    /**
     * type and increment are passed through to the provider unchanged along with the achievement
     * id.
     */
    public static void gameServiceUnlockAchievement(int type, String achievementId, int increment) {
        GoogleGameServiceProvider provider = gameService();
        if (provider != null) {
            provider.unlockAchievements(type, achievementId, increment);
        }
    }

    public static void gameServiceShowAchievements() {
        GoogleGameServiceProvider provider = gameService();
        if (provider != null) {
            provider.showAchievements();
        }
    }

    // ---- Cloud archive ----

    public static void pullFenriRex(String key) {
        // Single-key pull: status, message, key and content go to the game as the client hands
        // them over.
        FenriRexClient.fetchArchive(key, (status, msg, dataKey, content) ->
                CallbackDispatcher.getInstance().reportFenriRexPull(status, msg, dataKey, content));
    }

    public static void pullFenriRexBatch(String keys, final String tag) {
        // tag is captured by the lambda, so every batch report carries the caller's mark and the
        // game can match answers to its request.
        FenriRexClient.batchFetchArchive(keys, (status, msg, dataKey, content) ->
                CallbackDispatcher.getInstance().reportFenriRexBatchPull(status, msg, dataKey, content, tag));
    }

    public static void uploadFenriRex(String key, String data) {
        // Upload and delete callbacks carry no content, only status, message and the key they
        // concern.
        FenriRexClient.uploadArchive(key, data, (status, msg, dataKey) ->
                CallbackDispatcher.getInstance().reportFenriRexUpload(status, msg, dataKey));
    }

    public static void deleteFenriRex(String key) {
        FenriRexClient.deleteArchive(key, (status, msg, dataKey) ->
                CallbackDispatcher.getInstance().reportFenriRexDelete(status, msg, dataKey));
    }

    // ---- Rank lists ----

    public static void ranklistAddRankData(String rankId, String levelId, String gameId, String userId, String nickName, String ext1, int score) {
        // Each rank call forwards the helper's code and result text as-is, each to its own report.
        RankListHelper.submitRankData(rankId, levelId, gameId, userId, nickName, ext1, score, (code, result) ->
                CallbackDispatcher.getInstance().reportRankAdd(code, result));
    }

    public static void ranklistQueryRankList(String rankId, String levelId, String gameId, int page, int size, int type, String deviceId, String ext) {
        RankListHelper.queryRankList(rankId, levelId, gameId, page, size, type, deviceId, ext, (code, result) ->
                CallbackDispatcher.getInstance().reportRankList(code, result));
    }

    public static void ranklistQueryRank(String rankId, String deviceId) {
        RankListHelper.queryRank(rankId, deviceId, (code, result) ->
                CallbackDispatcher.getInstance().reportRankQuery(code, result));
    }

    /**
     * size is a String here, unlike the int size of ranklistQueryRankList; both are passed through
     * as given.
     */
    public static void ranklistQueryUserRankList(String rankId, String levelId, String gameId, int page, String size, String deviceId) {
        RankListHelper.queryUserRankPage(rankId, levelId, gameId, page, size, deviceId, (code, result) ->
                CallbackDispatcher.getInstance().reportUserRankList(code, result));
    }

    // ---- Given gifts ----

    public static void getQryGivenGift() {
        // The gift list goes to the game exactly as the bridge delivers it.
        GivenGiftBridge.queryGivenGifts(gifts -> CallbackDispatcher.getInstance().reportGivenGifts(gifts));
    }

    // ---- Photo pick and the DCIM copy ----

    /** The picked image's path comes as callback 43, then the result (type 1 album, 2 camera) as 39. */
    private static PhotoPickCallBack photoPickToGame() {
        // A new callback is built per pick and holds no state, so album and camera picks never
        // share one.
        return new PhotoPickCallBack() {
            @Override
            public void onPickPath(String path) {
                CallbackDispatcher.getInstance().reportImagePickPath(path);
            }

            @Override
            public void onPickResult(int type, int result) {
                CallbackDispatcher.getInstance().reportPhotoPickResult(type, result);
            }
        };
    }

    public static void pickPicFromAlbum() {
        PhotoPickHelper.pickFromAlbum(act(), photoPickToGame());
    }

    public static void pickPicFromCamera() {
        PhotoPickHelper.pickFromCamera(act(), photoPickToGame());
    }

    public static void copy2SystemDCIM(String copyFile) {
        // The copy's result value goes to the game as-is.
        CopyFileUtil.getInstance().copy2SystemDCIM(act(), copyFile, res ->
                CallbackDispatcher.getInstance().reportCopyToDcim(res));
    }

    // ---- Asset packs ----

    /** Progress, success (with the path) and failure come as callbacks 76, 77 and 78. */
    public static void downloadGoogleAsset(String moduleName) {
        // Without a registered manager the download is skipped, and none of callbacks 76 to 78
        // reach the game.
        GoogleAssetDeliveryManager manager = ServiceLocator.getInstance().getService(GoogleAssetDeliveryManager.class);
        if (manager != null) {
            manager.downloadGoogleAsset(moduleName);
        }
    }

    public static String getGoogleAssetPath(String moduleName) {
        GoogleAssetDeliveryManager manager = ServiceLocator.getInstance().getService(GoogleAssetDeliveryManager.class);
        // Empty text when no manager is registered; otherwise whatever the manager returns for
        // that module.
        return manager == null ? "" : manager.getGoogleAssetPath(moduleName);
    }
}
