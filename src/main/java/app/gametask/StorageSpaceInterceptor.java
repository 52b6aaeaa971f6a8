package app.gametask;

import app.interceptor.Interceptor;
import app.sdk.bridge.StorageSpaceChecker;
import com.common.common.utils.LogUtil;
import com.common.route.storagespace.ICheckStorageSpaceCallback;

/**
 * Storage space check interceptor
 * Runs the storage space check and continues once its window is closed
 */
public class StorageSpaceInterceptor implements Interceptor {

    private String tag = "GameTask-StorageSpaceInterceptor";

    @Override
    public void intercept(Callback callback) {

        StorageSpaceChecker.check(new ICheckStorageSpaceCallback() {
            @Override
            public void onWindowClosed() {
                LogUtil.log(tag, "\u5904\u7406\u5b8c\u6bd5\uff0c\u7ee7\u7eed\u6267\u884c\u6e38\u620f\u7b2c\u4e00\u5e27\u4efb\u52a1");
                callback.proceed();
            }
        });
    }
}
