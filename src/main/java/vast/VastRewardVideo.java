/*
 * Loads a VAST answer by parsing it and downloading one media file into the app's cache on a
 * background thread, then plays that file in a full-screen layer added to the context's activity.
 * The load outcome reaches the load listener at most once: loaded, loadFailed and the timeout all
 * run on the main handler, and the first of them clears loadListener so later ones do nothing. The
 * fired set is shared by every tracker event so each event's trackers go out once per instance.
 * Call load, then show after onAdLoad; destroy drops pending outcomes, removes the layer and
 * deletes the video.
 */
package vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jh.utils.LogUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ads.webview.VastAdParser;
import model.Impression;
import model.MediaFile;
import model.TrackingEvent;
import tools.MediaFetcher;
import tools.TrackerSender;

/**
 * A video ad from a VAST answer (an ORTB bid's adm): load parses it and fetches its video, show
 * plays it full screen over the activity. While it plays its trackers are fired once each:
 * impressions, creativeView and start at the start, firstQuartile, midpoint and thirdQuartile at
 * their points, complete at the end (which is the reward), click trackers on a click (which opens
 * the click-through), close when the viewer closes it after the end, error when it cannot play.
 */
public class VastRewardVideo {
    private final Context ctx;
    private final String vastXml;
    private final int adzType;
    private final int platId;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Event names whose trackers have gone out. It is never cleared, and show only plays while
     * shown is false, so an instance fires each event at most once.
     */
    private final Set<String> fired = new HashSet<>();
    private VastAdParser parser;
    private VastInteractionListener listener;
    private VastLoadListener loadListener;
    private File video;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;
    private FrameLayout layer;
    private VideoPlayerView player;
    /**
     * Posted by load and removed by loaded, loadFailed and destroy; if it runs first it reports
     * "time out" and clears loadListener, so a later fetch result is dropped.
     */
    private final Runnable loadTimeOut = () -> loadFailed("time out");

    public VastRewardVideo(Context ctx, String vastXml, int adzType, int platId) {
        this.ctx = ctx;
        this.vastXml = vastXml;
        this.adzType = adzType;
        this.platId = platId;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(platId + " VAST " + adzType + " " + msg);
    }

    public void setInteractionListener(VastInteractionListener listener) {
        this.listener = listener;
    }

    /** Parses the answer and fetches its first playable video; fails after timeOutMs. */
    public void load(VastLoadListener loadListener, int timeOutMs) {
        this.loadListener = loadListener;
        if (TextUtils.isEmpty(vastXml)) {
            // Posted rather than called, so onAdFail arrives on the main looper after load
            // returns, like every other outcome.
            main.post(() -> loadFailed("no VAST"));
            return;
        }
        // The timeout covers both the parse and the download.
        main.postDelayed(loadTimeOut, timeOutMs);
        parser = new VastAdParser(new VastAdParser.VastParserCallback() {
            @Override
            public void onParsed(String xmldata) {
                // The parser field is already assigned when parseVast runs, so the callback can
                // read it.
                String url = mediaUrl(parser.getMediaFiles());
                if (TextUtils.isEmpty(url)) {
                    // Marks "error" as fired, so a later play error sends nothing more for it.
                    fire("error");
                    loadFailed("no media file");
                    return;
                }
                fetch(url);
            }

            @Override
            public void onParseError(String errorType, String errorMsg) {
                loadFailed(errorType + " " + errorMsg);
            }
        });
        parser.parseVast(vastXml);
    }

    /** The first mp4, else the first media file. */
    private static String mediaUrl(List<MediaFile> files) {
        // The first mp4 with a non-empty URL wins; for [webm a, mp4 "", mp4 b] the result is b,
        // for [webm a] it is a, and for an empty list it is "".
        for (MediaFile file : files) {
            if (file.getType().contains("mp4") && !file.getUrl().isEmpty()) {
                return file.getUrl();
            }
        }
        return files.isEmpty() ? "" : files.get(0).getUrl();
    }

    private void fetch(String url) {
        // The name comes from the URL's hash, so loading the same URL again writes to the same
        // cache file.
        final File target = new File(ctx.getCacheDir(), "vast-" + Integer.toHexString(url.hashCode()) + ".mp4");
        // Downloads off the main thread; the result is posted back so loaded and loadFailed run on
        // the main looper with the timeout and listener fields.
        new Thread(() -> {
            boolean fetched = MediaFetcher.fetch(url, target);
            main.post(() -> {
                if (fetched) {
                    loaded(target);
                } else {
                    loadFailed("video fetch failed");
                }
            });
        }, "vast-video").start();
    }

