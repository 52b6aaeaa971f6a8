/*
 * Forwards every GoogleGameServiceProvider call unchanged to the GoogleGameService singleton. The
 * proxy holds no state, so any number of proxy instances share one sign-in state, callback and
 * activity. Parameter names differ from the service's, but the values pass through in the same
 * order.
 */
package app.gameservice;

import android.app.Activity;
import android.content.Intent;

import com.common.route.other.GameServiceSignInCallback;
import com.common.route.other.GoogleGameServiceProvider;

public class GoogleGameServiceProxy implements GoogleGameServiceProvider {

    @Override
    public void init(Activity activity) {
        // Must run before the other methods, because the service stores this activity and uses it
        // for sign-in, leaderboards and achievements.
        GoogleGameService.getInstance().init(activity);
    }

    @Override
    public void onResume() {
        GoogleGameService.getInstance().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleGameService.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void showAchievements() {
        GoogleGameService.getInstance().showAchievements();
    }

    @Override
    public void showLeaderboards(String gameId, int type) {
        GoogleGameService.getInstance().showLeaderboards(gameId,type);
    }

    @Override
    public void unlockAchievements(int type, String id, int progress) {
        GoogleGameService.getInstance().unlockAchievements(type,id,progress);
    }

    @Override
    public void updateScore(String gameId, int score) {
        GoogleGameService.getInstance().updateScore(gameId,score);
    }

    @Override
    public String getUserInfo() {
        return GoogleGameService.getInstance().getUserInfo();
    }

    @Override
    public int getAccountStatus() {
        return GoogleGameService.getInstance().getAccountStatus();
    }

    @Override
    public boolean getShowAchievementsEntrance() {
        return GoogleGameService.getInstance().getShowAchievementsEntrance();
    }

    @Override
    public void signIn(GameServiceSignInCallback callback) {
       GoogleGameService.getInstance().signIn(callback);
    }

    @Override
    public void signOut() {
        GoogleGameService.getInstance().signOut();
    }
}
