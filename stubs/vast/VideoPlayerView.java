package vast;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;

/**
 * Stand-in for the video player the VAST ads play in (no decoder under test): it "plays" a
 * fetched video file for the ad's duration on the main looper, telling the start, the position
 * every 250 ms and the end; a missing or empty file is a playback error.
 */
public class VideoPlayerView extends View {
    /** Told how the playback goes. */
    public interface Listener {
        void onStart();

        void onProgress(long positionMs, long durationMs);

        void onComplete();

        void onError(String message);
    }

    private static final long TICK_MS = 250;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private long position;
    private long duration;

    public VideoPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void play(File file, long durationMs, Listener listener) {
        this.listener = listener;
        main.post(() -> {
            if (file == null || !file.isFile() || file.length() == 0) {
                listener.onError("cannot play " + file);
                return;
            }
            position = 0;
            duration = Math.max(0, durationMs);
            listener.onStart();
            main.postDelayed(this::tick, TICK_MS);
        });
    }

    private void tick() {
        if (listener == null) {
            return;
        }
        position = Math.min(duration, position + TICK_MS);
        listener.onProgress(position, duration);
        if (position >= duration) {
            Listener done = listener;
            listener = null;
            done.onComplete();
        } else {
            main.postDelayed(this::tick, TICK_MS);
        }
    }

    /** Holds the position until resume. */
    public void pause() {
        main.removeCallbacksAndMessages(null);
    }

    public void resume() {
        if (listener != null) {
            main.removeCallbacksAndMessages(null);
            main.postDelayed(this::tick, TICK_MS);
        }
    }

    public void stop() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }
}
