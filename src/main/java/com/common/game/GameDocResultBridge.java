package com.common.game;

import app.callback.CallbackDispatcher;

/**
 * Batch user-data results to the game: upload as callback 9, pull as callback 10 (with keys and
 * the caller's mark).
 */
public final class GameDocResultBridge {
    private GameDocResultBridge() {
    }

    public static void onBatchUploadResult(int code, String keys, String tag) {
        CallbackDispatcher.getInstance().reportServerUploadBatch(code, keys, tag);
    }

    public static void onBatchPullResult(int code, String keys, String valueJson, String tag) {
        CallbackDispatcher.getInstance().reportServerDataBatch(code, keys, valueJson, tag);
    }
}
