/*
 * Declares the game service: setup with an activity, resume and activity-result hooks, showing
 * achievements and leaderboards, unlocking achievements, score updates, sign-in with a callback,
 * sign-out, and account and user info queries.
 */
package com.common.route.other;

import android.app.Activity;
import android.content.Intent;

public interface GoogleGameServiceProvider {
    void init(Activity activity);
    void onResume();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void showAchievements();
    void showLeaderboards(String gameId, int type);
    void unlockAchievements(int type, String id, int progress);
    void updateScore(String gameId, int score);
    String getUserInfo();
    int getAccountStatus();
    boolean getShowAchievementsEntrance();
    void signIn(GameServiceSignInCallback callback);
    void signOut();
}
