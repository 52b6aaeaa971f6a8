/*
 * Read-only queries on a player's buffering, mute, play, loop, prepare and pause status, volume
 * and position, plus a nested listener for playback events.
 */
package app.video;

import com.bykv.vk.openvk.sg.sg.sg.qvw.hLYnk;

public interface PlaybackState {

    boolean isBuffering();

    boolean isMuted();

    boolean isPlaying();

    boolean isLooping();

    boolean isPrepared();

    boolean isPaused();

    int getVolume();

    int getPosition();

    /**
     * Each callback receives the state that raised it, plus event data where relevant: new size,
     * mute flag, progress, seek position, time, a start and end range, or buffer figures.
     */
    interface PlaybackListener {
        void onSizeChanged(PlaybackState state, int width, int height);

        void onInfo(PlaybackState state, hLYnk result);

        void onStart(PlaybackState state);

        void onStop(PlaybackState state);

        void onPause(PlaybackState state);

        void onResume(PlaybackState state);

        void onComplete(PlaybackState state);

        void onMuteChanged(PlaybackState state, boolean mute);

        void onProgress(PlaybackState state, int progress);

        void onSeekDone(PlaybackState state, int position);

        void onTimeChanged(PlaybackState state, long time);

        void onRangeChanged(PlaybackState state, long start, long end);

        void onBufferUpdate(PlaybackState state, int progress, int next, int end);
    }

}
