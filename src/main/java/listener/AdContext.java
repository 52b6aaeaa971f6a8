package listener;

/**
 * What a banner adapter tells its ad core.
 */
public interface AdContext extends AdEventListener {
}
