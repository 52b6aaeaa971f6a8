/*
 * Receives notifications from media playback. These cover readiness, play, pause, skip, replay,
 * close and errors, quartile milestones, and changes to mute, volume, duration and progress. Other
 * members report buffering, fullscreen transitions, resume requests, skip and close times and
 * attached components, and getState exposes the current state as a string.
 */
package io.bidmachine.rendering.internal.event;

import io.bidmachine.util.SystemComponent;

public interface PlaybackCallback {

    void onReady();

    void onComplete();

    void onPlay();

    void onPause();

    void onSkip();

    String getState();

    void onError(String error);

    void onReplay();

    void onMuteChanged(boolean muted);

    void onTimeUpdated(long userSkipTimeMs, long userCloseTimeMs);

    void onProgressChanged(int progress);

    void onVolumeChanged(Integer volume);

    void onDurationChanged(Integer duration);

    void onBuffering();

    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onClose();

    void onFullscreen();

    void onExitFullscreen();

    void onResumeRequested();

    void onComponentAttached(SystemComponent component);
}
