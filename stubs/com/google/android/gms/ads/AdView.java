package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

/**
 * Stand-in for Google Mobile Ads: a banner view. A load answers as its unit is set to; a loaded
 * banner shows a plain "Ad" label, records its impression once it is on screen and tells a tap as
 * a click that opens the ad. Where the unit's mediation names a network adapter, the adapter is
 * asked (with the unit's server parameter as "parameter") and the banner shows its view and
 * tells its events.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private ResponseInfo responseInfo;
    private boolean impressed;
    private boolean destroyed;
    private boolean paused;

    public AdView(Context context) {
        super(context);
        // A tap only tells the listener of a click and an open, and nothing is opened. Google
        // Mobile Ads instead opens the ad's landing page.
        setOnClickListener(v -> {
            if (responseInfo != null && listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
            }
        });
    }

    /**
     * A second unit id is accepted here, whereas Google Mobile Ads throws IllegalStateException
     * when it is set twice.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * A second size is also accepted here, whereas Google Mobile Ads throws IllegalStateException.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (destroyed) {
                return;
            }
            // With no size, the load fails through the listener. Google Mobile Ads instead throws
            // IllegalStateException from loadAd when the size or unit id is unset.
            LoadAdError error = adSize == null ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "No ad size", "com.google.android.gms.ads")
                    : MobileAds.loadError(adUnitId, request);
            if (error != null) {
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
                return;
            }
            String[] mediation = MobileAds.customEvent(adUnitId);
            if (mediation != null) {
                loadMediated(mediation, request);
                return;
            }
            responseInfo = MobileAds.newResponse(adUnitId);
            impressed = false;
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.rgb(26, 115, 232));
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoaded();
            }
            impressionIfShown();
        });
    }

    private void loadMediated(String[] mediation, AdRequest request) {
        Adapter adapter;
        try {
            adapter = (Adapter) Class.forName(mediation[0]).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "No adapter " + mediation[0], "com.google.android.gms.ads"));
            }
            return;
        }
        android.os.Bundle serverParameters = new android.os.Bundle();
        serverParameters.putString("parameter", mediation[1]);
        adapter.loadBannerAd(new MediationBannerAdConfiguration(getContext(), serverParameters, request.getNetworkExtrasBundle(adapter.getClass()), adSize),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override
                    public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        if (destroyed) {
                            return null;
                        }
                        responseInfo = MobileAds.newResponse(adUnitId);
                        impressed = true;
                        removeAllViews();
                        addView(ad.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                        return new MediationBannerAdCallback() {
                            @Override
                            public void reportAdImpression() {
                                if (listener != null) {
                                    listener.onAdImpression();
                                }
                            }

                            @Override
                            public void reportAdClicked() {
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdOpened() {
                                if (listener != null) {
                                    listener.onAdOpened();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                if (listener != null) {
                                    listener.onAdClosed();
                                }
                            }
                        };
                    }

                    @Override
                    public void onFailure(AdError error) {
                        if (listener != null) {
                            listener.onAdFailedToLoad(new LoadAdError(error.getCode(), error.getMessage(), error.getDomain()));
                        }
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MobileAds.post(this::impressionIfShown);
    }

    private void impressionIfShown() {
        if (responseInfo != null && !impressed && !destroyed && !paused && isAttachedToWindow()) {
            impressed = true;
            if (listener != null) {
                listener.onAdImpression();
            }
        }
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        impressionIfShown();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
