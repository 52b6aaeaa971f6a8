package com.jh.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a native ad is shown: the game's container. The native adapters build it from the ad's
 * views (title, image, description, action) and render it from the show parameters into the
 * place given; its close button ends the ad.
 */
public class NativeAdContainer {
    /** How long the close button waits when it is added late. */
    private static final long CLOSE_BUTTON_DELAY = 1000;

    public final Builder builder;

    private NativeAdContainer(Builder builder) {
        this.builder = builder;
    }

    /** What the game gives to show one native ad. */
    public static class AdShowParams {
    }

    /** Told how the rendering went, and when the user closes the ad. */
    public interface RenderCallback {
        void close();

        void onRenderSuccess(Builder builder);

        void onRenderFailure();
    }

    /** The ad's layout and views. */
    public static class Builder {
        private ViewGroup nativeAdLayout;
        private View titleView;
        private View imageView;
        private View descView;
        private View actionView;
        private View iconView;
        private boolean delayAddCloseButton;
        private int closeButtonLocation = RelativeLayout.ALIGN_PARENT_END;

        public Builder setNativeAdLayout(ViewGroup layout) {
            nativeAdLayout = layout;
            return this;
        }

        public Builder setTitleView(View view) {
            titleView = view;
            return this;
        }

        public Builder setImageView(View view) {
            imageView = view;
            return this;
        }

        public Builder setDescView(View view) {
            descView = view;
            return this;
        }

        public Builder setActionView(View view) {
            actionView = view;
            return this;
        }

        public Builder setIconView(View view) {
            iconView = view;
            return this;
        }

        /** The ad's views a click on which is the ad's click. */
        public List<View> getClickView() {
            List<View> views = new ArrayList<>();
            for (View view : new View[]{iconView, imageView, titleView, descView, actionView}) {
                if (view != null) {
                    views.add(view);
                }
            }
            return views;
        }

        public Builder setDelayAddCloseButton(boolean delay) {
            delayAddCloseButton = delay;
            return this;
        }

        /** Where the close button sits: a RelativeLayout rule (the top end by default). */
        public Builder setCloseButtonLocation(int rule) {
            closeButtonLocation = rule;
            return this;
        }

        public ViewGroup getNativeAdLayout() {
            return nativeAdLayout;
        }

        public NativeAdContainer build() {
            return new NativeAdContainer(this);
        }
    }

    /**
     * Lays the ad's views out in its layout, with a close button, and puts it into rootView. Fails
     * without a layout or a place.
     */
    public void render(Activity activity, AdShowParams params, RenderCallback callback, ViewGroup rootView) {
        ViewGroup layout = builder.nativeAdLayout;
        if (activity == null || layout == null || rootView == null) {
            callback.onRenderFailure();
            return;
        }
        layout.removeAllViews();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        for (View view : new View[]{builder.iconView, builder.imageView, builder.titleView, builder.descView, builder.actionView}) {
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                column.addView(view);
            }
        }
        layout.addView(column);
        Button close = new Button(activity);
        close.setText(R.string.native_ad_close);
        close.setOnClickListener(v -> callback.close());
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(builder.closeButtonLocation);
        if (builder.delayAddCloseButton) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (layout.getParent() != null) {
                    layout.addView(close, closeParams);
                }
            }, CLOSE_BUTTON_DELAY);
        } else {
            layout.addView(close, closeParams);
        }
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        rootView.addView(layout);
        callback.onRenderSuccess(builder);
    }

    /** Takes the ad off the screen. */
    public void destory() {
        ViewGroup layout = builder.nativeAdLayout;
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }
}
