/*
 * Lazily creates one shared adapter and, on platform init, runs a named background task that loads
 * the configured AdVanta identifier set into the local ad config and then reports init success.
 */
package com.synovan.adapters;

import android.content.Context;

import com.adv.advanta.net.config.AdvantaConfigManager;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskManager;
import com.jh.sdk.SdkConfigManager;

import java.util.HashSet;
import java.util.Set;

public class AdVantaAdapter extends SdkInitManagerBase {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance, and
     * the inner null check stops two racing threads from each creating one.
     */
    private static volatile AdVantaAdapter instance;
    public static AdVantaAdapter getInstance() {
        if (instance == null) {
            synchronized (AdVantaAdapter.class) {
                if (instance == null) {
                    instance = new AdVantaAdapter();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        TaskManager.runTask(new NamedTask("AdVantaInitManager-init-ads") {
            @Override
            protected void execute() {
                Set<String> adVantaSet = SdkConfigManager.getInstance().getAdVantaSet();
                AdvantaConfigManager.initLocalAdConfig(new HashSet<>(adVantaSet));
                OnInitSuccess("");
            }
        });
    }
}
