package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK's splash events. */
public interface SplashAdInteractionListener {
    void onAdError(AdError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdSkipped();

    void onAdFinished();
}
