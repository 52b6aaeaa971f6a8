/*
 * Implements LoginRequest for the game login flow and turns login service outcomes into
 * GameCallbacks result codes. A successful login reports 1 when the account processor says it is
 * the same user, 2 when it is not, and 3 when no user info is available; failures report 3.
 * Cancelable, forced, mode, start, status and finish handling delegate to LoginRequestDefaults.
 * Only the enabled flag is kept here, and it decides whether onComplete reports completion or a
 * skip.
 */
package app.game.login;

import android.text.TextUtils;

import app.account.AccountProcessor;
import auth.LoginMode;
import auth.LoginRequest;
import auth.LoginRequestDefaults;
import com.common.account.utils.AccountHelper;
import com.common.game.GameCallbacks;
import app.game.GameLoginManager;

public class LoginCallback implements LoginRequest {
    /**
     * Starts true, so onComplete reports completion unless setEnabled(false) was called.
     */
    private boolean enabled = true;

    private void reportLoginResult(int code, String metadata) {
        GameCallbacks.onLoginResult(code, metadata);
    }

    /**
     * Returns this, narrowed to LoginCallback, so calls can be chained.
     */
    @Override
    public LoginCallback setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public LoginRequest setCancelable(boolean cancelable) {
        return LoginRequestDefaults.setCancelable(this, cancelable);
    }

    @Override
    public void setForced(boolean force) {
        LoginRequestDefaults.setForced(this, force);
    }

    @Override
    public boolean isCancelable() {
        return LoginRequestDefaults.isCancelable(this);
    }

    @Override
    public void onStart() {
        LoginRequestDefaults.onStart(this);
    }

    @Override
    public void setMode(LoginMode how) {
        LoginRequestDefaults.setMode(this, how);
    }

    @Override
    public void onLoginSuccess() {
        String stateMeta = GameLoginManager.getInstance().getCurrentUserInfo();
        // Null or empty user info means there is nothing to report as a user, so it falls through
        // to code 3 with null metadata.
        if (!TextUtils.isEmpty(stateMeta)) {
            logMessage("" + stateMeta);
            if (AccountProcessor.getInstance().isSameUser()) {
                reportLoginResult(1, stateMeta);
                return;
            }
            reportLoginResult(2, stateMeta);
            return;
        }
        logMessage("");
        reportLoginResult(3, null);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void onStatus(int how) {
        LoginRequestDefaults.onStatus(this, how);
    }

    protected void logMessage(String warning) {
        AccountHelper.log("" + warning);
    }

    @Override
    public void onComplete() {
        logMessage("");
        if (this.enabled) {
            GameCallbacks.onLoginComplete();
        } else {
            GameCallbacks.onLoginSkipped();
        }
    }

    @Override
    public void onLoginError(int error) {
        logMessage("");
        // Even on error, a state of 1 reports code 1 with the current user info, like a same-user
        // success, instead of code 3.
        if (AccountProcessor.getInstance().getLoginState() == 1) {
            reportLoginResult(1, GameLoginManager.getInstance().getCurrentUserInfo());
        } else {
            reportLoginResult(3, null);
        }
    }

    @Override
    public void onFinish() {
        LoginRequestDefaults.onFinish(this);
    }

    @Override
    public void onLoginFailed(String code, String msg) {
        logMessage("");
        reportLoginResult(3, null);
    }
}
