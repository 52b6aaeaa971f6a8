/*
 * Tells the payment manager that the game's first scene has loaded, provided the lifecycle
 * environment has an activity that is not finishing, and then always continues the interceptor
 * chain.
 */
package app.gametask;

import app.interceptor.Interceptor;
import com.common.ad.PayManagerTemplate;
import com.common.common.act.v2.ActLifecycleProxy;
import com.common.common.utils.LogUtil;
import com.common.game.AdmobSdkInitializer;

/**
 * Payment first-frame interceptor
 */
public class PayFirstSceneInterceptor implements Interceptor {
    
    @Override
    public void intercept(Callback callback) {
        // The do-while(false) block lets each failed precondition break straight to proceed, so a
        // missing or finishing activity never stalls the chain.
        do {
            AdmobSdkInitializer initializer = (AdmobSdkInitializer) ActLifecycleProxy.getInstance().getEnv();
            if (initializer == null || initializer.getAct() == null) {
                LogUtil.log( "GameTask-PayGameFirstSceneInterceptor","\u652f\u4ed8\u7b2c\u4e00\u5e27\u524d\u7f6e\u6761\u4ef6\u4e0d\u6ee1\u8db3,\u7ed3\u679c\u76f4\u63a5\u56de\u8c03");
                break;
            }

            // A finishing activity is skipped, so payment setup does not start on a screen that is
            // closing.
            if (initializer.getAct().isFinishing()) {
                LogUtil.log( "GameTask-PayGameFirstSceneInterceptor", "\u652f\u4ed8\u7b2c\u4e00\u5e27\u524d\u7f6e\u6761\u4ef6\u4e0d\u6ee1\u8db3,\u7ed3\u679c\u76f4\u63a5\u56de\u8c03");
                break;
            }

            PayManagerTemplate.getInstance().initInGameFirstSceneLoadEnd(initializer.getAct());
            LogUtil.log("GameTask-PayGameFirstSceneInterceptor","\u6e38\u620f\u7b2c\u4e00\u5e27\u8c03\u7528\uff0c\u901a\u77e5\u652f\u4ed8");
            break;
        } while (false);
        
        callback.proceed();
    }
}
