/*
 * Runs an upgrade check on the current activity when the lifecycle environment has one, and
 * otherwise only logs. In both cases the chain continues at once through proceed, without waiting
 * for the upgrade dialog callback, whose action value is ignored.
 */
package app.gametask;

import app.interceptor.Interceptor;
import app.sdk.bridge.UpgradeChecker;
import com.common.common.act.v2.ActLifecycleProxy;
import com.common.common.utils.LogUtil;
import com.common.game.AdmobSdkInitializer;
import com.common.route.upgrade.IUpgradeCallBack;

public class ForceUpdateInterceptor implements Interceptor {
    
    @Override
    public void intercept(Callback callback) {
        AdmobSdkInitializer env = (AdmobSdkInitializer) ActLifecycleProxy.getInstance().getEnv();
        if (env != null && env.getAct() != null) {
            UpgradeChecker.check(env.getAct(), new IUpgradeCallBack() {
                @Override
                public void showDialogCallback(int action) {

                }
            });
        } else {
            LogUtil.log("GameTask-ForceUpdateCheckInterceptor","");
        }
        callback.proceed();
    }
}
