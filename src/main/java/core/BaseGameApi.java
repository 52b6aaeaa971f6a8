package core;

import com.common.account.utils.AccountHelper;

/**
 * Base of the game's V3 login API: its login work (loginApi) and its log.
 */
public abstract class BaseGameApi {
    protected final LoginApi loginApi = new LoginApi();

    protected void log(String msg) {
        AccountHelper.log("GameSdkApi ---" + msg);
    }
}
