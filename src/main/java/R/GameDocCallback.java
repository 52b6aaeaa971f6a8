/*
 * Relays the results of user-data pulls and uploads to the game through GameNotifier, passing
 * status 1 for success and 0 for failure along with the key. One shared instance, created lazily
 * by the holder class, serves every request.
 */
package R;

import com.common.account.utils.AccountHelper;
import com.common.game.GameNotifier;

public class GameDocCallback implements callback.GameDocCallback {
    public static GameDocCallback getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onPullSuccess(String key, String json) {
        log("回调游戏： 下载用户数据成功 key:" + key);
        GameNotifier.onDownloadUserData(1, key, json);
    }


    @Override
    public void onUploadSuccess(String key) {
        log("回调游戏： 上传用户数据成功 key:" + key);
        GameNotifier.onUploadUserData(1, key);
    }

    @Override
    public void onPullFail(String key) {
        log("回调游戏： 下载用户数据失败 key:" + key);
        // A failed pull still notifies the game, with an empty string in place of the JSON, so the
        // game gets the key but no data.
        GameNotifier.onDownloadUserData(0, key, "");
    }

    @Override
    public void onUploadFail(String key) {
        log("回调游戏： 上传用户数据失败 key:" + key);
        GameNotifier.onUploadUserData(0, key);
    }

    protected void log(String msg) {
        AccountHelper.log("V3GameDocCallback ---" + msg);
    }

    private GameDocCallback() {
    }

    private static class InstanceHolder {
        private static final GameDocCallback INSTANCE = new GameDocCallback();
    }
}
