package com.bytedance.sdk.openadsdk.api.reward;

/** Stand-in for the Pangle SDK's reward: name and amount. */
public class PAGRewardItem {
    private final String rewardName;
    private final int rewardAmount;

    public PAGRewardItem(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
