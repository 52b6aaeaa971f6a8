package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games Services v2's leaderboards client: scores go to {@link PlayGames#scores};
 * the leaderboard screen is an intent naming the board and time span.
 */
public class LeaderboardsClient {
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        if (!PlayGames.authenticated) {
            return Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED"));
        }
        return Tasks.forResult(new Intent(ACTION_VIEW_LEADERBOARD)
                .putExtra("leaderboardId", leaderboardId)
                .putExtra("timeSpan", timeSpan));
    }

    public void submitScore(String leaderboardId, long score) {
        if (PlayGames.authenticated && leaderboardId != null) {
            PlayGames.scores.put(leaderboardId, score);
        }
    }
}
