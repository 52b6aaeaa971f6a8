package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mbridge.msdk.MBridgeSDK;

/**
 * Stand-in for the Mintegral SDK's splash: preloads (or preloads a bid's token) as the unit's
 * answer says; shown, it puts its view into the container given and tells the show; a click is
 * told, and its end is told as a dismiss.
 */
public class MBSplashHandler extends MBridgeSDK.Ad {
    private final Activity activity;
    private volatile MBSplashLoadListener loadListener;
    private volatile MBSplashShowListener showListener;
    private String token;
    private View view;

    public MBSplashHandler(Activity activity, String placementId, String unitId) {
        super(unitId);
        this.activity = activity;
    }

    /**
     * Ignored in this stub, which never calls isSupportZoomOut or the zoom-out play events.
     */
    public void setSupportZoomOut(boolean support) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void preLoad() {
        startLoad(null);
    }

    public void preLoadByToken(String token) {
        this.token = token;
        startLoad(token == null ? "" : token);
    }

    public boolean isReady(String token) {
        return isReady() && token != null && token.equals(this.token);
    }

    public void show(ViewGroup container) {
        // This stub shows an empty View filling the container, not an ad creative.
        view = new View(activity);
        view.setOnClickListener(v -> clicked());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        startShow();
    }

    public void show(ViewGroup container, String token) {
        if (!isReady(token)) {
            MBridgeSDK.post(() -> showFailed("token not ready"));
            return;
        }
        show(container);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
    }

    @Override
    protected void loaded() {
        if (loadListener != null) {
            loadListener.onLoadSuccessed(ids, 1);
        }
    }

    @Override
    protected void loadFailed(String message) {
        if (loadListener != null) {
            loadListener.onLoadFailed(ids, message, 1);
        }
    }

    @Override
    protected void shown() {
        if (showListener != null) {
            showListener.onShowSuccessed(ids);
        }
    }

    @Override
    protected void showFailed(String message) {
        if (showListener != null) {
            showListener.onShowFailed(ids, message);
        }
    }

    @Override
    protected void clicked() {
        if (showListener != null) {
            showListener.onAdClicked(ids);
        }
    }

    @Override
    protected void closed(boolean completed) {
        if (showListener != null) {
            showListener.onDismiss(ids, completed ? 2 : 1);
        }
    }
}
