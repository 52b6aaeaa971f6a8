package app.sdk.bridge;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.common.common.utils.LogUtil;
import com.common.route.miit.MiitProvider;

/**
 * The MIIT provider: reads the device's OAID through the device identifier SDK; null until it has
 * answered, "" where the device has none.
 */
public class MiitImpl implements MiitProvider {
    private volatile String oaid;

    @Override
    public void initIds(Context context) {
        MdidSdkHelper.InitSdk(context, LogUtil.isDebugEnabled(), supplier -> {
            oaid = supplier != null && supplier.isSupported() ? supplier.getOAID() : "";
        });
    }

    @Override
    public String getOAID() {
        return oaid;
    }
}
