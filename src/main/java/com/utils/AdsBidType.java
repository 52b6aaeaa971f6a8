package com.utils;

/**
 * How a platform of a zone is asked: client-side bid, server-side bid, or waterfall in order.
 */
public enum AdsBidType {
    C2S, S2S, WTF
}
