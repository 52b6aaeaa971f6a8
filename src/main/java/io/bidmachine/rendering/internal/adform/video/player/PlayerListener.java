/*
 * Callbacks a video player sends to its owner, each carrying the player as a PlayerHandle. Some
 * are progress milestones, some buffer, pause and ready signals, and some value updates carrying a
 * volume, mute state or position.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.model.PlayerEvent;

/**
 * Player callbacks. In AbstractVideoPlayer, once onComplete has fired, every callback except
 * onReady is suppressed until reset().
 */
public interface PlayerListener {

    void onError(@NonNull PlayerHandle player, @NonNull PlayerEvent event);

    void onComplete(@NonNull PlayerHandle player);

    void onStart(@NonNull PlayerHandle player);

    void onFirstQuartile(@NonNull PlayerHandle player);

    void onMidpoint(@NonNull PlayerHandle player);

    void onThirdQuartile(@NonNull PlayerHandle player);

    /**
     * In AbstractVideoPlayer this is followed at once by onComplete, since dispatchEvent calls
     * notifyComplete after delivering.
     */
    void onEvent(@NonNull PlayerHandle player, @NonNull PlayerEvent event);

    void onBufferStart(@NonNull PlayerHandle player);

    void onBufferEnd(@NonNull PlayerHandle player);

    void onPause(@NonNull PlayerHandle player);

    void onReady(@NonNull PlayerHandle player);

    void onVolumeChange(@NonNull PlayerHandle player, float volume);

    void onMuteChange(@NonNull PlayerHandle player, boolean isMuted);

    /**
     * Not sent for a null position or one equal to the last position seen.
     */
    void onPositionChange(@NonNull PlayerHandle player, long currentPosition);
}
