package listener;

/**
 * What a splash adapter tells its ad core.
 */
public interface AdSettingsListener extends AdEventListener {
}
