/*
 * Subclasses share one LoginService, whose two entry points wrap the game's 1.5 callback in a
 * LoginRequestImpl and pass it to the LoginProcessor singleton. The wrapper maps each login
 * outcome onto a call of the game callback. The log method prefixes every message with the
 * controller's tag.
 */
package base;

import app.account.LoginProcessor;
import app.account.LoginRequestImpl;
import auth.LoginRequest;

import com.common.account.utils.AccountHelper;

/**
 * Base of the game's 1.5 login API: its login work (loginService, done by LoginProcessor with
 * the game's 1.5 callback) and its log.
 */
public abstract class BaseLoginController {
    protected final LoginService loginService = new LoginService();

    protected void log(String msg) {
        AccountHelper.log("GameLoginController ---" + msg);
    }

    public static class LoginService {
        private final LoginProcessor processor = LoginProcessor.getInstance();

        /**
         * A fresh wrapper for each call. Success and failure go straight through, and a cancel
         * disables the game request before onComplete. Being offline becomes error -99, logout and
         * account cancellation never reach the game, and closing reports onComplete.
         */
        private static callback.LoginRequest request(LoginRequest game) {
            return new LoginRequestImpl(true) {
                @Override
                protected void success() {
                    game.onLoginSuccess();
                }

                @Override
                protected void failed(String code, String msg) {
                    game.onLoginFailed(code, msg);
                }

                @Override
                protected void cancelled(int result) {
                    game.setEnabled(false);
                    game.onComplete();
                }

                @Override
                protected void offline() {
                    game.onLoginError(-99);
                }

                @Override
                protected void logout() {
                }

                @Override
                protected void accountCancelled(int result) {
                }

                @Override
                protected void closed() {
                    game.onComplete();
                }
            };
        }

        /** Login with the stored account, or the login page when there is none. */
        public void autoLogin(LoginRequest game) {
            processor.loginOnMainPage(request(game));
        }

        /**
         * Uses startUiLogin rather than loginOnMainPage, so the stored account is not tried first.
         */
        public void login(LoginRequest game) {
            processor.startUiLogin(request(game));
        }
    }
}
