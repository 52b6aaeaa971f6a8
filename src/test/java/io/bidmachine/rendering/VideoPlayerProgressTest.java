/*
 * Drives AbstractVideoPlayer through a fake source whose position moves only when it is read while
 * playing. This makes the player's own progress polling the clock of playback. Listener callbacks
 * are recorded as strings in one list. The first test compares that list exactly after playback
 * completes. The second pauses midway, checks that the position stays where it was, and plays
 * again to completion.
 */
package io.bidmachine.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import io.bidmachine.rendering.internal.adform.video.player.AbstractVideoPlayer;
import io.bidmachine.rendering.internal.adform.video.player.PlayerHandle;
import io.bidmachine.rendering.internal.adform.video.player.PlayerListener;
import io.bidmachine.rendering.model.PlayerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rendering fragment's video player: once prepared and played, its progress tracker (on the
 * task scheduler) reports start, quartiles and completion from the source's position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerProgressTest {

    /** The SDK's media source as the vendor's player would drive it: 100 ms long, 10 ms a read. */
    static class SourcePlayer extends AbstractVideoPlayer {
        /**
         * Volatile because the test thread reads these fields while the player's tracking updates
         * them from another thread.
         */
        volatile boolean prepared, playing;
        volatile long position;
        volatile float volume = 1f;

        @Override protected void openSource(Uri uri) {}
        @Override protected void prepareNative() { prepared = true; resumeFromPause(); }
        @Override protected void completeSource() { playing = true; finishPlayback(); }
        @Override protected void resumeSource() {}
        @Override protected void pauseSource() { playing = false; stopPlayback(); }
        @Override protected void seekSource(long time) { position = time; }
        @Override protected void setVolumeSource(float level) { volume = level; onVolumeUpdate(level); }
        @Override protected float readVolumeSource() { return volume; }
        @Override protected boolean queryPlaying() { return playing; }
        @Override protected boolean queryPrepared() { return prepared; }
        @Override protected long readDurationSource() { return 100; }
        /**
         * Each read while playing adds 10 ms to the position, capped at the 100 ms duration. Ten
         * reads take it from 0 to 100, and after pauseSource it stays put.
         */
        @Override protected long readPositionSource() {
            if (playing && position < 100) position += 10;
            return position;
        }
    }

    /**
     * Synchronized because callbacks add to this list while the test thread polls and reads it.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    final PlayerListener listener = new PlayerListener() {
        @Override public void onError(PlayerHandle p, PlayerEvent e) { events.add("error"); }
        @Override public void onComplete(PlayerHandle p) { events.add("complete"); }
        @Override public void onStart(PlayerHandle p) { events.add("start"); }
        @Override public void onFirstQuartile(PlayerHandle p) { events.add("firstQuartile"); }
        @Override public void onMidpoint(PlayerHandle p) { events.add("midpoint"); }
        @Override public void onThirdQuartile(PlayerHandle p) { events.add("thirdQuartile"); }
        @Override public void onEvent(PlayerHandle p, PlayerEvent e) { events.add("event"); }
        @Override public void onBufferStart(PlayerHandle p) { events.add("bufferStart"); }
        @Override public void onBufferEnd(PlayerHandle p) { events.add("bufferEnd"); }
        @Override public void onPause(PlayerHandle p) { events.add("pause"); }
        @Override public void onReady(PlayerHandle p) { events.add("ready"); }
        @Override public void onVolumeChange(PlayerHandle p, float v) { events.add("volume " + v); }
        @Override public void onMuteChange(PlayerHandle p, boolean m) { events.add("mute " + m); }
        // Position reports are left out, so the expected lists hold only milestone events, however
        // often the tracker polls.
        @Override public void onPositionChange(PlayerHandle p, long pos) { }
    };

    /**
     * Polls every 10 ms, up to 500 times (about five seconds), then asserts, printing the list if
     * the event never came.
     */
    private void awaitEvent(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) Thread.sleep(10);
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void playedVideoReportsStartQuartilesAndCompletionOnce() throws Exception {
        SourcePlayer player = new SourcePlayer();
        player.setListener(listener);
        player.load(Uri.parse("https://cdn.example/ad.mp4"));
        player.prepare();
        // With a null argument, the expected list shows "mute true" followed by "volume 0.0" from
        // setVolumeSource.
        player.mute(null);
        player.play();
        awaitEvent("complete");
        // Waiting after completion gives any late or repeated callback time to land before the
        // exact comparison below.
        Thread.sleep(100);
        player.destroy();
        // An exact match checks both the order and that each milestone was reported only once.
        assertEquals(List.of("ready", "mute true", "volume 0.0", "bufferEnd",
                "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"), events);
        // The duration comes from readDurationSource's fixed 100.
        assertEquals(100, player.getDuration());
    }

    @Test
    public void bufferingPausesTrackingAndPausedPlayerGoesOnWhenPlayedAgain() throws Exception {
        SourcePlayer player = new SourcePlayer();
        player.setListener(listener);
        // Unlike the first test, no load call comes before prepare.
        player.prepare();
        player.play();
        awaitEvent("firstQuartile");
        player.pause();
        // pauseSource set playing to false, so further position reads no longer advance it. An
        // unchanged position 100 ms later shows that tracking stopped.
        long pausedAt = player.position;
        Thread.sleep(100);
        assertEquals(pausedAt, player.position);
        assertTrue(events.contains("bufferStart"));
        player.play();
        awaitEvent("complete");
        player.destroy();
        // Resuming after the pause must not report start or ready a second time.
        assertEquals(1, Collections.frequency(events, "start"));
        assertEquals(1, Collections.frequency(events, "ready"));
    }
}
