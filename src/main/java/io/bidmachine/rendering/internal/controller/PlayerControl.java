/*
 * Player operations for visibility, mute, pause and resume, and teardown, plus queries for playing
 * state and orientation.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.model.Orientation;

public interface PlayerControl {

    void show();

    void hide();

    void setMuted(boolean isMuted);

    void pause();

    void resume();

    void destroy();

    boolean isPlaying();

    Orientation getOrientation();
}
