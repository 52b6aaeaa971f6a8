/*
 * Single shared game login entry point; login hands a fresh LoginCallback to the inherited login
 * service and picks auto-login or normal login.
 */
package app.game.login;

import app.account.AccountProcessor;
import base.BaseLoginController;

public class GameLoginController extends BaseLoginController {

    // Lazily initialised singleton holder
    private static class Holder {
        private static final GameLoginController instance = new GameLoginController();
    }

    public static GameLoginController getInstance() {
        return Holder.instance;
    }

    public void login() {
        LoginCallback callback = new LoginCallback();
        // State 1 selects auto-login, and the early return keeps the normal login from also
        // starting.
        if (AccountProcessor.getInstance().getLoginState() == 1) {
            log("");
            loginService.autoLogin(callback);
            return;
        }
        log("游戏调用：执行登录逻辑");
        loginService.login(callback);
    }

    private GameLoginController() {
    }
}
