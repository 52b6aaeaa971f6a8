package net.pubnative.lite.sdk.network;

/** Stand-in for the PubNative (HyBid) SDK's HTTP client: only its listener type. */
public class PNHttpClient {
    /** Told the answer of a request. */
    public interface Listener {
        void onSuccess(String response, java.util.Map<String, String> headers);

        void onFailure(Throwable error);
    }
}
