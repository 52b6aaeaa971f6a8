package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK's video content controller: where video events go. */
public class InneractiveFullscreenVideoContentController {
    VideoContentListener listener;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
