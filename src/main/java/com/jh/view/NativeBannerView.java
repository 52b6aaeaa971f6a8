package com.jh.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.common.utils.CommonUtil;

/**
 * The banner template a native ad is shown in: in one row the media (sized by the ad's ratio),
 * the icon, the title over the description, the ad-choices place and the call to action. The
 * network binds its ad to the template's views by their ids (render type 2), and the template is
 * laid into the network's ad layout.
 */
public class NativeBannerView extends LinearLayout {
    /** Banner height in dp. */
    private static final int HEIGHT_DP = 50;
    private final Builder builder;
    private final int mediaViewResId = View.generateViewId();
    private final int titleResId = View.generateViewId();
    private final int descResId = View.generateViewId();
    private final int iconViewResId = View.generateViewId();
    private final int adchoiceViewResId = View.generateViewId();
    private final int actionResId = View.generateViewId();

    /** Told when the template is laid out, or why it could not be. */
    public interface RenderListener {
        void onRenderSuccess(NativeBannerView nativeBannerView);

        void onRenderFail(String message);
    }

    private NativeBannerView(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    /** Lays out the template's views and puts it into the network's ad layout (on the main thread). */
    public void render(RenderListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.nativeAdLayout == null) {
                listener.onRenderFail("no ad layout");
                return;
            }
            Context context = getContext();
            int height = CommonUtil.dpToPx(context, HEIGHT_DP);
            FrameLayout media = new FrameLayout(context);
            media.setId(mediaViewResId);
            double ratio = builder.ratio > 0 ? builder.ratio : 1;
            addView(media, new LayoutParams((int) (height * ratio), height));
            ImageView icon = new ImageView(context);
            icon.setId(iconViewResId);
            addView(icon, new LayoutParams(height, height));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.addView(text(context, titleResId, builder.title, Color.BLACK));
            texts.addView(text(context, descResId, builder.desc, Color.DKGRAY));
            addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            FrameLayout adChoices = new FrameLayout(context);
            adChoices.setId(adchoiceViewResId);
            addView(adChoices, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView action = text(context, actionResId, builder.ctaText == null ? "Open" : builder.ctaText, Color.WHITE);
            action.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
            action.setGravity(Gravity.CENTER);
            addView(action, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            builder.nativeAdLayout.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            listener.onRenderSuccess(this);
        });
    }

    private static TextView text(Context context, int id, String value, int color) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(value == null ? "" : value);
        view.setTextColor(color);
        view.setSingleLine(true);
        return view;
    }

    public int getMediaViewResId() {
        return mediaViewResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescResId() {
        return descResId;
    }

    public int getIconViewResId() {
        return iconViewResId;
    }

    public int getAdchoiceViewResId() {
        return adchoiceViewResId;
    }

    public int getActionResId() {
        return actionResId;
    }

    public static class Builder {
        private int renderType;
        private ViewGroup nativeAdLayout;
        private int mediaLayoutType;
        private int fixType;
        private double ratio;
        private String title;
        private String desc;
        private String ctaText;

        /** 1: the network's own ad views are placed in the template; 2: the network binds to the template's views. */
        public Builder setRenderType(int renderType) {
            this.renderType = renderType;
            return this;
        }

        public Builder setNativeAdLayout(ViewGroup nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        public Builder setMediaLayoutType(int mediaLayoutType) {
            this.mediaLayoutType = mediaLayoutType;
            return this;
        }

        public Builder setFixType(int fixType) {
            this.fixType = fixType;
            return this;
        }

        public Builder setRatio(double ratio) {
            this.ratio = ratio;
            return this;
        }

        public NativeBannerView build(Context context) {
            return new NativeBannerView(context, this);
        }
    }
}
