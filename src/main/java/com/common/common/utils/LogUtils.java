package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's request crypto (not logging, see LogUtil): {@link #encode} encrypts request data for a
 * query string, {@link #sign} signs it, {@link #hash} names a cached file, {@link #decode} decrypts
 * a value. The SDK's own key is hidden and stays blank.
 */
public final class LogUtils {
    private static final String KEY = "";

    private LogUtils() {
    }

    /** AES of the text with the SDK's key, as URL-safe Base64. */
    public static String encode(String text) {
        String encrypted = AesCipher.encrypt(text, KEY);
        return encrypted == null ? null
                : Base64.encodeToString(Base64.decode(encrypted, Base64.DEFAULT), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** MD5 (hex) of the text followed by the SDK's key. */
    public static String sign(String text) {
        return hash(text + KEY);
    }

    /** MD5 of the text, 32 hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of AES Base64 {@code text} under {@code key}, or null. */
    public static String decode(String key, String text) {
        return AesCipher.decrypt(text, key, AesCipher.ZERO_IV);
    }
}
