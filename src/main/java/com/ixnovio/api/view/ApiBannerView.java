/*
 * Shows a house API banner. load asks ApiSdkHelper for a banner ad; drawImage resolves its image
 * to a local file, decoded at once, or to a URL fetched with Volley. draw then adds the content,
 * an optional close button and the click handler before reporting success. The impression goes
 * through display, either right after draw when the view is already attached or later from
 * onAttachedToWindow, and at most once per view. Answers arrive on the main thread, since offline
 * answers are posted there and Volley delivers there. onDestroy drops the listener, so later
 * answers and events report nothing.
 */
package com.ixnovio.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.ixnovio.api.utils.AdResponseData;
import com.ixnovio.api.utils.ApiSdkHelper;
import com.ixnovio.api.utils.BannerEventListener;

/**
 * A house API banner: load asks for the ad (the API ad server, or the offline ads) and draws its
 * image (its title when it has none); the listener hears the load, the display (first time on
 * screen, with the impression trackers), a click (click trackers, then the ad's url) and the
 * close button's close.
 */
public class ApiBannerView extends FrameLayout {
    private final int apiId;
    private final String appId;
    private final String pid;
    /**
     * Set to null by onDestroy; every listener call checks it first, so a destroyed view reports
     * nothing.
     */
    private BannerEventListener listener;
    /**
     * Set from the answer before drawing; onAttachedToWindow uses it together with the child count
     * to tell that an ad was drawn.
     */
    private AdResponseData ad;
    private boolean rotate;
    /**
     * Read only when the ad is drawn, so showClose must be called before the answer arrives to
     * take effect.
     */
    private boolean showClose;
    /**
     * Set on the first display and never cleared, so the impression trackers fire at most once per
     * view.
     */
    private boolean displayed;
    /**
     * Kept so onDestroy can cancel an image fetch that is still running.
     */
    private ImageRequest imageRequest;

    public ApiBannerView(Context context, int apiId, String appId, String pid, BannerEventListener listener) {
        super(context);
        this.apiId = apiId;
        this.appId = appId;
        this.pid = pid;
        this.listener = listener;
    }

    /** Whether the banner turns with the screen. */
    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void showClose(boolean showClose) {
        this.showClose = showClose;
    }

    /**
     * Each call asks for a new ad; the answer either draws it or reports the failure.
     */
    public void load() {
        ApiSdkHelper.getInstance().requestAd(getContext(), apiId, appId, pid, "banner", new ApiSdkHelper.AdCallback() {
            @Override
            public void onAd(AdResponseData answer) {
                ad = answer;
                drawImage();
            }

            @Override
            public void onFail(String error) {
                failed(error);
            }
        });
    }

    private void drawImage() {
        // resolve keeps null, empty and URL values as they are and turns a bare name into a file:
        // URI in the offline ads' directory; for example, "a.png" becomes a file URI ending in
        // /a.png.
        String img = ApiSdkHelper.getInstance().resolve(ad.getImg());
        // With no image, the ad's title is shown as text instead.
        if (img == null || img.isEmpty()) {
            TextView title = new TextView(getContext());
            title.setText(ad.getTitle());
            draw(title);
            return;
        }
        if (img.startsWith("file:")) {
            // Local files are decoded at once on this thread; a file that cannot be decoded fails
            // the load.
            Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(img).getPath());
            if (bitmap == null) {
                failed("no image");
            } else {
                drawBitmap(bitmap);
            }
            return;
        }
        // Remote images go through Volley; a max width and height of 0 mean no downscaling, and
        // RGB_565 uses two bytes per pixel.
        imageRequest = new ImageRequest(img, this::drawBitmap, 0, 0, ImageView.ScaleType.FIT_CENTER,
                Bitmap.Config.RGB_565, error -> failed("image " + error));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(imageRequest);
    }

    private void drawBitmap(Bitmap bitmap) {
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        draw(image);
    }

    private void draw(android.view.View content) {
        // A destroyed view draws nothing and reports nothing.
        if (listener == null) {
            return;
        }
        // On a click the order is click trackers, then the ad's url, then the listener.
        content.setOnClickListener(v -> {
            ApiSdkHelper.getInstance().track(ad, "click");
            ApiSdkHelper.getInstance().open(getContext(), ad);
            if (listener != null) {
                listener.onClicked(this);
            }
        });
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (showClose) {
            Button close = new Button(getContext());
            close.setText("X");
            close.setOnClickListener(v -> {
                // Close detaches the banner from its parent before telling the listener.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                if (listener != null) {
                    listener.onClosedAd(this);
                }
            });
            addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Success is reported after the views are in place and before any display, so
        // onRecieveSuccess comes ahead of onDisplayed.
        listener.onRecieveSuccess(this, ad.getId(), false);
        // If the view is already on screen, display runs now; otherwise onAttachedToWindow does
        // it.
        if (isAttachedToWindow()) {
            display();
        }
    }

    private void failed(String error) {
        if (listener != null) {
            listener.onRecieveFailed(this, error);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both checks matter: the ad is set before its image arrives, and children exist only once
        // draw has run.
        if (ad != null && getChildCount() > 0) {
            display();
        }
    }

    private void display() {
        if (displayed || listener == null) {
            return;
        }
        // Marked first, so later attaches skip the trackers and the listener.
        displayed = true;
        ApiSdkHelper.getInstance().track(ad, "imp");
        listener.onDisplayed(this);
    }

    /**
     * Drops the listener first so any answer still on its way does nothing, then cancels a pending
     * image fetch and clears the drawn views.
     */
    public void onDestroy() {
        listener = null;
        if (imageRequest != null) {
            imageRequest.cancel();
        }
        removeAllViews();
    }
}
