package com.yandex.mobile.ads.impl;

import android.annotation.SuppressLint;

/**
 * Helpers for reading and setting the 0x80 and 0x40 bits of a flags value.
 */
public final class BitFlags {

    @SuppressLint("WrongConstant")
    public static int maskFlag80(int flags) {
        // Result is either 0 or 0x80.
        return flags & 0x80;
    }

    public static int setFlag80(int flags) {
        // The zero terms change nothing; 0x01 becomes 0x81.
        return flags | 0 | 0 | 0 | 0x80;
    }

    @SuppressLint("WrongConstant")
    public static int maskFlag40(int flags) {
        return flags & 0x40;
    }
}
