package com.google.android.gms.games;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play Games Services v2's entry point. There is no Play Games app here: the player
 * account the device holds, whether a session is up and how the sign-in screen ends are what a
 * test gives ({@link #setPlayer}, {@link #setSignInError}); scores and achievements sent are kept
 * ({@link #scores}, {@link #achievements}).
 */
public final class PlayGames {
    static volatile Player player;
    static volatile boolean authenticated;
    static volatile Exception signInError;
    /** Leaderboard id to the last score submitted. */
    public static final Map<String, Long> scores = new ConcurrentHashMap<>();
    /** Achievement id to its steps (1 for an unlocked standard one). */
    public static final Map<String, Integer> achievements = new ConcurrentHashMap<>();

    private PlayGames() {
    }

    /** The account on the device (null: none) and whether it is signed in already. */
    public static void setPlayer(Player account, boolean signedIn) {
        player = account;
        authenticated = signedIn && account != null;
        signInError = null;
    }

    /** How the sign-in screen ends, e.g. with the user's cancel; null to sign in the player. */
    public static void setSignInError(Exception error) {
        signInError = error;
    }

    public static void reset() {
        setPlayer(null, false);
        scores.clear();
        achievements.clear();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
