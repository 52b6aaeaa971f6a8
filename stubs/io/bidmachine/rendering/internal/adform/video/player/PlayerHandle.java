package io.bidmachine.rendering.internal.adform.video.player;

import android.net.Uri;

/**
 * Stand-in for the BidMachine rendering SDK's player handle, the interface AbstractVideoPlayer
 * implements and its listener receives; the members AbstractVideoPlayer implements.
 */
public interface PlayerHandle {

    void setListener(PlayerListener listener);

    void load(Uri uri);

    void prepare();

    void play();

    void pause();

    void suspend();

    void reset();

    void mute(Integer time);

    void unmute(Integer time);

    long getDuration();

    float getVolume();

    void destroy();
}
