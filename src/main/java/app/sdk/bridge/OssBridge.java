/*
 * Forwards file uploads to the OSS provider; an upload is dropped, with no listener call, when no
 * provider is found.
 */
package app.sdk.bridge;

import com.common.route.oss.OSSProvider;

import servicelocator.ServiceLocator;

public class OssBridge {
    private static OSSProvider ossProvider;

    public static void uploadFile(String bucket, String dir, String name, String path, boolean netDebug, OSSProvider.OnUploadListener listener) {
        OSSProvider provider = getOssProvider();
        if (provider != null) {
            provider.uploadFile(bucket, dir, name, path, netDebug, listener);
        }
    }

    /**
     * Caches the provider after the first successful lookup; while none is found, each call looks
     * it up again.
     */
    private static OSSProvider getOssProvider() {
        if (ossProvider == null) {
            ossProvider = ServiceLocator.getInstance().getService(OSSProvider.class);
        }
        return ossProvider;
    }
}
