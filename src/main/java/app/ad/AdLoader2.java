/*
 * Loads an ad object for a context and reports error, loaded and ready events through the nested
 * callback.
 */
package app.ad;

import android.content.Context;

import com.bykv.vk.openvk.sg.sg.sg.qvw.qvw;

public interface AdLoader2 {
    void load(Context context, qvw ad, AdLoadCallback callback);

    public interface AdLoadCallback {
        void onAdError(qvw ad, int code, String message);

        void onAdLoaded(qvw ad, int code);

        void onAdReady(qvw ad, int code);
    }
}
