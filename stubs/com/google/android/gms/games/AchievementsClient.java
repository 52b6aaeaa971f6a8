package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games Services v2's achievements client: unlocks and steps go to
 * {@link PlayGames#achievements}.
 */
public class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    public void unlock(String achievementId) {
        if (PlayGames.authenticated) {
            PlayGames.achievements.put(achievementId, 1);
        }
    }

    public void increment(String achievementId, int numSteps) {
        if (PlayGames.authenticated) {
            // Steps add without limit here; the real client stops an achievement at its total
            // steps.
            PlayGames.achievements.merge(achievementId, numSteps, Integer::sum);
        }
    }
}
