package com.common.common.helper;

import java.util.HashMap;

/**
 * What statistics tells the ad module: each event, the game entered and the level played.
 */
public class AdsManagerHelper {
    private static final AdsManagerHelper instance = new AdsManagerHelper();
    private String gameName = "";
    private String levelName = "";

    public static AdsManagerHelper getInstance() {
        return instance;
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
