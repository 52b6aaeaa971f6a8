package app.interstitial.cooldown;

import java.util.List;

/**
 * The interstitial cooldown settings (online param "ad_insert_diffuser"): base cooldown by active
 * days, points per user action, cooldown adjustment by weighted score, and the personal rate.
 */
public class CooldownConfig {
    public List<ActiveDaysCooldown> activeDaysRules;
    public List<ActionRule> actionRules;
    public List<ScoreAdjustRule> scoreRules;
    public int minScoreDays;
    public double decayFactor;
    public int recordLimit;
    public double completionThreshold;
    public double personalBoost;

    public static class ActiveDaysCooldown {
        public int minDays;
        public int baseSeconds;

        public ActiveDaysCooldown(int minDays, int baseSeconds) {
            this.minDays = minDays;
            this.baseSeconds = baseSeconds;
        }
    }

    public static class ActionRule {
        public int actionType;
        public int score;

        public ActionRule(int actionType, int score) {
            this.actionType = actionType;
            this.score = score;
        }
    }

    public static class ScoreAdjustRule {
        public int minScore;
        public int adjustSeconds;

        public ScoreAdjustRule(int minScore, int adjustSeconds) {
            this.minScore = minScore;
            this.adjustSeconds = adjustSeconds;
        }
    }
}
