/*
 * Operations on an ad view: visibility, mute, pause, resume, destroy, fullscreen switching, moving
 * between parent ViewGroups, attaching to a sub-view container, and exposing its AdPlayer.
 */
package io.bidmachine.rendering.internal.controller;

import android.view.ViewGroup;

import io.bidmachine.rendering.internal.AdPlayer;

public interface ViewController {

    void show();

    void hide();

    void setMuted(boolean isMuted);

    void pause();

    void resume();

    void destroy();

    void setFullscreen(boolean isFullscreen);

    boolean transition(ViewGroup source, ViewGroup destination);

    boolean isFullscreen();

    void attachTo(SubViewsContainer subViewsContainer);

    AdPlayer getPlayer();

}
