package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for Play Games Services v2's SDK initialisation; nothing to set up here.
 */
public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
