/*
 * Relays the results of cloud user-data pulls and uploads to the game. Each outcome is logged with
 * a fixed prefix and passed to GameBridge with status 1 for success or 0 for failure, and a failed
 * pull sends an empty string as the data. The private constructor leaves the holder's lazily
 * created instance as the only one, and GameLoginManager passes it to every upload and download.
 */
package app.game;


import com.common.account.utils.AccountHelper;
import com.common.game.GameBridge;

/**
 * 用户文档回调
 */
public class GameDocCallback implements callback.GameDocCallback {
    private static class InstanceHolder {
        private static final GameDocCallback instance = new GameDocCallback();
    }

    public static GameDocCallback getInstance() {
        return InstanceHolder.instance;
    }

    protected void logDocCallback(String logText) {
        AccountHelper.log("V1GameDocCallback ---" + logText);
    }

    @Override
    public void onPullSuccess(String key, String info) {
        logDocCallback("回调游戏： 下载用户数据成功 key:" + key);
        GameBridge.notifyDownloadResult(1, key, info);

    }

    @Override
    public void onUploadSuccess(String key) {
        logDocCallback("回调游戏： 上传用户数据成功 key:" + key);
        GameBridge.notifyUploadResult(1, key);
    }

    @Override
    public void onPullFail(String key) {
        logDocCallback("回调游戏： 下载用户数据失败 key:" + key);
        GameBridge.notifyDownloadResult(0, key, "");
    }

    @Override
    public void onUploadFail(String key) {
        logDocCallback("回调游戏： 上传用户数据失败 key:" + key);
        GameBridge.notifyUploadResult(0, key);
    }

    private GameDocCallback() {
    }
}
