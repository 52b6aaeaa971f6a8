package com.jh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.utils.CommonUtil;

/**
 * A native ad drawn as a banner: the ad's image beside its title, description and action text, in
 * the ad's layout, with the network's ad-options badge. Rendering fetches the image first; the
 * banner adapters then put the view into the banner's place.
 */
public class NativeBannerView extends RelativeLayout {
    private final Builder builder;
    private ImageRequest request;
    private RenderListener listener;
    private TextView descView;

    private NativeBannerView(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    /** Told how the rendering went. */
    public interface RenderListener {
        void onRenderSuccess(NativeBannerView view);

        void onRenderFail(String message);
    }

    /** The ad's texts, image and layout. */
    public static class Builder {
        private int renderType;
        private ViewGroup nativeAdLayout;
        private String title;
        private String mediaUrl;
        private String desc;
        private String ctaText;
        private View adOptionsView;
        private int bannerType;
        private TextView titleView;
        private TextView descView;
        private TextView actionView;
        private ImageView mediaView;

        /** The views the title, description and action text go in (else new ones are made). */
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

        /** The image's view, once rendered. */
        public ImageView getMediaView() {
            return mediaView;
        }

        public Builder setRenderType(int renderType) {
            this.renderType = renderType;
            return this;
        }

        public Builder setNativeAdLayout(ViewGroup layout) {
            nativeAdLayout = layout;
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

        public NativeBannerView build(Context context) {
            return new NativeBannerView(context, this);
        }
    }

    /** Fetches the image and lays the banner out; fails without a title or an image. */
    public void render(RenderListener listener) {
        if (TextUtils.isEmpty(builder.title) || TextUtils.isEmpty(builder.mediaUrl)) {
            listener.onRenderFail("no title or image");
            return;
        }
        this.listener = listener;
        int size = CommonUtil.dpToPx(getContext(), 50);
        request = new ImageRequest(builder.mediaUrl, bitmap -> {
            RenderListener told = this.listener;
            if (told == null) {
                return;
            }
            if (bitmap == null) {
                told.onRenderFail("no image");
                return;
            }
            layOut(bitmap, size);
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

    private void layOut(Bitmap bitmap, int size) {
        ViewGroup layout = builder.nativeAdLayout != null ? builder.nativeAdLayout : this;
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        ImageView image = new ImageView(getContext());
        builder.mediaView = image;
        image.setImageBitmap(bitmap);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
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
}
