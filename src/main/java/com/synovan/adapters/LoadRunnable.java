/*
 * Deferred load step that calls loadAd on the adapter with the ids kept by the init listener.
 */
package com.synovan.adapters;

class LoadRunnable implements Runnable {
    final ApiVideoInitListener listener;


    LoadRunnable(ApiVideoInitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.adapter.loadAd(listener.apiId, listener.pid, listener.appId);
    }
}
