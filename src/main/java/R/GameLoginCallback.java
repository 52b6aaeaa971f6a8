/*
 * Carries login outcomes from the login layer back to the game. Each event is logged and then sent
 * to one of two GameNotifier channels chosen by directMode: the direct methods take numeric codes,
 * and the server methods take string codes. The instance also holds an account-bound flag and a
 * queue of boolean listeners that the caller releases in a single flush.
 */
package R;

import app.callback2.BooleanCallback;
import callbacks.LoginRequest;

import com.common.game.GameNotifier;

import java.util.Iterator;
import java.util.LinkedList;

public class GameLoginCallback implements LoginRequest {
    private boolean accountBound;
    private final LinkedList<BooleanCallback> pendingListeners = new LinkedList<>();
    private boolean directMode;

    public GameLoginCallback(boolean directMode) {
        this.directMode = directMode;
    }

    @Override
    public GameLoginCallback setDirectMode(boolean directMode) {
        this.directMode = directMode;
        return this;
    }

    @Override
    public void flushPendingListeners(boolean success) {
        // Because addListener inserts at the head, listeners run newest first. The list is emptied
        // only after all of them have run, so adding a listener from inside onResult during this
        // loop would make the iterator fail.
        for (Iterator<BooleanCallback> it = pendingListeners.iterator(); it.hasNext(); ) {
            it.next().onResult(success);
        }
        pendingListeners.clear();
    }

    @Override
    public boolean isAccountBound() {
        return accountBound;
    }

    @Override
    public void onLogout() {
        logCallback("通知游戏退出登录");
        if (directMode) {
            GameNotifier.onLogout();
        } else {
            GameNotifier.onServerLogout();
        }
    }

    @Override
    public void addListener(BooleanCallback listener) {
        pendingListeners.addFirst(listener);
    }

    @Override
    public void onLoginSuccess() {
        logCallback("通知游戏登录成功");
        if (directMode) {
            GameNotifier.onLoginResult(1);
        } else {
            GameNotifier.onServerLoginResult(String.valueOf(1));
        }
    }

    @Override
    public boolean isDirectMode() {
        return directMode;
    }

    @Override
    public void onAccountCancel(int cancelType) {
        logCallback("通知游戏注销：" + cancelType);
        // Only type 1 reaches the game; any other value is just logged.
        if (cancelType == 1) {
            GameNotifier.onAccountCancelled();
        }
    }

    protected void logCallback(String msg) {
        com.common.account.utils.AccountHelper.log("V3GameCallback ---" + msg);
    }

    @Override
    public void onLoginFailedOffline() {
        logCallback("通知游戏登录失败掉线");
        if (directMode) {
            GameNotifier.onLoginOffline();
        } else {
            GameNotifier.onServerLoginOffline();
        }
    }


    @Override
    public void onLoginCancelled(int cancelType) {
        logCallback("通知游戏取消登录");
        // The cancel type is not used here; a cancel is reported as result 0 on the same channel
        // where onLoginSuccess sends 1.
        if (directMode) {
            GameNotifier.onLoginResult(0);
        } else {
            GameNotifier.onServerLoginResult(String.valueOf(0));
        }
    }

    @Override
    public void onEnterGame() {
        GameNotifier.onEnterGame();
    }

    @Override
    public void onLoginFailed(String errorCode, String errorMsg) {
        logCallback("通知游戏登录失败 code:" + errorCode + " msg:" + errorMsg);
        if (directMode) {
            GameNotifier.onLoginFailed(2, errorCode);
        } else {
            // -2/-3 直接作为 code 上报，否则用 "2" 作为 code、errorCode 作为 msg
            String code = ("-2".equals(errorCode) || "-3".equals(errorCode)) ? errorCode : String.valueOf(2);
            // For example, "-3" gives code "-3", while "1001" gives code "2"; in both cases the
            // raw errorCode goes as the second argument.
            GameNotifier.onServerLoginFailed(code, errorCode);
        }
    }

    @Override
    public GameLoginCallback setAccountBound(boolean accountBound) {
        this.accountBound = accountBound;
        return this;
    }
}
