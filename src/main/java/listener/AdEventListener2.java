package listener;

/**
 * What a interstitial adapter tells its ad core.
 */
public interface AdEventListener2 extends AdEventListener {
}
