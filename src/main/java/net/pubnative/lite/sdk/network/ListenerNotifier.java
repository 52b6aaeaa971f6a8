package net.pubnative.lite.sdk.network;

/**
 * Empty body, so a null listener or message never throws here.
 */
public final class ListenerNotifier {
    // No-op: the failure is not forwarded to the listener.
    public static void notifyFailure(PNHttpClient.Listener listener, String errorMessage, int httpStatus) {
    }
}
