package com.adv.advanta.listener;

/** Stand-in for the AdVanta ad SDK: the listener of a playable ad (no member is called here). */
public interface AdVantaPlayAdsListener {
}
