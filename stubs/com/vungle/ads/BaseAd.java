package com.vungle.ads;

import android.content.Context;

/**
 * Stand-in for the Vungle SDK's ad of one placement: a load answers on the main looper as the
 * placement is set (fills by default); a load with a bid's markup needs the markup. A loaded
 * full-screen ad plays once, one at a time.
 */
public abstract class BaseAd {
    private final String placementId;
    private volatile BaseAdListener listener;
    private volatile boolean loaded;
    private volatile String creativeId = "";

    protected BaseAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    protected void setListener(BaseAdListener listener) {
        this.listener = listener;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void load() {
        load(null);
    }

    /** Loads the placement's ad; adMarkup is the won bid's ad (null: no bid). */
    public void load(String adMarkup) {
        VungleAds.Answer answer = VungleAds.answer(placementId);
        VungleAds.loads.add(adMarkup == null ? placementId : placementId + " " + adMarkup);
        VungleAds.post(() -> {
            BaseAdListener l = listener;
            if (l == null || answer == VungleAds.Answer.NONE) {
                return;
            }
            if (!VungleAds.isInitialized()) {
                l.onAdFailedToLoad(this, new VungleError(VungleError.INTERNAL_ERROR, "not initialized"));
            } else if (placementId == null || placementId.isEmpty()) {
                l.onAdFailedToLoad(this, new VungleError(VungleError.INTERNAL_ERROR, "no placement"));
            } else if (adMarkup != null && adMarkup.isEmpty()) {
                l.onAdFailedToLoad(this, new VungleError(VungleError.INVALID_ADM, "invalid ad markup"));
            } else if (answer == VungleAds.Answer.FILL) {
                creativeId = VungleAds.newCreativeId(placementId);
                loaded = true;
                l.onAdLoaded(this);
                onLoaded();
            } else if (answer == VungleAds.Answer.NO_FILL) {
                l.onAdFailedToLoad(this, new VungleError(VungleError.NO_FILL, "no fill"));
            } else {
                l.onAdFailedToLoad(this, new VungleError(VungleError.INTERNAL_ERROR, "internal error"));
            }
        });
    }

    /** After the ad loaded (a view ad tells its impression once on screen). */
    protected void onLoaded() {
    }

    /** Plays the loaded full-screen ad: its start and impression. */
    protected void startPlay() {
        VungleAds.post(() -> {
            BaseAdListener l = listener;
            if (l == null) {
                return;
            }
            if (!loaded) {
                l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "ad not loaded"));
            } else if (!VungleAds.startShowing(this)) {
                l.onAdFailedToPlay(this, new VungleError(VungleError.AD_ALREADY_PLAYING, "already playing"));
            } else {
                loaded = false;
                l.onAdStart(this);
                l.onAdImpression(this);
            }
        });
    }

    void impression() {
        BaseAdListener l = listener;
        if (l != null) {
            l.onAdImpression(this);
        }
    }

    void clicked() {
        BaseAdListener l = listener;
        if (l != null) {
            l.onAdClicked(this);
        }
    }

    /** The ad being played ends: watched to the end, or closed early. */
    void ended(boolean completed) {
        BaseAdListener l = listener;
        if (l != null) {
            l.onAdEnd(this);
        }
    }

    void finish() {
        listener = null;
        loaded = false;
    }
}
