/*
 * Base PlayerHandle that drives a media source through abstract hooks and reports to one optional
 * PlayerListener. load opens and remembers a URI; play marks the player as playing and calls
 * applyState, which either seeks and calls completeSource when queryPrepared is true, or resumes,
 * reopens and prepares the source. Subclasses report back through resumeFromPause, finishPlayback,
 * stopPlayback and onVolumeUpdate, while a ProgressTracker polls every 16 ms for quartiles. The
 * released flag, set by notifyComplete and cleared by reset, silences most callbacks in between.
 * Most public methods catch exceptions, dropping them or turning them into error callbacks.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.rendering.model.PlayerEvent;
import io.bidmachine.rendering.utils.TaskScheduler;
import io.bidmachine.util.SafeRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractVideoPlayer implements PlayerHandle {

    /**
     * Cleared by destroy, after which every notify method finds no target and sends nothing.
     */
    @Nullable private PlayerListener listener;

    /**
     * Last mute state reported; it starts false, so a first non-zero volume sends no mute
     * callback.
     */
    private volatile boolean muted = false;
    /**
     * Set by play and not cleared in this class; it picks onEvent or onError in dispatchFrame and
     * gates suspend.
     */
    private volatile boolean playing = false;

    /**
     * Stays -1 until resumeFromPause reads it; while it is not positive the tracker skips
     * milestones, and play after completion passes -1 as the position.
     */
    private long duration = -1L;
    /**
     * Written by pause from the source and by applyState whenever it gets a position; read by
     * resumeFromPause and suspend.
     */
    private long savedPosition;
    /**
     * Assigned only after openSource succeeds; applyState reopens it on each not-ready resume, and
     * null skips that reopen.
     */
    private Uri sourceUri;

    private final ProgressTracker progressTracker = new ProgressTracker(16);
    private final AtomicBoolean bufferStarted = new AtomicBoolean(false);

    /**
     * Set by each resumeAt and cleared by pause, so a pause before resumeFromPause cancels that
     * pending seek and completeSource call.
     */
    private final AtomicBoolean resumeRequested = new AtomicBoolean(false);
    /**
     * True from the first notifyComplete until reset; while true, the listener callbacks other
     * than onReady return early, and startTracker does nothing.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Used to drop repeated positions; reset does not clear it, so after reset a first position
     * equal to the old one is not sent.
     */
    private final AtomicLong lastPosition = new AtomicLong(-1L);

    /**
     * Branches on isPlaying, which here reports queryPrepared.
     */
    private void resumeAt(@Nullable Long position) {
        resumeRequested.set(true);
        applyState(isPlaying(), position);
    }

    private PlayerListener getListener() {
        return listener;
    }

    /**
     * Keeps the previous duration if the source throws.
     */
    private void updateDuration() {
        try {
            duration = readDuration();
        } catch (Exception ignored) {
        }
    }

    /**
     * playing is only ever set true, in play(). Before play(), events go to onError instead of
     * onEvent.
     */
    protected void dispatchFrame(@NonNull final PlayerEvent event) {
        if (playing) {
            dispatchEvent(event);
        } else {
            notifyError(event);
        }
    }

    protected abstract void seekSource(long time);

    /**
     * Used by prepare; goes straight to onError, bypassing the playing check in dispatchFrame.
     */
    protected void reportError(Throwable e) {
        notifyError(PlayerEvent.ofError(e));
    }

    /**
     * Sends onBufferEnd, then restarts polling unless already released.
     */
    protected void finishPlayback() {
        notifyBufferEnd();
        startTracker();
    }

    protected void pauseHardware() {
        pauseSource();
    }

    /**
     * Source seek failures are dropped, so callers get no sign a seek failed.
     */
    public void seekTo(long pos) {
        try {
            seekInternal(pos);
        } catch (Exception ignored) {
        }
    }

    protected abstract void setVolumeSource(float level);

    protected abstract boolean queryPlaying();

    protected abstract long readPositionSource();

    protected abstract boolean queryPrepared();

    /**
     * Returns null when the source throws; the tracker and notifyPosition treat null as no
     * reading.
     */
    public @Nullable Long getPosition() {
        try {
            return readPosition();
        } catch (Exception ignored) {
            return null;
        }
    }

    protected abstract void completeSource();

    protected void notifyThirdQuartile() {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onThirdQuartile(this);
    }

    protected abstract long readDurationSource();

    protected void notifyBufferEnd() {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onBufferEnd(this);
    }

    protected abstract void prepareNative();

    /**
     * Reports queryPrepared and returns false if it throws; resumeAt uses it to pick the
     * applyState branch.
     */
    public boolean isPlaying() {
        try {
            return isPreparedState();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Only transitions notify: volumes 0.5, 0, 0, 1 send onMuteChange(true) at the first 0 and
     * onMuteChange(false) at 1.
     */
    protected void updateMute(float volume) {
        if (volume == 0.0f && !muted) {
            muted = true;
            notifyMute(true);
        } else if (volume != 0.0f && muted) {
            muted = false;
            notifyMute(false);
        }
    }

    protected long readDuration() {
        return readDurationSource();
    }

    /**
     * Used by reset and play; it ignores the playing flag, and since dispatchEvent ends with
     * notifyComplete, the error also fires onComplete.
     */
    protected void handleError(Throwable e) {
        dispatchEvent(PlayerEvent.ofError(e));
    }

    protected void notifyCompletion() {
        completeSource();
    }

    /**
     * onVolumeChange goes out on every update, after any mute transition.
     */
    protected void onVolumeUpdate(float volume) {
        updateMute(volume);
        notifyVolume(volume);
    }

    protected boolean isPreparedState() {
        return queryPrepared();
    }

    protected void notifyError(@NonNull PlayerEvent event) {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onError(this, event);
    }

    protected void setVolume(float volume) {
        setVolumeSource(volume);
    }

    protected void notifyBufferStart() {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onBufferStart(this);
    }

    /**
     * compareAndSet lets onComplete fire once until reset; it is reached from the tracker near 100
     * percent and after each dispatchEvent.
     */
    protected void notifyComplete() {
        if (!released.compareAndSet(false, true)) return;
        final PlayerListener target = getListener();
        if (target != null) target.onComplete(this);
    }

    protected float getVolumeInternal() {
        return readVolumeSource();
    }

    /**
     * Clearing the flag ensures the requested state is applied once. onReady is sent only on
     * the first call, because bufferStarted is never cleared.
     */
    protected void resumeFromPause() {
        updateDuration();
        if (resumeRequested.compareAndSet(true, false)) {
            applyState(true, savedPosition);
        }
        notifyReady();
    }

    @Override
    public void setListener(@Nullable PlayerListener listener) {
        this.listener = listener;
    }

    protected void notifyFirstQuartile() {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onFirstQuartile(this);
    }

    /**
     * Sends onBufferStart and stops polling; the milestone counter is kept.
     */
    protected void stopPlayback() {
        notifyBufferStart();
        stopTracker();
    }

    /**
     * If openSource throws, the error is dropped and sourceUri keeps its old value.
     */
    @Override
    public void load(@NonNull Uri uri) {
        try {
            setSource(uri);
            sourceUri = uri;
        } catch (Exception ignored) {
        }
    }

    protected void notifyVolume(float volume) {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onVolumeChange(this, volume);
    }

    protected abstract void pauseSource();

    protected abstract void resumeSource();

    /**
     * Reports queryPlaying and returns false if it throws; the tracker checks milestones only
     * while this is true.
     */
    public boolean isPrepared() {
        try {
            return checkPlaying();
        } catch (Exception ignored) {
            return false;
        }
    }

    protected void resumeHardware() {
        resumeSource();
    }

    protected void notifyReady() {
        if (!bufferStarted.compareAndSet(false, true)) return;
        final PlayerListener target = getListener();
        if (target != null) target.onReady(this);
    }

    protected abstract float readVolumeSource();

    protected abstract void openSource(@NonNull Uri uri) throws IOException;

    /**
     * Acts only after play() and before completion. It seeks to the position saved by pause().
     */
    @Override
    public void suspend() {
        if (playing && !released.get()) {
            pause();
            seekTo(savedPosition);
            notifyPause();
        }
    }

    /**
     * Drops the listener and stops polling but leaves released, playing and the source as they
     * are.
     */
    @Override
    public void destroy() {
        listener = null;
        stopTracker();
    }

    protected void notifyMidpoint() {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onMidpoint(this);
    }

    protected void setSource(@NonNull Uri uri) throws IOException {
        openSource(uri);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * The position is stored before the released check, so repeats are filtered even while
     * released; only a changed, non-null value reaches onPositionChange.
     */
    protected void notifyPosition(@Nullable Long position) {
        if (position == null) return;
        long prev = lastPosition.getAndSet(position);
        if (prev == position) return;
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onPositionChange(this, position);
    }

    protected void notifyPause() {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onPause(this);
    }

    @Override
    public float getVolume() {
        try {
            return getVolumeInternal();
        } catch (Exception ignored) {
        }
        return 0.0f;
    }

    protected void prepareSource() {
        prepareNative();
    }

    protected long readPosition() {
        return readPositionSource();
    }

    /**
     * Clears released and the milestones, then resumes at 0: a prepared source seeks to the start,
     * any other is reopened and prepared.
     */
    @Override
    public void reset() {
        try {
            released.set(false);
            progressTracker.reset();
            resumeAt(0L);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * time is not used; the volume goes straight to 1.
     */
    @Override
    public void unmute(Integer time) {
        setVolumeLevel(1f);
    }

    protected void handleLoadError(Throwable e) {
        dispatchFrame(PlayerEvent.ofError(e));
    }

    protected void stopTracker() {
        progressTracker.stop();
    }

    /**
     * The pending resume is cancelled first, so it stays cancelled even if pauseSource throws, and
     * savedPosition then keeps its old value.
     */
    @Override
    public void pause() {
        try {
            resumeRequested.set(false);
            pauseHardware();
            savedPosition = readPosition();
        } catch (Exception ignored) {
        }
    }

    /**
     * After completion this resumes at the cached duration, e.g. 30000 if that was read; otherwise
     * null means no seek and savedPosition is kept.
     */
    @Override
    public void play() {
        try {
            playing = true;
            resumeAt(released.get() ? getDuration() : null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void prepare() {
        try {
            prepareSource();
        } catch (Exception e) {
            reportError(e);
        }
    }

    protected boolean checkPlaying() {
        return queryPlaying();
    }

    /**
     * The listener gets onEvent first, then notifyComplete sets released and fires onComplete, so
     * later events are dropped until reset.
     */
    protected void dispatchEvent(@NonNull PlayerEvent event) {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onEvent(this, event);
        notifyComplete();
    }

    /**
     * time is not used; the volume goes straight to 0.
     */
    @Override
    public void mute(Integer time) {
        setVolumeLevel(0f);
    }

    protected void seekInternal(long pos) {
        seekSource(pos);
    }

    protected void startTracker() {
        if (released.get()) return;
        progressTracker.start();
    }

    protected void notifyStart() {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onStart(this);
    }

    protected void notifyMute(boolean muted) {
        if (released.get()) return;
        final PlayerListener target = getListener();
        if (target != null) target.onMuteChange(this, muted);
    }

    public void setVolumeLevel(float level) {
        try {
            setVolume(level);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null position keeps savedPosition and skips the seek. Any exception goes through
     * handleLoadError to dispatchFrame, becoming onError before play and onEvent after it.
     */
    private void applyState(boolean resumeWhenReady, @Nullable Long position) {
        try {
            if (position != null) savedPosition = position;

            if (resumeWhenReady) {
                if (position != null) {
                    seekTo(position);
                }
                notifyCompletion();
            } else {
                resumeHardware();
                if (sourceUri != null) setSource(sourceUri);
                prepareSource();
            }
        } catch (Exception e) {
            handleLoadError(e);
        }
    }

    /**
     * Task that schedules itself again after each run; each run first checks the running flag, so
     * stop takes effect even when a run is already queued.
     */
    private class ProgressTracker implements Task {
        private final AtomicBoolean running = new AtomicBoolean(false);
        private final AtomicInteger milestone = new AtomicInteger(0);
        private final int intervalMs;

        public ProgressTracker(int intervalMs) {
            this.intervalMs = intervalMs;
        }

        /**
         * Stops first, so a restart cancels the queued run before scheduling a new one.
         */
        private void start() {
            stop();
            running.set(true);
            TaskScheduler.schedule(this);
        }

        private void reset() {
            milestone.set(0);
        }

        private void stop() {
            running.set(false);
            TaskScheduler.cancel(this);
        }

        // Fires the start, quartile and completion events at 0, 25, 50, 75 and 100 percent.
        private void checkProgress() {
            final Long pos = getPosition();
            if (pos == null) return;
            final long dur = getDuration();
            if (dur <= 0) return;

            final float percent = (pos * 100f) / dur;
            final int ms = milestone.get();

            // Each threshold sits one point early: with duration 20000, position 4900 gives 24.5,
            // above 24, so milestone 1 fires. Milestone 0 fires on the first reading since any
            // percent exceeds -1, and at most one milestone advances per tick.
            if (percent > (ms * 25f) - 1f) {
                switch (ms) {
                    case 0:
                        notifyStart();
                        break;
                    case 1:
                        notifyFirstQuartile();
                        break;
                    case 2:
                        notifyMidpoint();
                        break;
                    case 3:
                        notifyThirdQuartile();
                        break;
                    case 4:
                        notifyComplete();
                        break;
                }
                // Past 4 no case matches, and the counter climbs further only if percent exceeds
                // 124.
                milestone.incrementAndGet();
            }
        }

        @Override
        public void run() {
            SafeRunner.executeSafely(this);
        }

        @Override
        public void execute() {
            if (!running.get()) {
                return;
            }

            // Milestones need isPrepared, which reports queryPlaying; positions are sent on every
            // tick regardless.
            if (isPrepared()) {
                checkProgress();
            }
            notifyPosition(getPosition());

            // Repeats at the constructor's interval for as long as running stays true.
            TaskScheduler.scheduleRepeated(this, intervalMs);
        }

        @Override
        public void onError(@NonNull Throwable error) {
            ErrorHandler.handleError(this, error);
        }
    }
}
