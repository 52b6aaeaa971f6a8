/*
 * Shows a house API video. load asks ApiSdkHelper for a video ad, then a background thread makes
 * sure the video file is on disk, either as a local offline file, a cached copy or a fresh fetch,
 * and posts the result back to the main thread. show lays this view over the whole activity and
 * plays the file. ad and video are set together only after the file is ready, so show does nothing
 * before a successful load. The close button stays hidden until playback ends or fails.
 */
package com.ixnovio.api.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixnovio.api.utils.AdResponseData;
import com.ixnovio.api.utils.ApiSdkHelper;
import com.ixnovio.api.utils.BannerEventListener;

import java.io.File;

import tools.MediaFetcher;
import vast.VideoPlayerView;

/**
 * A house API video: load asks for the ad (the API ad server, or the offline ads) and fetches its
 * video; show plays it full screen over the activity. The listener hears the load, the display
 * (with the impression trackers), a click, the end (completed) and the close button's close,
 * which shows once the video has played.
 */
public class ApiVideoView extends FrameLayout {
    private final int apiId;
    private final String appId;
    private final String pid;
    /**
     * Final and never checked for null, so a listener must be given.
     */
    private final BannerEventListener listener;
    /**
     * Posts fetch results from the background thread back to the main thread, where the views and
     * listener calls run.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdResponseData ad;
    /**
     * The local video file, set together with ad on a successful load.
     */
    private File video;
    /**
     * Created by show and null until then, which onPause and onResume check.
     */
    private VideoPlayerView player;

    public ApiVideoView(Context context, int apiId, String appId, String pid, BannerEventListener listener) {
        super(context);
        this.apiId = apiId;
        this.appId = appId;
        this.pid = pid;
        this.listener = listener;
        setBackgroundColor(Color.BLACK);
    }

    public void load() {
        ApiSdkHelper.getInstance().requestAd(getContext(), apiId, appId, pid, "video", new ApiSdkHelper.AdCallback() {
            @Override
            public void onAd(AdResponseData answer) {
                // resolve turns a bare offline name into a file: URI and leaves URLs as they are.
                String url = ApiSdkHelper.getInstance().resolve(answer.getVideoVurl());
                if (url == null || url.isEmpty()) {
                    listener.onRecieveFailed(ApiVideoView.this, "no video");
                    return;
                }
                // Local files are played in place; remote ones go to the cache directory under a
                // name built from the URL's hash. For example, hashCode -1 gives api-ffffffff.mp4,
                // so the same URL reuses the same file.
                File target = url.startsWith("file:") ? new File(android.net.Uri.parse(url).getPath())
                        : new File(getContext().getCacheDir(), "api-" + Integer.toHexString(url.hashCode()) + ".mp4");
                new Thread(() -> {
                    // A file that already exists skips the fetch, and the fetch itself runs off
                    // the main thread.
                    boolean ok = target.isFile() || MediaFetcher.fetch(url, target);
                    main.post(() -> {
                        if (ok) {
                            // Set only on success and on the main thread, so show finds a ready
                            // file.
                            ad = answer;
                            video = target;
                            listener.onRecieveSuccess(ApiVideoView.this, answer.getId(), false);
                        } else {
                            listener.onRecieveFailed(ApiVideoView.this, "video fetch failed");
                        }
                    });
                }, "api-video").start();
            }

            @Override
            public void onFail(String error) {
                listener.onRecieveFailed(ApiVideoView.this, error);
            }
        });
    }

    public void show() {
        // Skips when nothing is loaded, when there is no Activity to cover, or when the view is
        // already attached somewhere.
        if (ad == null || !(getContext() instanceof Activity) || getParent() != null) {
            return;
        }
        Activity activity = (Activity) getContext();
        player = new VideoPlayerView(activity);
        // On a click the order is click trackers, then the ad's url, then the listener.
        player.setOnClickListener(v -> {
            ApiSdkHelper.getInstance().track(ad, "click");
            ApiSdkHelper.getInstance().open(activity, ad);
            listener.onClicked(this);
        });
        addView(player, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("X");
        // Hidden so the video cannot be closed before it ends or fails.
        close.setVisibility(View.GONE);
        close.setOnClickListener(v -> {
            // Stops playback, detaches from the activity, drops the player and button, then tells
            // the listener.
            player.stop();
            ((ViewGroup) getParent()).removeView(this);
            removeAllViews();
            listener.onClosedAd(this);
        });
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Added at full size over the activity's content.
        activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ad's duration is multiplied by 1000 in long arithmetic, so 30 gives 30000 and large
        // values do not overflow an int.
        player.play(video, ad.getVideoVdura() * 1000L, new VideoPlayerView.Listener() {
            @Override
            public void onStart() {
                // Impression trackers fire when playback starts, before onDisplayed.
                ApiSdkHelper.getInstance().track(ad, "imp");
                listener.onDisplayed(ApiVideoView.this);
            }

            @Override
            public void onProgress(long positionMs, long durationMs) {
            }

            @Override
            public void onComplete() {
                close.setVisibility(View.VISIBLE);
                listener.onCompleted(ApiVideoView.this);
            }

            @Override
            public void onError(String message) {
                close.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing before show has created the player.
     */
    public void onPause() {
        if (player != null) {
            player.pause();
        }
    }

    public void onResume() {
        if (player != null) {
            player.resume();
        }
    }
}
