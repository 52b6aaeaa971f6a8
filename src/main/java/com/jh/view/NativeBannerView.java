package com.jh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.utils.CommonUtil;

/**
 * A native ad drawn as a banner. Render type 0: the ad's image (fetched first) beside its title,
 * description and action text, in the ad's layout, with the network's ad-options badge. Otherwise
 * the banner template: in one row the media (sized by the ad's ratio), the icon, the title over the
 * description, the ad-choices place and the call to action; the network binds its ad to the
 * template's views by their ids, and the template is laid into the network's ad layout.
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
    private ImageRequest request;
    private RenderListener listener;
    private TextView descView;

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

    /**
     * Render type 0, or a network's media view given: lays the banner out with that view or the ad's
     * fetched image (fails without a title or either). Otherwise lays out the template's views and puts it into the network's ad layout (on
     * the main thread).
     */
    public void render(RenderListener listener) {
        if (builder.renderType == 0 || builder.mediaView != null) {
            renderImage(listener);
            return;
        }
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
            texts.addView(descView = text(context, descResId, builder.desc, Color.DKGRAY));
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

    private void renderImage(RenderListener listener) {
        if (!TextUtils.isEmpty(builder.title) && builder.mediaView != null) {
            layOut(builder.mediaView, mediaWidth(), mediaHeight());
            listener.onRenderSuccess(this);
            return;
        }
        if (TextUtils.isEmpty(builder.title) || TextUtils.isEmpty(builder.mediaUrl)) {
            listener.onRenderFail("no title or image");
            return;
        }
        this.listener = listener;
        int size = CommonUtil.dpToPx(getContext(), HEIGHT_DP);
        request = new ImageRequest(builder.mediaUrl, bitmap -> {
            RenderListener told = this.listener;
            if (told == null) {
                return;
            }
            if (bitmap == null) {
                told.onRenderFail("no image");
                return;
            }
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(bitmap);
            builder.mediaView = image;
            layOut(image, size, size);
            told.onRenderSuccess(this);
        }, size, size, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, error -> {
            if (this.listener != null) {
                this.listener.onRenderFail("image " + error);
            }
        });
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    /** The request timed out: a render still fetching its image stops and tells nothing. */
    public void setTimeOut() {
        listener = null;
        if (request != null) {
            request.cancel();
        }
    }

    /** Collapses the banner to its image, title and action (the description is hidden). */
    public void collasp() {
        if (descView != null) {
            descView.setVisibility(View.GONE);
        }
    }

    /** The media's width: as set, else the image's 50 dp. */
    private int mediaWidth() {
        return builder.mediaW > 0 ? builder.mediaW : CommonUtil.dpToPx(getContext(), HEIGHT_DP);
    }

    /** The media's height: as set, else from the width by the ratio or the main image's shape, else square. */
    private int mediaHeight() {
        int width = mediaWidth();
        if (builder.mediaH > 0) {
            return builder.mediaH;
        }
        if (builder.ratio > 0) {
            return (int) Math.round(width / builder.ratio);
        }
        if (builder.mainDrawable != null && builder.mainDrawable.getIntrinsicWidth() > 0 && builder.mainDrawable.getIntrinsicHeight() > 0) {
            return width * builder.mainDrawable.getIntrinsicHeight() / builder.mainDrawable.getIntrinsicWidth();
        }
        return width;
    }

    private void layOut(View image, int width, int height) {
        ViewGroup layout = builder.nativeAdLayout != null ? builder.nativeAdLayout : this;
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (image.getParent() instanceof ViewGroup) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        row.addView(image, new LinearLayout.LayoutParams(width, height));
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView[] given = {builder.titleView, builder.descView, builder.actionView};
        String[] all = {builder.title, builder.desc, builder.ctaText};
        for (int i = 0; i < all.length; i++) {
            String text = all[i];
            if (!TextUtils.isEmpty(text)) {
                TextView view = given[i] != null ? given[i] : new TextView(getContext());
                view.setText(text);
                texts.addView(view);
                if (text == builder.desc) {
                    descView = view;
                }
            }
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(row);
        if (builder.adOptionsView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            layout.addView(builder.adOptionsView, params);
        }
        if (layout != this) {
            addView(layout);
        }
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
        private String mediaUrl;
        private View adOptionsView;
        private int bannerType;
        private View mediaView;
        private TextView titleView;
        private TextView descView;
        private TextView actionView;
        private Drawable mainDrawable;
        private int mediaW;
        private int mediaH;

        /** 0: the ad's image fetched from its URL; 1: the network's own ad views are placed in the template; 2: the network binds to the template's views. */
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

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setCtaText(String ctaText) {
            this.ctaText = ctaText;
            return this;
        }

        public Builder setAdOptionsView(View view) {
            adOptionsView = view;
            return this;
        }

        /** The zone's banner type, kept with the view. */
        public Builder setBannerType(int bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        /** The network's own media view, shown instead of a fetched image. */
        public Builder setMediaView(View view) {
            mediaView = view;
            return this;
        }

        /** The network's views the title, description and action text go into. */
        public Builder setTitleView(TextView view) {
            titleView = view;
            return this;
        }

        public Builder setDescView(TextView view) {
            descView = view;
            return this;
        }

        public Builder setActionView(TextView view) {
            actionView = view;
            return this;
        }

        public Builder setMainDrawable(Drawable mainDrawable) {
            this.mainDrawable = mainDrawable;
            return this;
        }

        /** The media's width in pixels. */
        public Builder setMediaW(int mediaW) {
            this.mediaW = mediaW;
            return this;
        }

        /** The media's view: the network's, or the fetched image's once rendered. */
        public View getMediaView() {
            return mediaView;
        }

        public Builder setMediaH(int mediaH) {
            this.mediaH = mediaH;
            return this;
        }

        public NativeBannerView build(Context context) {
            return new NativeBannerView(context, this);
        }
    }
}
