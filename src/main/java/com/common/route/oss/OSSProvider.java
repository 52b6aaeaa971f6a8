/*
 * Declares uploading a local file to a bucket, directory and name; the listener hears success or
 * the failing exception.
 */
package com.common.route.oss;

public interface OSSProvider {
    void uploadFile(String bucket, String dir, String name, String path, boolean netDebug, OnUploadListener listener);

    interface OnUploadListener {
        void onFailed(Exception e);

        void onSuccess();
    }
}
