package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Play Asset Delivery's AssetPackManager. There is no Play Store here: the packs the
 * store holds (name and size) are what a test gives ({@link #offerPack}), and a pack can be set to
 * fail with an error code ({@link #failPack}). A fetch goes pending, downloading (half, then all),
 * transferring and completed, one update per main-looper turn, and installs the pack under the
 * app's files ("assetpacks/NAME/assets/NAME"); a pack the store lacks fails with PACK_UNAVAILABLE.
 */
public class AssetPackManager {
    private static final Map<String, Long> offered = new ConcurrentHashMap<>();
    private static final Map<String, Integer> failing = new ConcurrentHashMap<>();

    private final Context context;
    private final CopyOnWriteArraySet<AssetPackStateUpdateListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<String, AssetPackState> states = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The real AssetPackManager is an interface obtained from AssetPackManagerFactory; this stub
     * is a class built directly with the context.
     */
    AssetPackManager(Context context) {
        this.context = context;
    }

    public static void offerPack(String name, long size) {
        offered.put(name, size);
        failing.remove(name);
    }

    public static void failPack(String name, int errorCode) {
        failing.put(name, errorCode);
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> result = new HashMap<>();
        for (String name : packNames) {
            Long size = offered.get(name);
            Integer error = failing.get(name);
            if (size == null || error != null) {
                int code = error != null ? error : AssetPackErrorCode.PACK_UNAVAILABLE;
                update(new AssetPackState(name, AssetPackStatus.PENDING, 0, 0, size == null ? 0 : size));
                update(new AssetPackState(name, AssetPackStatus.FAILED, code, 0, size == null ? 0 : size));
            } else {
                update(new AssetPackState(name, AssetPackStatus.PENDING, 0, 0, size));
                update(new AssetPackState(name, AssetPackStatus.DOWNLOADING, 0, size / 2, size));
                update(new AssetPackState(name, AssetPackStatus.DOWNLOADING, 0, size, size));
                update(new AssetPackState(name, AssetPackStatus.TRANSFERRING, 0, size, size));
                main.post(() -> install(name));
                update(new AssetPackState(name, AssetPackStatus.COMPLETED, 0, size, size));
            }
            result.put(name, new AssetPackState(name, AssetPackStatus.PENDING, 0, 0, size == null ? 0 : size));
        }
        return Task.ofResult(new AssetPackStates(result));
    }

    private void update(AssetPackState state) {
        main.post(() -> {
            states.put(state.name(), state);
            for (AssetPackStateUpdateListener listener : listeners) {
                listener.onStateUpdate(state);
            }
        });
    }

    private File packDir(String name) {
        return new File(new File(context.getFilesDir(), "assetpacks"), name);
    }

    private void install(String name) {
        // The stub installs only a pack.txt file holding the pack's name, while the real manager
        // installs the pack's own assets from the store.
        File assets = new File(new File(packDir(name), "assets"), name);
        assets.mkdirs();
        try {
            Files.write(new File(assets, "pack.txt").toPath(), name.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> result = new HashMap<>();
        for (String name : packNames) {
            AssetPackState state = states.get(name);
            result.put(name, state != null ? state : new AssetPackState(name,
                    offered.containsKey(name) ? AssetPackStatus.NOT_INSTALLED : AssetPackStatus.UNKNOWN, 0, 0,
                    offered.getOrDefault(name, 0L)));
        }
        return Task.ofResult(new AssetPackStates(result));
    }

    /** Null until the pack is installed. */
    public AssetPackLocation getPackLocation(String packName) {
        // States live only in this instance, so a new manager gives null for packs installed
        // earlier. The real manager finds installed packs on disk.
        AssetPackState state = states.get(packName);
        if (state == null || state.status() != AssetPackStatus.COMPLETED) {
            return null;
        }
        return new AssetPackLocation(packDir(packName).getPath());
    }

    /** The store's dialog asking to download over mobile data; here the user accepts. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Task.ofResult(Activity.RESULT_OK);
    }
}
