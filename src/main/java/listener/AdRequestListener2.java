package listener;

import com.synovan.adapters.AdapterBase;

/**
 * What a rewarded video adapter tells its ad core: besides load, show, click and close, the
 * video's start, completion and reward.
 */
public interface AdRequestListener2 extends AdEventListener {
    void onVideoStarted(AdapterBase adapter);

    void onVideoCompleted(AdapterBase adapter);

    void onVideoRewarded(AdapterBase adapter, String reward);
}
