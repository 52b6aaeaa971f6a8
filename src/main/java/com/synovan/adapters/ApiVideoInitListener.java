package com.synovan.adapters;

import android.app.Activity;

/**
 * Holds the load arguments until the SDK init finishes. On success, loadAd is posted to the UI
 * thread. A failure is reported to the adapter as a request failure.
 */
class ApiVideoInitListener implements SdkInitManagerBase.SdkInitListener {
    final ApiVideoAdapter adapter;
    final int apiId;
    final String pid;
    final String appId;


    ApiVideoInitListener(ApiVideoAdapter apiVideoAdapter, int apiId, String pid, String appId) {
        adapter = apiVideoAdapter;
        this.apiId = apiId;
        this.pid = pid;
        this.appId = appId;
    }

    @Override
    public void onInitSucceed(Object o) {
        adapter.log(" onInitSucceed ");
        ((Activity) adapter.ctx).runOnUiThread(new LoadRunnable(this));
    }

    @Override
    public void onInitFail(Object o) {
        adapter.log(" onInitFail ");
        adapter.notifyRequestAdFail(-999, "init fail");
    }

}
