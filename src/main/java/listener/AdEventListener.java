package listener;

import com.synovan.adapters.AdapterBase;

/**
 * What an adapter tells its ad core: the load's outcome, the bid price, the show, click and close.
 * The zone's core implements it (and the role listeners built on it) and hands it to each adapter
 * it creates.
 */
public interface AdEventListener {
    void onReceiveAdSuccess(AdapterBase adapter);

    void onReceiveAdFailed(AdapterBase adapter, String message);

    void onBidPrice(AdapterBase adapter);

    void onShowAd(AdapterBase adapter);

    void onClickAd(AdapterBase adapter);

    void onCloseAd(AdapterBase adapter);
}
