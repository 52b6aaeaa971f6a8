package app.interstitial.cooldown;

/**
 * One day's behaviour points (date yyyy-MM-dd); played is set once an action of a known type came.
 */
public class BehaviorScore {
    public String date;
    public int score;
    public boolean played;
}
