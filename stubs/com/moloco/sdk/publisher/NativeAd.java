package com.moloco.sdk.publisher;

import android.net.Uri;
import android.view.View;

/**
 * Stand-in for the Moloco SDK's native ad: loads a bid payload into its assets (text, and a main
 * image address); the app renders them and tells the impression and clicks, which the ad hands
 * to its interaction listener.
 */
public class NativeAd implements AdLoad {
    private final String unitId;
    private volatile Assets assets;
    private InteractionListener interactionListener;

    NativeAd(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void load(String bidResponse, Listener listener) {
        Moloco.load(unitId, bidResponse, new MolocoAd(unitId), listener, () -> assets = new Assets(unitId));
    }

    @Override
    public boolean isLoaded() {
        return assets != null;
    }

    public Assets getAssets() {
        return assets;
    }

    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    public void handleImpression() {
        if (interactionListener != null) {
            interactionListener.onImpressionHandled();
        }
    }

    public void handleGeneralAdClick() {
        if (interactionListener != null) {
            interactionListener.onGeneralClickHandled();
        }
    }

    public void destroy() {
        assets = null;
        interactionListener = null;
    }

    /** Told of the impression and clicks the app handed to the ad. */
    public interface InteractionListener {
        void onImpressionHandled();

        void onGeneralClickHandled();
    }

    /** The loaded ad's parts, made from its unit. */
    public static class Assets {
        private final String unitId;

        Assets(String unitId) {
            this.unitId = unitId;
        }

        public String getTitle() {
            return "Ad " + unitId;
        }

        public String getDescription() {
            return "Sponsored by " + unitId;
        }

        public String getCallToActionText() {
            return "Install";
        }

        public String getSponsorText() {
            return unitId;
        }

        public Float getRating() {
            return null;
        }

        public Uri getIconUri() {
            return null;
        }

        public Uri getMainImageUri() {
            return Uri.parse("https://cdn.moloco.example/moloco/creative.png");
        }

        public View getMediaView() {
            return null;
        }
    }
}