    private void loaded(File file) {
        VastLoadListener told = loadListener;
        // A null listener means another outcome already won, for example the timeout before a slow
        // download.
        if (destroyed || told == null) {
            return;
        }
        main.removeCallbacks(loadTimeOut);
        loadListener = null;
        video = file;
        loaded = true;
        log("loaded " + file);
        told.onAdLoad();
    }

    private void loadFailed(String why) {
        VastLoadListener told = loadListener;
        if (destroyed || told == null) {
            return;
        }
        main.removeCallbacks(loadTimeOut);
        loadListener = null;
        log("load failed " + why);
        told.onAdFail();
    }

    /** Loaded and not shown yet. */
    public boolean isLoaded() {
        // shown turns this false once playback starts, so a second show gets onShowError.
        return loaded && !shown && !destroyed;
    }

    public void show() {
        main.post(() -> {
            // The layer is added to an activity's content view, so a plain context or a finishing
            // activity cannot show.
            if (!isLoaded() || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
                if (listener != null) {
                    listener.onShowError();
                }
                return;
            }
            // Set before play so a repeated show posted meanwhile fails the check above.
            shown = true;
            play((Activity) ctx);
        });
    }

    private void play(Activity activity) {
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.BLACK);
        player = new VideoPlayerView(activity);
        player.setOnClickListener(v -> click());
        layer.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Button close = new Button(activity);
        close.setText("X");
        // Hidden until onComplete, so the viewer cannot close the ad before its end; an error
        // removes the layer without it.
        close.setVisibility(View.GONE);
        close.setOnClickListener(v -> close());
        layer.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Seconds from the parser become milliseconds, with negatives clamped to 0; 30 becomes
        // 30000.
        long duration = Math.max(0, parser.getDurationSeconds()) * 1000L;
        player.play(video, duration, new VideoPlayerView.Listener() {
            @Override
            public void onStart() {
                for (Impression impression : parser.getImpressions()) {
                    TrackerSender.fire(ctx, impression.getUrl());
                }
                fire("creativeView");
                fire("start");
                if (listener != null) {
                    listener.onDisplay();
                }
            }

            @Override
            public void onProgress(long positionMs, long durationMs) {
                // With durationMs 30000, firstQuartile fires at positionMs 7500, midpoint at 15000
                // and thirdQuartile at 22500 (22500 * 4 >= 90000); one call may pass several
                // checks, and fire drops repeats.
                if (positionMs * 4 >= durationMs) {
                    fire("firstQuartile");
                }
                if (positionMs * 2 >= durationMs) {
                    fire("midpoint");
                }
                if (positionMs * 4 >= durationMs * 3) {
                    fire("thirdQuartile");
                }
            }

            @Override
            public void onComplete() {
                // The reward is given together with completion, after which the close button
                // appears.
                fire("complete");
                close.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onComplete();
                    listener.onReward();
                }
            }

            @Override
            public void onError(String message) {
                log("play error " + message);
                fire("error");
                // The layer is removed before the listener hears onShowError and then onClose.
                removeLayer();
                if (listener != null) {
                    listener.onShowError();
                    listener.onClose();
                }
            }
        });
    }

    private void click() {
        // Click trackers are sent on every click, not through fire, so repeated clicks send them
        // again.
        for (TrackingEvent event : parser.getTrackingEvents()) {
            if ("click".equals(event.getEvent())) {
                TrackerSender.fire(ctx, event.getUrl());
            }
        }
        String through = parser.getClickThroughUrl();
        if (!TextUtils.isEmpty(through)) {
            try {
                // A failing start, such as no activity able to view the URL, is logged and onClick
                // is still reported.
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(through)));
            } catch (Exception e) {
                LogUtil.LogE("VAST click-through " + e);
            }
        }
        if (listener != null) {
            listener.onClick();
        }
    }

    private void close() {
        fire("close");
        removeLayer();
        if (listener != null) {
            listener.onClose();
        }
    }

    /** Fires the trackers of this event, once a show. */
    private void fire(String event) {
        // fired.add returns false for an event already sent, which is what makes each event
        // one-shot.
        if (parser == null || !fired.add(event)) {
            return;
        }
        for (TrackingEvent tracking : parser.getTrackingEvents()) {
            if (event.equals(tracking.getEvent())) {
                TrackerSender.fire(ctx, tracking.getUrl());
            }
        }
    }

    private void removeLayer() {
        if (player != null) {
            player.stop();
        }
        // Repeat calls are harmless: layer is null after the first, and a layer without a parent
        // is skipped.
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }

    public void destroy() {
        // Set first so a load outcome still in flight does nothing.
        destroyed = true;
        loadListener = null;
        main.removeCallbacks(loadTimeOut);
        if (parser != null) {
            parser.release();
        }
        // Posted so the views are removed on the main looper.
        main.post(this::removeLayer);
        if (video != null) {
            video.delete();
        }
    }
}
