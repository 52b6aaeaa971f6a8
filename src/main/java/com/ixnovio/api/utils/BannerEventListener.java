package com.ixnovio.api.utils;

import android.view.View;

/** Told what a house API ad view does: its load, display, click, close and video play events. */
public interface BannerEventListener {
    void onRecieveSuccess(View view, String creativeId, boolean canOnlineInstall);

    void onRecieveFailed(View view, String error);

    void onDisplayed(View view);

    void onClicked(View view);

    void onClosedAd(View view);

    /** A video ad played to its end. */
    void onCompleted(View view);

    void onSpreadPrepareClosed();

    default void onPlayChallengeStarted() {
    }

    default void onPlayEndCardShown(boolean isWin) {
    }

    default void onAdPlay() {
    }
}
