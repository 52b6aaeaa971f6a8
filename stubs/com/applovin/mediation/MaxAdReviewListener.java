package com.applovin.mediation;

/** Stand-in for AppLovin MAX's ad review listener: told the creative id of a loaded ad. */
public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
