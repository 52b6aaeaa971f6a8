package com.common.common.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.common.common.UserApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ads.config.ConfigData;
import app.ads.config.ConfigProvider;
import app.callback.CallbackDispatcher;
import app.config.OnlineConfig;
import app.interstitial.cooldown.InterstitialCooldownManager;
import com.common.common.ads.AdCore;
import com.common.common.ads.AdapterRegistry;
import config.PlatConfig;

/**
 * The game's ads: at start the zones come from the ad config and the configured networks' SDKs
 * are started; the game shows and hides the banner, loads and shows the interstitial and the
 * rewarded video (the first zone of each type). What statistics tells the ad module: each event,
 * the game entered and the level played.
 */
public class AdsManagerHelper {
    private static volatile AdsManagerHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, AdCore> cores = new HashMap<>();
    private final Set<Class<?>> startedPlatforms = new HashSet<>();
    private String gameName = "";
    private String levelName = "";
    private int interstitialInterval;
    private long lastInterstitialShown;

    public static AdsManagerHelper getInstance() {
        if (instance == null) {
            synchronized (AdsManagerHelper.class) {
                if (instance == null) {
                    instance = new AdsManagerHelper();
                }
            }
        }
        return instance;
    }

    /** At start: fetches the zones from the ad config, then starts the configured networks' SDKs. */
    public void init(Application app) {
        InterstitialCooldownManager.getInstance().onAppStart();
        // the online switch and rules may come after the ad config: the cooldown is applied then, on
        // the zones' interval (before the ad config, onConfig applies it)
        OnlineConfig.getInstance().addConfigSuccessListener(() -> main.post(() -> {
            if (!cores.isEmpty()) {
                InterstitialCooldownManager.getInstance().onConfigUpdated();
            }
        }));
        new Thread(() -> {
            ConfigData data = ConfigProvider.getInstance().getConfig(app.getPackageName(), app);
            main.post(() -> onConfig(app, data));
        }, "ad-config").start();
    }

    private void onConfig(Application app, ConfigData data) {
        if (data == null || data.getZones() == null) {
            return;
        }
        List<PlatConfig> zones = new Gson().fromJson(data.getZones(), new TypeToken<List<PlatConfig>>() {
        }.getType());
        for (PlatConfig zone : zones) {
            if (!cores.containsKey(zone.adzType)) {
                cores.put(zone.adzType, new AdCore(zone));
                if (zone.adzType == PlatConfig.ADZ_TYPE_INTERSTITIAL) {
                    setAdsIntInterval(zone.interval);
                }
            }
        }
        // the zone's interval is the base the interstitial cooldown adjusts
        InterstitialCooldownManager.getInstance().onConfigUpdated();
        AdapterRegistry.initPlatforms(app, zones, startedPlatforms);
    }

    /** The zones read from the ad config, by ad type. */
    public List<PlatConfig> getZones() {
        List<PlatConfig> zones = new ArrayList<>();
        for (AdCore core : cores.values()) {
            zones.add(core.zone);
        }
        return zones;
    }

    private void onCore(int adzType, CoreTask task) {
        onCore(adzType, task, null);
    }

    /**
     * Runs the task on the main thread with the zone's core and the game's activity; without
     * either, {@code otherwise} runs (when given), or an interstitial is told as not shown.
     */
    private void onCore(int adzType, CoreTask task, Runnable otherwise) {
        main.post(() -> {
            AdCore core = cores.get(adzType);
            Activity activity = UserApp.curApp() == null ? null : UserApp.curApp().getMainAct();
            if (core != null && activity != null) {
                task.run(core, activity);
            } else if (otherwise != null) {
                otherwise.run();
            } else if (adzType == PlatConfig.ADZ_TYPE_INTERSTITIAL) {
                CallbackDispatcher.getInstance().reportInterstitialShown(0);
            }
        });
    }

    private interface CoreTask {
        void run(AdCore core, Activity activity);
    }

    public void showBanner() {
        onCore(PlatConfig.ADZ_TYPE_BANNER, AdCore::showBanner);
    }

    public void hiddenBanner() {
        onCore(PlatConfig.ADZ_TYPE_BANNER, (core, activity) -> core.hideBanner());
    }

    /** Shows the native ad in a place over the host activity once loaded; hide takes it away. */
    public void showNative() {
        onCore(PlatConfig.ADZ_TYPE_NATIVE, AdCore::showBanner);
    }

    public void hiddenNative() {
        onCore(PlatConfig.ADZ_TYPE_NATIVE, (core, activity) -> core.hideBanner());
    }

    public void loadInterstitial() {
        onCore(PlatConfig.ADZ_TYPE_INTERSTITIAL, AdCore::load);
    }

    /** Shows the interstitial; inside the interval since the last one shown the show is refused. */
    public void showInterstitial() {
        main.post(() -> {
            long since = System.currentTimeMillis() - lastInterstitialShown;
            if (lastInterstitialShown > 0 && since < interstitialInterval * 1000L) {
                CallbackDispatcher.getInstance().reportInterstitialShown(0);
                return;
            }
            onCore(PlatConfig.ADZ_TYPE_INTERSTITIAL, (core, activity) -> core.show(activity, 0));
        });
    }

    public void loadSplash() {
        onCore(PlatConfig.ADZ_TYPE_SPLASH, AdCore::load);
    }

    /** Shows the splash over the game until it closes. */
    public void showSplash() {
        onCore(PlatConfig.ADZ_TYPE_SPLASH, (core, activity) -> core.show(activity, 0));
    }

    public void loadVideo() {
        onCore(PlatConfig.ADZ_TYPE_VIDEO, AdCore::load);
    }

    /** Shows the rewarded video; the play result comes back with the game's videoFlag. */
    public void showVideo(int videoFlag) {
        onCore(PlatConfig.ADZ_TYPE_VIDEO, (core, activity) -> core.show(activity, videoFlag),
                () -> CallbackDispatcher.getInstance().reportVideoPlayResult(videoFlag, 0, System.currentTimeMillis()));
    }

    /** An interstitial was shown: the interval to the next one starts. */
    public void onInterstitialShown() {
        lastInterstitialShown = System.currentTimeMillis();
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
