/*
 * Holds an AdPlayer and calls its start only when onRun executes, so starting playback can be
 * scheduled.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.AdPlayer;
import io.bidmachine.rendering.internal.SafeTask;

public final class PlayerStartTask implements SafeTask {

    public final AdPlayer player;

    public PlayerStartTask(AdPlayer player) {
        this.player = player;
    }

    @Override
    public final void onRun() {
        player.start();
    }
}
