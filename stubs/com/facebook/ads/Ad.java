package com.facebook.ads;

/** Stand-in for Meta Audience Network's ad: its placement. */
public interface Ad {
    String getPlacementId();
}
