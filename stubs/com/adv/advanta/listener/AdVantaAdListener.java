package com.adv.advanta.listener;

/** Stand-in for the AdVanta ad SDK: the listener of an AdVanta ad (no member is called here). */
public interface AdVantaAdListener {
}
