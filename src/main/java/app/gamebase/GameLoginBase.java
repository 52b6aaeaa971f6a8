package app.gamebase;

import app.account.LoginProcessor;
import app.account.LoginRequest;
import app.account.LoginRequestImpl;

import com.common.account.utils.AccountHelper;

/**
 * Base of the game's V1 login API: its login work (loginClient, done by LoginProcessor with the
 * game's V1 callback) and its log.
 */
public abstract class GameLoginBase {
    protected final LoginClient loginClient = new LoginClient();

    protected void log(String msg) {
        AccountHelper.log("GameLoginManager ---" + msg);
    }

    public static class LoginClient {
        private final LoginProcessor processor = LoginProcessor.getInstance();

        private static callback.LoginRequest request(LoginRequest game, boolean needUI) {
            return new LoginRequestImpl(needUI) {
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
                    game.onLoginCancel(result);
                }

                @Override
                protected void offline() {
                    game.onDisconnect();
                }

                @Override
                protected void logout() {
                    game.onLogout();
                }

                @Override
                protected void accountCancelled(int result) {
                }

                @Override
                protected void closed() {
                }
            };
        }

        /** Login with the type, or with the stored account when there is one. */
        public void loginByType(String loginType, LoginRequest game) {
            processor.loginByType(loginType, request(game, false));
        }

        /** Login with the type. */
        public void loginByTypeLegacy(String loginType, LoginRequest game) {
            processor.loginDefault(loginType, request(game, false));
        }

        public void loginWithUi(LoginRequest game) {
            processor.startUiLogin(request(game, true));
        }

        /** Login with the stored account, or the login page when there is none. */
        public void loginAutomatically(LoginRequest game) {
            processor.loginOnMainPage(request(game, true));
        }
    }
}
