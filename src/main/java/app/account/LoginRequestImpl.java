package app.account;

import app.callback2.BooleanCallback;
import callback.LoginRequest;

/**
 * The SDK's login request: what the processors, adapters and views report, told to the game's
 * callback of the API that made the call (the hooks each API fills in) and to the view waiting
 * for the step (its loading listener).
 */
public abstract class LoginRequestImpl implements LoginRequest {
    private final boolean needUI;
    private boolean completed;
    private boolean loading;
    private BooleanCallback loadingListener;

    protected LoginRequestImpl(boolean needUI) {
        this.needUI = needUI;
    }

    /** Logged in. */
    protected abstract void success();

    protected abstract void failed(String code, String msg);

    protected abstract void cancelled(int result);

    protected abstract void offline();

    protected abstract void logout();

    protected abstract void accountCancelled(int result);

    /** The user went back to the game from the user center or the login page. */
    protected abstract void closed();

    private void step(boolean done) {
        BooleanCallback listener = loadingListener;
        if (loading && listener != null) {
            listener.onResult(done);
        }
    }

    @Override
    public boolean needUI() {
        return needUI;
    }

    @Override
    public void onLoginResult(int result) {
        step(result == 1);
        if (result == 1) {
            success();
        } else if (completed) {
            closed();
        } else {
            cancelled(result);
        }
    }

    @Override
    public void onFail(String code, String msg) {
        step(false);
        failed(code, msg);
    }

    @Override
    public void onOffline() {
        offline();
    }

    @Override
    public void onLogoutResult(boolean success) {
        step(success);
    }

    @Override
    public void onLogoutSuccess() {
        logout();
    }

    @Override
    public void onCancelAccountResult(int result) {
        accountCancelled(result);
    }

    @Override
    public void cancel() {
        closed();
    }

    @Override
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void setLoadingListener(BooleanCallback listener) {
        this.loading = true;
        this.loadingListener = listener;
    }
}
