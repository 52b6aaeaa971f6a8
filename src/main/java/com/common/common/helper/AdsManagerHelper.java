package com.common.common.helper;

import java.util.HashMap;

/**
 * What statistics tells the ad module: each event, the game entered and the level played.
 */
public class AdsManagerHelper {
    private static final AdsManagerHelper instance = new AdsManagerHelper();
    private String gameName = "";
    private String levelName = "";
    private int interstitialInterval;

    public static AdsManagerHelper getInstance() {
        return instance;
    }

    /** The interstitial interval in seconds the ads use (set by the interstitial cooldown). */
    public int getInterstitialInterval() {
        return interstitialInterval;
    }

    public void setAdsIntInterval(int seconds) {
        interstitialInterval = seconds;
    }

    public void onNewEvent(String event, HashMap<String, Object> params) {
    }

    public void onEnterGame(String gameName) {
        this.gameName = gameName;
    }

    public void modeLevel(String event, String levelName) {
        this.levelName = levelName;
    }
}
