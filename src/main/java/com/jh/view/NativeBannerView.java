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
        int size = CommonUtil.dpToPx(getContext(), 50);
        ImageRequest request = new ImageRequest(builder.mediaUrl, bitmap -> {
            if (bitmap == null) {
                listener.onRenderFail("no image");
                return;
            }
            layOut(bitmap, size);
            listener.onRenderSuccess(this);
        }, size, size, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565,
                error -> listener.onRenderFail("image " + error));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    private void layOut(Bitmap bitmap, int size) {
        ViewGroup layout = builder.nativeAdLayout != null ? builder.nativeAdLayout : this;
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[]{builder.title, builder.desc, builder.ctaText}) {
            if (!TextUtils.isEmpty(text)) {
                TextView view = new TextView(getContext());
                view.setText(text);
                texts.addView(view);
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
