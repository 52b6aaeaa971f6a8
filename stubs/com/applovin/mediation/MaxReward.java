package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's reward: a label and an amount.
 */
public interface MaxReward {
    String getLabel();

    int getAmount();
}
