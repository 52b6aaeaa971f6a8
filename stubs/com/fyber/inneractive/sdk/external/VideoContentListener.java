package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK's video events. */
public interface VideoContentListener {
    void onProgress(int totalDurationMs, int positionMs);

    void onCompleted();

    void onPlayerError();
}
