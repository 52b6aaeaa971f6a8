package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads: a loaded native ad's assets. Its impression (recorded once,
 * when the view it is set on is shown) and clicks go to the loader's listener; the impression is
 * paid the unit's value.
 */
public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;
    private final long valueMicros;
    private AdListener events;
    private OnPaidEventListener paidListener;
    private boolean impressed;
    private boolean destroyed;

    /**
     * The real NativeAd is abstract and comes only from an ad loader; this stub is built directly
     * from its assets and listener.
     */
    public NativeAd(String headline, String body, String callToAction, MediaContent mediaContent,
                    ResponseInfo responseInfo, long valueMicros, AdListener events) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.mediaContent = mediaContent;
        this.responseInfo = responseInfo;
        this.valueMicros = valueMicros;
        this.events = events;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image asset. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        // This is always null here, while the real NativeAd returns the ad's icon asset when it
        // has one.
        return null;
    }

    /**
     * Unlike the real class, which returns the ad's image assets, this list holds only the media
     * content's main image.
     */
    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        if (mediaContent != null && mediaContent.getMainImage() != null) {
            images.add(new Image() {
                @Override
                public Drawable getDrawable() {
                    return mediaContent.getMainImage();
                }
            });
        }
        return images;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    void recordImpression() {
        if (impressed || destroyed) {
            return;
        }
        impressed = true;
        if (events != null) {
            events.onAdImpression();
        }
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue(valueMicros));
        }
    }

    void recordClick() {
        if (!destroyed && events != null) {
            events.onAdClicked();
            events.onAdOpened();
        }
    }

    public void destroy() {
        destroyed = true;
        events = null;
        paidListener = null;
    }
}
