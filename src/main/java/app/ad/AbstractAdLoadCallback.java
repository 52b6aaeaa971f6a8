/*
 * Base load callback whose onAdReady does nothing, so subclasses may skip it.
 */
package app.ad;

import com.bykv.vk.openvk.sg.sg.sg.qvw.qvw;

public abstract class AbstractAdLoadCallback implements AdLoader2.AdLoadCallback {
    @Override
    public void onAdReady(qvw ad, int code) {
    }
}
