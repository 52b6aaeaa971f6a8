package com.common.route.oss;

public interface OSSProvider {
    void uploadFile(String url, String cacheDir, String imgDir, String imgName, boolean netDebug, OnUploadListener listener);

    interface OnUploadListener {
        void onFailed(Exception e);

        void onSuccess();
    }
}
